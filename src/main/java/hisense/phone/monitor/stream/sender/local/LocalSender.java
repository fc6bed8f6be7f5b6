/*
 * Writes a stream of byte packets to one recording file. start chooses a DocumentFile when
 * CommonUtils reports a TF card, or a plain File under the DCIM video folder otherwise, or when no
 * document can be made. start then asks the listener for a preset file, reports the start and
 * opens a single buffered stream. onData appends and flushes each packet. stop closes the stream
 * and deletes recordings under 20 KB; a kept file may be renamed from SOS or Normal to IMP, then
 * an upload is requested and the listener gets the final path. The stream and the SOS flag are
 * static, so every instance shares them.
 */
package hisense.phone.monitor.stream.sender.local;

import android.os.Environment;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import hisense.phone.monitor.entity.FileEntity;
import hisense.phone.monitor.stream.sender.Sender;
import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.monitor.utils.ContextUtil;
import hisense.phone.monitor.utils.DeviceUtil;
import hisense.phone.monitor.utils.DocumentUtil;
import hisense.phone.monitor.utils.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class LocalSender implements Sender {
    /**
     * Static, so start on any instance can replace it and stop on any instance closes it; onData
     * writes only while it is non-null.
     */
    private static BufferedOutputStream mBuffer;
    /**
     * Assigned only by saveToSdcard; the DocumentFile path leaves it null, which also skips the
     * disk sync in onData.
     */
    private FileOutputStream mOutStream;
    /**
     * start clears this and documentFile and then sets at most one of them; stop handles whichever
     * is set.
     */
    private File mRecordFile;
    private static final String DIR_NAME = "WSLive";
    private static final String AUDIO_DIR_NAME = "Camera/Video";
    private static final String VIDEO_DIR_NAME = "/Camera/Video";
    /**
     * yyyyMMdd_HHmmss stamps file names and listener times, while the next format (yyyyMMdd) names
     * the daily subfolder; both use the default locale and time zone.
     */
    private static final SimpleDateFormat mDateTimeFormat
            = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private static final SimpleDateFormat mfolderTimeFormat
            = new SimpleDateFormat("yyyyMMdd");
    /**
     * True names new files SOS_…, false names them Normal_…; stop reads the current value when
     * renaming, so a change made mid-recording affects the rename.
     */
    private static boolean isSOS = true;
    private FileEntity fileEntity = null;
    /**
     * A value of 1 makes the next forceUpload skip the upload and reset this to 0; it comes from a
     * custom FileEntity and start never clears it otherwise.
     */
    private int opType = 0;
    private IFileListener fileListener;
    private DocumentFile documentFile;

    /**
     * Counts data.length and grows even when the write then fails.
     */
    public long currentSize = 0;
    public double inAll = 3972844748.80;

    public void setOnFileListener(IFileListener l) {
        fileListener = l;
    }

    /**
     * Keeps the previous fileEntity when no listener is set. A preset customDocFile is used as is;
     * otherwise a new .flv document is created. When no document results, the plain-File path
     * takes over and reports its own start.
     */
    @Override
    public void start() {
        boolean isTFCard = CommonUtils.checkTFCardEnable();
        mRecordFile = null;
        documentFile = null;
        Log.i("z2videosdk", "LocalSender isTFCard:" + isTFCard);
        if (fileListener != null) {
            fileEntity = fileListener.getFilename();
            Log.i("z2videosdk", "LocalSender fileListener.getFilename fileListener!=null ");
        } else {
            Log.i("z2videosdk", "LocalSender setOnFileListener fileListener==null");
        }
        if (isTFCard) {
            // A custom entity holding only customFile still gets a new document here, so that
            // preset File is used only without a TF card or when document creation returns null.
            if (fileEntity != null && fileEntity.isCustomFile) {
                if (fileEntity.customDocFile != null) {
                    documentFile = fileEntity.customDocFile; // 外部传进来的自定义的文件
                    opType = fileEntity.opType;
                } else {
                    Log.i("z2videosdk", "LocalSender fileEntity is null");
                    documentFile = takeDocVideoFile(isSOS);
                }
            } else {
                Log.i("z2videosdk", "LocalSender fileEntity is null");
                documentFile = takeDocVideoFile(isSOS);
            }
            // The reported path is the document URI's path, not a file-system path.
            if (fileListener != null && documentFile != null) {
                Log.i("z2videosdk", "LocalSender startRecordFile fileListener!=null");
                fileListener.startRecordFile(documentFile.getUri().getPath(), documentFile.getName(), getDateTimeString());
            }else{
                Log.i("z2videosdk", "LocalSender startRecordFile fileListener==null");
            }
            Log.i("z2videosdk", "LocalSender documentFile:" + documentFile);
            if (documentFile == null) {
                saveToSdcard();
            } else {
                saveToTFcard();
            }
        } else {
            saveToSdcard();
        }

    }


    @Override
    public void onData(byte[] data, int packetType) {
        // Writes the whole array and ignores packetType; IO errors are only logged, so the caller is
        // never told.
        if (mBuffer != null) {
            try {
                // Example: three 1000-byte packets raise this by 3000 even if the last write
                // throws.
                currentSize = currentSize + data.length;
                mBuffer.write(data);
                mBuffer.flush();
                if (mOutStream != null){
                    // Forces the bytes to the device on the plain-File path only; the document
                    // stream is flushed but never synced.
                    mOutStream.getFD().sync();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Each target goes through the same steps. Under 20 * 1024 = 20480 bytes the file is deleted
     * and the listener gets nulls. A larger file may be renamed to IMP, gets an upload request
     * unless opType is 1, and is reported with its final path. The media index is refreshed for
     * the file either way.
     */
    @Override
    public void stop() {
        if (mBuffer != null) {
            try {
                // Closing the BufferedOutputStream flushes it and closes the stream it wraps, so
                // the mOutStream close that follows finds it already closed.
                mBuffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Nulled so onData stops writing once recording has ended.
            mBuffer = null;
        }
        if (mOutStream != null) {
            try {
                mOutStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOutStream = null;
        }


        if (mRecordFile != null) {
            if (mRecordFile.exists()) {
                Log.i("z2videosdk", "BgVideoService LocalSender mTestFile size: " + mRecordFile.length() + " mTestFile:" + mRecordFile.getAbsolutePath());
                // Example: 15360 bytes is below 20480, so the file is deleted and forceUpload is
                // not reached, leaving an opType of 1 set for the next recording.
                if (mRecordFile.length() < 20 * 1024) {
                    mRecordFile.delete();
                    if (fileListener != null) {
                        Log.i("z2videosdk", "BgVideoService LocalSender stopRecordFile fileListener!!=null run");
                        fileListener.stopRecordFile(null, null, getDateTimeString(), null);
                    }
                    Log.i("z2videosdk", "BgVideoService LocalSender stopRecordFile path is null or fileListener==null");
                } else {
                    boolean needRename = CommonUtils.getImpMark(ContextUtil.get());
                    if (needRename) {
                        String source = mRecordFile.getAbsolutePath();
                        Log.i("z2videosdk", "BgVideoService LocalSender source: " + source);
                        if (source != null) {
                            if (isSOS) {
                                // String.replace changes every occurrence in the whole absolute
                                // path, folder names included, not only in the file name.
                                source = source.replace("SOS", "IMP");
                            }else {
                                source = source.replace("Normal", "IMP");
                            }

                            Log.i("z2videosdk", "BgVideoService LocalSender source: " + source);
                            File renamed = new File(source);
                            // If renameTo fails, mRecordFile keeps its old name, and the upload
                            // and the listener still get that path.
                            if (mRecordFile.renameTo(renamed)) {
                                mRecordFile = renamed;
                            }
                            forceUpload(false);
                        }

                    } else {
                        Log.i("z2videosdk", "BgVideoService LocalSender mTestFile.getAbsolutePath(): " + mRecordFile.getAbsolutePath());
                        forceUpload(false);
                    }

                    if (fileListener != null) {
                        Log.i("z2videosdk", "BgVideoService LocalSender stopRecordFile fileListener!=null");
                        fileListener.stopRecordFile(mRecordFile.getAbsolutePath(), mRecordFile.getName(), getDateTimeString(), mRecordFile);
                    }else{
                        Log.i("z2videosdk", "BgVideoService LocalSender stopRecordFile fileListener ==null");

                    }

                }
            }
            // Runs for deleted and missing files too, passing the File as it stands after any
            // rename.
            FileUtil.updateFileFromDatabase(ContextUtil.get().getApplicationContext(), mRecordFile);
        }

        if (documentFile != null) {
            if (documentFile.exists()) {
                Log.i("z2videosdk", "BgVideoService LocalSender documentFile.getUri().getPath(): " + documentFile.getUri().getPath());
                if (documentFile.length() < 20 * 1024) {
                    documentFile.delete();
                    if (fileListener != null) {
                        Log.i("z2videosdk", "BgVideoService LocalSender documentFile fileListener!=null run");
                        fileListener.stopRecordFile(null, null, getDateTimeString(), null);
                    }
                    Log.i("z2videosdk", "BgVideoService LocalSender documentFile fileListener==null of file is delete ");
                } else {
                    boolean needRename = CommonUtils.getImpMark(ContextUtil.get());
                    if (needRename) {
                        // Only the document's display name is edited here, whereas the plain-File
                        // branch edits the full path; the boolean from renameTo is not checked.
                        String source = documentFile.getName();
                        Log.i("z2videosdk", "BgVideoService LocalSender source: " + source);
                        if (source != null) {
                            if (isSOS) {
                                source = source.replace("SOS", "IMP");
                            }else {
                                source = source.replace("Normal", "IMP");
                            }
                            documentFile.renameTo(source);
                        }

                    }
                    Log.i("z2videosdk", "BgVideoService documentFile.getUri().getPath(): " + documentFile.getUri().getPath());
                    // The upload path is resolved from the document by DocumentUtil inside
                    // forceUpload.
                    forceUpload(true);
                    if (fileListener != null) {
                        Log.i("z2videosdk", "BgVideoService LocalSender documentFile stopRecordFile fileListener!=null run");
                        fileListener.stopRecordFile(documentFile.getUri().getPath(), documentFile.getName(), getDateTimeString(), documentFile);
                    }else{
                        Log.i("z2videosdk", "BgVideoService LocalSender documentFile stopRecordFile fileListener====null ");
                    }
                }
            }
            // Called with the URI path, also when the document was just deleted or did not exist.
            FileUtil.updateMediaFile(ContextUtil.get(), documentFile.getUri().getPath());
        }

        Log.i("z2videosdk", "LocalSender CameraHolder MediaRecordEx onFinishMediaRecord getAbsolutePath()");

    }


    /**
     * Builds DCIM/Camera/Video/<yyyyMMdd>/<SOS|Normal>_<prefix>_<yyyyMMdd_HHmmss><ext>, under the
     * document root with .mp4 when DeviceUtil.isExtStorage is true, else under the public DCIM
     * folder with .flv. Returns null without notifying when the folder is not writable.
     */
    private File getSavedFile() {
        String tempext = ".flv";
        File dir;
        if (DeviceUtil.isExtStorage()) {
            tempext = ".mp4";
            dir = new File(CommonUtils.getDocRootPath(ContextUtil.get())+ "/DCIM" + VIDEO_DIR_NAME + "/" + getFolderString());
            Log.i("z2videosdk", "LocalSender CommonUtils.getDocRootPath(ContextUtil.get()):" + CommonUtils.getDocRootPath(ContextUtil.get()));
        } else {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    + VIDEO_DIR_NAME + "/" + getFolderString());
        }
        Log.i("z2videosdk", "LocalSender dir:" + dir.getAbsolutePath());
        // The mkdirs result is not checked; canWrite decides instead, and it is false for a folder
        // that could not be made.
        dir.mkdirs();
        boolean isWrite = dir.canWrite();
        if (isWrite) {
            // One time string serves both the file name and the reported start time, so the two
            // match.
            String createTime= getDateTimeString();
            if (isSOS) {
                File returnFile = new File(dir,  "SOS" + "_" + CommonUtils.getFilePartPrefix() + "_" + createTime + tempext);
                if (fileListener != null) {
                    fileListener.startRecordFile(returnFile.getAbsolutePath(), returnFile.getName(), createTime);}

                return returnFile;
            }else{
                File returnFile = new File(dir,  "Normal" + "_" + CommonUtils.getFilePartPrefix() + "_" + createTime + tempext);
                if (fileListener != null) {
                    fileListener.startRecordFile(returnFile.getAbsolutePath(), returnFile.getName(), createTime);}
                return returnFile;
            }

        } else {
            Log.i("z2videosdk", "LocalSender dir is not write:");
            return null;
        }
    }

    private static final String getDateTimeString() {
        final GregorianCalendar now = new GregorianCalendar();
        return mDateTimeFormat.format(now.getTime());
    }

    private static final String getFolderString() {
        final GregorianCalendar now = new GregorianCalendar();
        return mfolderTimeFormat.format(now.getTime());
    }

    /**
     * Sets the static flag for every instance: it is used for files named by later start calls and
     * for the rename in any later stop.
     */
    public static void setNomalSave(boolean isSOSUpload) {
        isSOS = isSOSUpload;
    }


    /**
     * The parameter shadows the static flag and receives its value from start. The name always
     * ends in .flv under the document root, whatever DeviceUtil.isExtStorage says; a null result
     * makes start fall back to the plain-File path.
     */
    private DocumentFile takeDocVideoFile(boolean isSOS) {
        File file;
        if (isSOS) {
            file = new File( CommonUtils.getDocRootPath(ContextUtil.get()) + "/DCIM" + VIDEO_DIR_NAME + "/" + getFolderString() + "/SOS" + "_" +
                    CommonUtils.getFilePartPrefix() + "_" + getDateTimeString() + ".flv");
        }else{
            file = new File( CommonUtils.getDocRootPath(ContextUtil.get()) + "/DCIM" + VIDEO_DIR_NAME + "/" + getFolderString() + "/Normal" + "_" +
                    CommonUtils.getFilePartPrefix() + "_" + getDateTimeString() + ".flv");
        }
        return DocumentUtil.createFile(ContextUtil.get(), file, "video");
    }

    /**
     * A preset customFile is used and reported once. Otherwise the listener first gets a start
     * with a null path and name, then getSavedFile reports again with the real path if the folder
     * is writable.
     */
    private void saveToSdcard() {
        if (fileEntity != null && fileEntity.isCustomFile && fileEntity.customFile != null) {
            mRecordFile = fileEntity.customFile; // 外部传进来的自定义的文件
            opType = fileEntity.opType;
            if (fileListener != null) {
                fileListener.startRecordFile(mRecordFile.getAbsolutePath(), mRecordFile.getName(), getDateTimeString());
            } else {
                Log.d("appdemo", "LocalSender startRecordFile saveToSdcard fileListener==null");
            }
            Log.d("appdemo", "LocalSender startRecordFile saveToSdcard fileEntity!=null");

        } else {
            Log.d("appdemo", "LocalSender startRecordFile saveToSdcard fileEntity==null");
            if (fileListener != null) {
                fileListener.startRecordFile(null, null, getDateTimeString());}
            mRecordFile = getSavedFile();
            Log.d("appdemo", "LocalSender saveToSdcard onGetMediaFileName is fileEntity=null");}


        // With no target no stream is opened, so mBuffer keeps its current value, which is null
        // after a stop.
        if (mRecordFile == null) {
            return;
        }
        // An existing file at the path, a preset custom file included, is removed and recreated
        // empty before the stream opens.
        if (mRecordFile.exists()) {
            mRecordFile.delete();
        }
        try {
            mRecordFile.createNewFile();
            mOutStream = new FileOutputStream(mRecordFile);
            mBuffer = new BufferedOutputStream(mOutStream);
        } catch (Exception e) {
            // Failures are only logged, and the listener has already been told the recording
            // started.
            e.printStackTrace();
        }

    }

    /**
     * Only mBuffer is set, so stop closes the document stream through mBuffer alone. Errors are
     * logged and leave mBuffer unchanged.
     */
    private void saveToTFcard() {

        try {
            mBuffer = new BufferedOutputStream(DocumentUtil.getOutputStream(ContextUtil.get(), documentFile));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * opType 1 skips one upload and is reset here, so the following file uploads normally. For the
     * TF card the path comes from DocumentUtil's lookup on the document; otherwise it is the
     * File's absolute path.
     */
    private void forceUpload(boolean isTFcard) {
        if (opType == 1) {
            opType = 0;
        } else {

            if (isTFcard) {
                CommonUtils.sendForceUpload(DocumentUtil.getFilePath(ContextUtil.get(), documentFile));

            } else {
                CommonUtils.sendForceUpload(mRecordFile.getAbsolutePath());

            }
        }


    }
}
