/*
 * Runs file work off the main thread with AsyncTask and hands the results on. QueryFileTask picks
 * a storage root, scans the video, image and audio folders through FileUtils.ergodicFile, joins
 * the results into comma-separated strings and passes them to DataUtils.queryFileDirs on the main
 * thread. RemoteUploadFileTask checks that the given paths exist and sends a package-scoped
 * START_UPLOAD broadcast naming them. postAynscTaskSerial runs a batch of Runnables one after
 * another on a background thread.
 */
package com.bradalor.hailianphone.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.bradalor.hailianphone.upload.FileBean;

import hisense.phone.monitor.utils.ContextUtil;

import java.io.File;
import java.util.List;

public class AsyncTaskUtils {
    private static final String TAG = "AsyncTaskUtils";
    /**
     * callNo is only passed through to DataUtils.queryFileDirs along with the scan results.
     */
    public static void queryFiles(Context context, String callNo) {
        new QueryFileTask(context, callNo).execute();
    }
    /**
     * AsyncTask for querying the video, image and audio files
     */
    private static class QueryFileTask extends AsyncTask<String, Void, String> {
        private Context context;
        private String callNo;
        private String storage;
        /**
         * Each of these path strings stays null when its folder gives no entries, and DataUtils
         * then receives null.
         */
        private String imagePaths;
        private String audioPaths;
        private String videoPaths;
        /**
         * Storage selector from HelpUtils.getExOrInternal, which is also sent to DataUtils as a
         * string.
         */
        private int index;

        public QueryFileTask(Context context, String callNo) {
            this.context = context;
            this.callNo = callNo;
            this.storage = storage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Logger.i(TAG, "CarFilelTask [FaceFilelTask] doInBackground +++ ");
            // Uses the cache ContextUtil here, while the upload broadcast below uses the
            // ContextUtil imported at the top.
            index = HelpUtils.getExOrInternal(com.bradalor.hailianphone.cache.ContextUtil.get());
            String videoFileStr;
            String imageFileStr;
            String audioFileStr;
            // A value of 0 selects the public external storage folders. Any other value builds the
            // folders under HelpUtils.getSavePath, where audio also sits under DCIM.
            if (index == 0) {
                videoFileStr = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/Video";
                imageFileStr = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/Image";
                audioFileStr = Environment.getExternalStorageDirectory() + "/SoundRecorder";
            } else {
                videoFileStr = HelpUtils.getSavePath(context) + "/DCIM/Camera/Video";
                imageFileStr = HelpUtils.getSavePath(context) + "/DCIM/Camera/Image";
                audioFileStr = HelpUtils.getSavePath(context) + "/DCIM/SoundRecorder";
            }
            List<FileBean> videoFileList = FileUtils.ergodicFile(new File(videoFileStr));
            List<FileBean> imageFileList = FileUtils.ergodicFile(new File(imageFileStr));
            List<FileBean> audioFileList = FileUtils.ergodicFile(new File(audioFileStr));
            StringBuilder videoSb = new StringBuilder();
            // Joins getChildFiles of each entry with commas and adds no leading or trailing
            // separator, so entries a, b and c give "a,b,c".
            if (videoFileList != null && videoFileList.size() > 0) {
                for (int i = 0; i < videoFileList.size(); i++) {
                    if (videoSb.length() > 0) {
                        videoSb.append(",");
                    }
                    videoSb.append(videoFileList.get(i).getChildFiles());
                }
                videoPaths = videoSb.toString();
            }
            StringBuilder imageSb = new StringBuilder();
            if (imageFileList != null && imageFileList.size() > 0) {
                for (int i = 0; i < imageFileList.size(); i++) {
                    if (imageSb.length() > 0) {
                        imageSb.append(",");
                    }
                    imageSb.append(imageFileList.get(i).getChildFiles());
                }
                imagePaths = imageSb.toString();
            }

            StringBuilder audioSb = new StringBuilder();
            if (audioFileList != null && audioFileList.size() > 0) {
                for (int i = 0; i < audioFileList.size(); i++) {
                    if (audioSb.length() > 0) {
                        audioSb.append(",");
                    }
                    audioSb.append(audioFileList.get(i).getChildFiles());
                }
                audioPaths = audioSb.toString();
            }

            // The return value is a fixed marker. The real results travel in the fields above, and
            // AsyncTask makes them visible to onPostExecute.
            return "result";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground, so DataUtils receives the finished
            // scan.
            DataUtils.queryFileDirs(context, callNo, String.valueOf(index), imagePaths, audioPaths, videoPaths);
        }

    }
    /**
     * AsyncTask for uploading files
     */
    private static class RemoteUploadFileTask extends AsyncTask<String, Void, String> {

        private Context context;
        private String[] pathArray;
        private StringBuffer fileNamesString;
        private StringBuffer selectedFile;

        public RemoteUploadFileTask(Context context, String[] pathArray) {
            this.context = context;
            this.pathArray = pathArray;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Logger.i(TAG, "RemoteUploadFileTask  doInBackground +++ ");
            String result = null;
            // result stays null when pathArray is null or empty or none of its paths exist, and
            // onPostExecute then sends nothing.
            if (pathArray != null && pathArray.length > 0) {
                Logger.i(TAG, "HelpUtils RemoteUploadFileTask pathArray:" + pathArray[0]);
                fileNamesString = new StringBuffer();
                selectedFile = new StringBuffer();
                for (int i = 0; i < pathArray.length; i++) {
                    File file = new File(pathArray[i]);
                    // Missing files are logged and skipped, and a single existing file is enough
                    // to set "OK".
                    if (file.exists()) {
                        String fileName = file.getName();
                        String filePath = file.getPath();
                        // Example: "/a/x.jpg" and "/b/y.mp4" build "x.jpg;y.mp4;" and
                        // "x.jpg=/a/x.jpg;y.mp4=/b/y.mp4;".
                        fileNamesString.append(fileName + ";");
                        selectedFile.append(fileName + "=" + filePath + ";");
                        Logger.i(TAG, "HelpUtils RemoteUploadFileTask fileNamesString:" + fileNamesString);
                        Logger.i(TAG, "HelpUtils RemoteUploadFileTask selectedFile:" + selectedFile);
                        result = "OK";
                    } else {
                        Logger.i(TAG, "HelpUtils RemoteUploadFileTask  not exits file:" + file.getName());
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (fileNamesString != null && selectedFile != null && "OK".equals(result)) {
                Logger.i(TAG, "RemoteUploadFileTask  onPostExecute +++ ");
                Intent broadcastOpenUpload = new Intent();
                broadcastOpenUpload.setAction("com.bradalor.hailianphone.START_UPLOAD");
                broadcastOpenUpload.putExtra("uploadType", "some");
                // The substring drops the trailing ';', so the extras become "x.jpg;y.mp4" and
                // "x.jpg=/a/x.jpg;y.mp4=/b/y.mp4".
                broadcastOpenUpload.putExtra("fileNames", fileNamesString.toString().substring(0, fileNamesString.toString().length() - 1));
                broadcastOpenUpload.putExtra("selectedDirectorFiles", selectedFile.toString().substring(0, selectedFile.toString().length() - 1));
                // Setting the package makes the broadcast explicit, which manifest-declared
                // receivers need on Android 8 and later to receive it.
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    broadcastOpenUpload.setPackage(ContextUtil.get().getPackageName());
                }
                ContextUtil.get().sendBroadcast(broadcastOpenUpload);
            }
        }

    }

    public static void remoteUploadFileTask(Context context, String[] pathArray) {
        new RemoteUploadFileTask(context, pathArray).execute();
    }
    /**
     * Runs the Runnables in argument order on one background thread and returns the started task.
     * An exception in one Runnable stops the rest. With the default serial executor, batches from
     * separate calls also run one after another.
     */
    public static AsyncTask<Runnable, Void, Void> postAynscTaskSerial(Runnable... rs) {
        return new AsyncTask<Runnable, Void, Void>() {
            @Override
            protected Void doInBackground(Runnable... rs) {
                duplicateRunable(rs);
                return null;
            }
        }.execute(rs);
    }
    private static void duplicateRunable(Runnable[] rs) {

        for (Runnable r : rs) {
            r.run();
        }
    }

}
