/*
 * Builds a Retrofit download client and writes response bodies to external storage. createService
 * combines timeouts, a progress interceptor, an optional custom TLS factory and a lenient Gson
 * converter into one Retrofit bound to the given base URL, and returns a DownloadService proxy.
 * The file helpers are separate static utilities that do not touch that client.
 */
package com.bradalor.hailianphone.download.network;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.download.interceptor.DownloadProgressInterceptor;
import com.bradalor.hailianphone.net.SslContextFactory;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;

import hiretrofit2.Retrofit;

import hisense.phone.converter.GsonConverterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public class RetrofitMananger {

    private static final String TAG = "RetrofitMananger";

    /**
     * Each call creates its own executor, OkHttp client and Retrofit, so services never share a
     * client. Retrofit rejects a rootPath with path segments unless it ends in "/".
     */
    public static DownloadService createService(String rootPath) {
        final ThreadPoolExecutor executorService = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());// 做一个线程数为1的线程池
        // Lets the single worker thread die after 60 idle seconds, so an unused service keeps no
        // thread alive.
        executorService.allowCoreThreadTimeOut(true);

        // builder the okhttpClient
        final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new DownloadProgressInterceptor());

            // The custom socket factory is applied only when the stored HTTPS setting is on;
            // otherwise OkHttp's default TLS setup is used.
            if(SPSettingUtils.getUseHttps(ContextUtil.get())){

                    httpBuilder.sslSocketFactory(SslContextFactory.getInstance().sslSocketFactory());
            }

        final OkHttpClient client = httpBuilder.build();

            final Gson gson = new GsonBuilder().setLenient().create();

        // Async Callback results are delivered one at a time on the single-thread executor, not
        // the Android main thread, so callbacks must not touch views directly.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(rootPath)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(executorService)
                .build();
        return retrofit.create(DownloadService.class);
    }

    private static String downloadDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM) + "/Camera/Task";

    /**
     * 创建文件
     *
     * @param suffixName 要创建的文件后缀
     */
    public static File creatFile(String suffixName) {
        /// 先判断文件夹是否存在
        File downloadFolder = new File(downloadDir);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }

        // The argument becomes the whole file name, not just a suffix. Only the parent folder is
        // created here, not the file.
        return new File(downloadFolder, suffixName);
    }

    public static boolean writeFileToSDCard(ResponseBody responseBody) {
        try {
            // Always writes to aa.flv at the external storage root and overwrites any earlier
            // file, whatever the body contains.
            File downloadFile = new File(Environment.getExternalStorageDirectory(), "aa.flv");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // OkHttp reports -1 when the length is unknown, and that -1 then appears as the
                // total in the progress log.
                long fileSize = responseBody.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = responseBody.byteStream();
                outputStream = new FileOutputStream(downloadFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Logger.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }
}
