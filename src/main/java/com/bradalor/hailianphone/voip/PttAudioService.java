/*
 * Queues push-to-talk voice recordings passed in by start intents and uploads them one at a time
 * as multipart messages to the current talk-group topic. onStartCommand appends a not-yet-queued
 * path to mSelectedPaths and its duration to mSelectedFiles, then updateSelectedFileList uploads
 * the head of the list unless an upload is already running. Both callback paths call
 * sendMessageFinish, which clears the busy flag, drops the head and starts the next entry, so the
 * list, map, flag and current path are the shared state of this chain. A recording is deleted from
 * disk only when the server answers HTTP 200 with result "000".
 */
package com.bradalor.hailianphone.voip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.im.Constant;
import com.bradalor.hailianphone.net.IMManager;
import com.bradalor.hailianphone.net.RequestSendMessageResult;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;

import hiretrofit2.Response;
import hiretrofit2.Retrofit;

import hisense.phone.net.ReqCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PttAudioService extends Service {
    private final String TAG = "PttAudioService";
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static PttAudioService instance = null;
    /**
     * True from the start of an upload until its callback runs; while set, new paths are only
     * queued.
     */
    private boolean mUploadingFlag = false;
    /**
     * Path of the upload in progress; sendMessageFinish uses it to drop the matching duration
     * entry.
     */
    private String mCurPttAudioPath = "";
    private String mCurPttAudioSeconds = "";
    /**
     * Waiting paths in arrival order; index 0 is the one being uploaded or next to go.
     */
    private ArrayList<String> mSelectedPaths = new ArrayList<>();
    /**
     * Maps each queued path to its duration string as received in the intent.
     */
    private HashMap<String, String> mSelectedFiles = new HashMap<>();

    public PttAudioService() {
    }

    /**
     * Returns the running service, or null before onCreate or after onDestroy.
     */
    public static PttAudioService instance(){
        if(instance!=null){
            return instance;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.d(TAG,"onCreate...");
    }

    @Override
    public void onDestroy() {
        // Clears the field only if it still points here, so a newer instance stored by a later
        // onCreate is kept.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            String pttPath = intent.getStringExtra("pttPath");
            String pttSeconds= intent.getStringExtra("pttSeconds");
            // A path already queued is ignored, e.g. sending "a" twice while "a" waits adds
            // nothing and starts no upload.
            if (mSelectedPaths != null && !mSelectedPaths.contains(pttPath)) {
                mSelectedPaths.add(pttPath);
                if (mSelectedFiles != null){
                    mSelectedFiles.put(pttPath, pttSeconds);
                }
                // Starts an upload only when idle; otherwise the new entry is picked up when the
                // running upload finishes.
                updateSelectedFileList();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateSelectedFileList() {
        if (mSelectedPaths != null && mSelectedPaths.size() > 0 && mSelectedFiles != null && mSelectedFiles.size() > 0 && !mUploadingFlag) {
            mCurPttAudioPath = mSelectedPaths.get(0);
            mCurPttAudioSeconds = mSelectedFiles.get(mCurPttAudioPath);
            Log.d(TAG, "updateSelectedFileList mCurPttAudioPath:" + mCurPttAudioPath);
            sendMessageToNet(mCurPttAudioPath, mCurPttAudioSeconds);
        }
    }

    private void sendMessageFinish() {
        // The flag must be cleared before updateSelectedFileList, whose guard would otherwise
        // block the next upload.
        mUploadingFlag = false;
        try {
            // Example: queue [a, b] with current a loses a from both list and map, then b is
            // uploaded.
            if (mSelectedFiles != null && mSelectedFiles.size() > 0) mSelectedPaths.remove(0);
            mSelectedFiles.remove(mCurPttAudioPath);
            updateSelectedFileList();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sendMessageToNet(final String voicePath, String voiceTime){
        Log.d(TAG, "sendMessageToNet voiceTime:"+voiceTime+", voicePath:" + voicePath);
        // Returns before the busy flag is set, so no callback follows.
        if(TextUtils.isEmpty(voicePath)) return;

        // only one upload at a time; cleared again in sendMessageFinish
        mUploadingFlag = true;

        String topicId = Constant.getRootTopic() + Utils.pttGroupNum;
        String senderId  = SPUtils.getUserId(this);
        String senderName = SPUtils.getUserName(this);
        String roleNo = SPUtils.getUserAuthNo(this);

        // Left empty; every field travels as a part in the files map.
        Map<String, String> params = new HashMap<>();

        Map<String, RequestBody> files = new HashMap<>();
        files.put("topicId", toRequestBodyOfText(topicId));
        files.put("senderId", toRequestBodyOfText(senderId));
        files.put("senderName", toRequestBodyOfText(senderName));
        files.put("roleNo", toRequestBodyOfText(roleNo));
        files.put("content", toRequestBodyOfText(""));
        // A missing duration is sent as an empty text part.
        files.put("duration", toRequestBodyOfText(voiceTime == null ? "" : voiceTime));

        final File fileTmp = new File(voicePath);
        RequestBody requestBody=RequestBody.create(MediaType.parse("multipart/form-data"),fileTmp);
        // The part name carries a quote and filename attribute, e.g. for x.amr it is
        // files";filename="x.amr, so the part also names the file.
        String key = "files\";filename=\"" + fileTmp.getName();
        files.put(key, requestBody);

        ReqCallBack<RequestSendMessageResult> callBack = new ReqCallBack<RequestSendMessageResult>() {
            @Override
            public void onReqSuccess(Response<RequestSendMessageResult> result) {
                // Any other HTTP code, a null body or a result other than "000" keeps the file on
                // disk.
                if (result.code() == 200){
                    if (result.body()!=null){
                        String code = result.body().getResult();
                        Log.d(TAG, "sendMessageToNet onReqSuccess result:"+code);
                        if ("000".equals(code)) {
                            try {
                                boolean deleteRes = fileTmp.delete();
                                Log.d(TAG, "uploadFile onReqSuccess file delete deleteRes:"+deleteRes);
                            } catch (Exception e){
                                Log.d(TAG, "uploadFile RESULT_CODE_SUCCESS delete file ex:"+e);
                            }
                        }
                    }
                }
                // Called on every success callback, so the queue advances even when the server
                // rejected the message.
                sendMessageFinish();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.d(TAG, "sendMessageToNet onReqFailed:"+errorMsg);
                // A failed upload is not retried; its entry leaves the queue like a successful
                // one.
                sendMessageFinish();
            }
        };

        // Server address and port come from stored settings; 4 is passed through unchanged.
        Retrofit retrofit = IMManager.getRetrofitHeader(SPSettingUtils.getVFSUrl(this), SPSettingUtils.getVFSPort(this), 4);
        IMManager.sendMessage(retrofit, params, files, callBack);
    }

    private RequestBody toRequestBodyOfText(String str){
        RequestBody requestBody=RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"),str);
        return requestBody;
    }
}
