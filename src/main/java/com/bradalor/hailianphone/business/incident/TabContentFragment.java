/*
 * Shows one image or video thumbnail described by a serializable TabContentBean and opens it
 * full-size when tapped. Loading starts on the second call to loadImageVideo. Images are fetched
 * into Glide's cache by FileTask. Remote videos are downloaded with a Retrofit-style service into
 * a local file, which is reused if it already exists. glideVideo then shows the result on the main
 * thread through the handler. filePath stays null until a load succeeds, and while it is null a
 * tap only reports that loading is in progress.
 */
package com.bradalor.hailianphone.business.incident;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.display.DisplayImageActivity;
import com.bradalor.hailianphone.download.network.DownloadService;
import com.bradalor.hailianphone.download.network.RetrofitMananger;
import com.bradalor.hailianphone.util.Logger;
import com.maning.mndialoglibrary.MProgressDialog;
import com.maning.mndialoglibrary.config.MDialogConfig;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Response;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

public class TabContentFragment extends Fragment {

    private final String TAG = "TabContentFragment";

    private TabContentBean contentBean;
    private Context context;
    /**
     * Created in onCreateView on the main thread, and glideVideo posts its UI work through it.
     * onDestroy nulls it so that late download callbacks skip the post.
     */
    private Handler handler;

    private ImageView imageView;
    /**
     * Local path of the loaded image or video; it stays null on failure, so the click handler
     * keeps treating the content as still loading.
     */
    private String filePath;
    private MDialogConfig mDialogConfig;
    /**
     * Counts calls to loadImageVideo; the first load happens when it reaches 2.
     */
    private int netTag = 0;

    private static final String EXTRA_CONTENT = "content";

    /**
     * The bean is stored as a serializable argument, so it is restored when the fragment is
     * recreated.
     */
    public static TabContentFragment newInstance(TabContentBean c) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_CONTENT, c);
        TabContentFragment fragment = new TabContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        handler = new Handler();
        View view = inflater.inflate(R.layout.incident_fragment_tab_content, null);
        imageView = (ImageView) view.findViewById(R.id.tv_content);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filePath == null) {
                    Toast.makeText(context, "正在加载...", Toast.LENGTH_SHORT).show();
                } else {
                    // Images (type 2) open in DisplayImageActivity; anything else (type 1) goes to
                    // an external video viewer.
                    int type = "image".equals(contentBean.getType()) ? 2 : 1;
                    startActivityByType(type, filePath);
                }
            }
        });

        // Read before loadImageVideo, which needs the bean's type and path.
        contentBean = (TabContentBean) getArguments().getSerializable(EXTRA_CONTENT);
        loadImageVideo();
        return view;
    }

    private void startActivityByType(int type, String file) {
        if (type == 1) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(getContext(), "com.bradalor.hailianphone.fileprovider",
                        new File(file));
                intent.setDataAndType(uri, "video/*");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(file)), "video/*");
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "没有打开的程序", Toast.LENGTH_SHORT).show();
            }

        } else if (type == 2) {
            Intent intent_pic = new Intent(getContext(), DisplayImageActivity.class);
            intent_pic.putExtra("imgpath", file);
            startActivity(intent_pic);
            Logger.i(TAG, "VoipMessageFragment TabContentFragment file:" + file);
        }
    }

    private void showVideo() {
        String path = contentBean.getPath();
        // Only paths containing "http" are downloaded; any other path is treated as local and
        // shown directly.
        if (path.contains("http")) {
            // The file is named after the URL's last segment, so an existing file with that name
            // is reused without downloading again.
            String name = path.substring(path.lastIndexOf("/") + 1);
            final File downloadFile = RetrofitMananger.creatFile(name);
            if (downloadFile.exists()) {
                filePath = downloadFile.getAbsolutePath();
                glideVideo();
                return;
            }
            int start = path.indexOf("://") + 3;
            int end = start + path.substring(start).indexOf("/") + 1;
            String baseUrl = path.substring(0, end);
            String otherUrl = path.substring(end);
            DownloadService downLoadService = RetrofitMananger.createService(baseUrl);
            if (mDialogConfig == null) {
                mDialogConfig = new MDialogConfig.Builder()
                        .isCanceledOnTouchOutside(false)
                        .isCancelable(true)
                        .build();
            }
            // The dialog stays open until glideVideo dismisses it, whichever way the download
            // ends.
            MProgressDialog.showProgress(context, "正在下载视频", mDialogConfig);

            Call<ResponseBody> call = downLoadService.downloadFileWithDynamicUrlSync(otherUrl);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        final ResponseBody body = response.body();
                        // Writing the body blocks on I/O, so it runs on a separate thread;
                        // glideVideo posts the display back through the handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                BufferedSink sink = null;
                                try {
                                    sink = Okio.buffer(Okio.sink(downloadFile));
                                    sink.writeAll(body.source());
                                    filePath = downloadFile.getAbsolutePath();
                                    glideVideo();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // The partial file is deleted so the exists() check will not
                                    // reuse it later. glideVideo still runs to close the dialog,
                                    // but filePath stays unset.
                                    downloadFile.delete();
                                    glideVideo();
                                } finally {
                                    if (sink != null) {
                                        try {
                                            sink.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }).start();
                    } else {
                        Logger.d("DownloadActivity", "==responseCode==" + response.code());
                        // A failed response also calls glideVideo, which only closes the dialog
                        // because filePath is still empty.
                        glideVideo();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.d("DownloadActivity", "==error==" + t.getMessage());
                    glideVideo();
                }
            });

        } else {
            filePath = path;
            glideVideo();
        }
    }

    /**
     * Loads filePath into the image view when it is set, with a fallback drawable on error, and
     * closes the progress dialog in every case.
     */
    private void glideVideo() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(filePath)) {
                        Glide.with(getActivity())
                                .load(filePath)
                                .error(R.drawable.im_cygs_cs)
                                .into(imageView);
                    }

                    if (MProgressDialog.isShowing()) {
                        MProgressDialog.dismissProgress();
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadImageVideo();
        }
    }

    private void loadImageVideo() {
        // For example, onCreateView makes it 1 and becoming visible makes it 2, or the other way
        // round, and only then does the load start. Later visible calls only retry the display
        // while the image view is still empty.
        netTag++;
        if (netTag == 2) {
            if ("image".equals(contentBean.getType())) {
                new FileTask().execute();
            } else {
                showVideo();
            }
        } else if (netTag > 2 && imageView.getDrawable() == null) {
            glideVideo();
        }
    }

    /**
     * Downloads the image through Glide's cache off the main thread because downloadOnly().get()
     * blocks. It returns the file path, or null on any failure.
     */
    public class FileTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // This local variable shadows the field; the field is set only in onPostExecute.
            String filePath = null;
            try {
                File file = Glide.with(context)
                        .load(contentBean.getPath())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                filePath = file.getAbsolutePath();
            } catch (Exception e) {

            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Skipped when the download failed or the fragment has no activity. filePath is set
            // only here, which is what enables opening the image.
            if (!TextUtils.isEmpty(s) && getActivity() != null) {
                Glide.with(getActivity())
                        .load(s)
                        .error(R.drawable.im_cygs_cs)
                        .into(imageView);
                filePath = s;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Closes a dialog still open from an unfinished video download, and drops the handler so
        // that later callbacks skip their UI work.
        if (MProgressDialog.isShowing()) {
            MProgressDialog.dismissProgress();
        }

        handler = null;

        super.onDestroy();
    }

}
