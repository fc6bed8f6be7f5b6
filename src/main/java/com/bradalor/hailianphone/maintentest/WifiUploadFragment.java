/*
 * Debug screen for the WiFi upload settings. When the view is created, each op method reads one
 * stored value through SPSettingUtils and shows it. The switches write their new state back at
 * once, and the three browse buttons open TraversalFileActivity with type 1, 2 or 3. A receiver
 * registered on the host activity listens for the upload-path broadcast and re-reads the matching
 * path, using the same 1/2/3 type codes. The static instance and the receiver are both set in
 * onCreateView and both released in onDestroy.
 */
package com.bradalor.hailianphone.maintentest;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hmcttheme5.HmctSwitch;

//WifiUpload功能数据上传调试界面
public class WifiUploadFragment extends Fragment {


    private final String TAG = "WifiUploadFragment";
    private String type = null;
    private Context mContext;
    private View view;

    /**
     * Set in onCreateView and cleared in onDestroy, so instance() returns null before the view is
     * built and after the fragment is destroyed.
     */
    static  WifiUploadFragment instance=null;

    public static WifiUploadFragment instance() {
        return instance;
    }

    /**
     * Kept as fields, not locals, because MyReceiver writes to them after onCreateView has
     * returned.
     */
    private TextView videoEt,imgEt,recordEt;
    private MyReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG,"onCreateView");
        view = inflater.inflate(R.layout.maintern_test_wifi_fragment, container, false);
        // The host activity is the context for every settings read and write and for registering
        // the receiver, so the receiver is tied to the activity, not to the fragment's view.
        mContext = getActivity();
        if (null != getArguments()) {
            type = getArguments().getString("type");
            Logger.i(TAG,"onCreateView:"+type);
        }
        opUploadAddress();
        opUploadPort();
        opWifiAutoUpload();
        opForceUpload();
        opBreakUpload();
        // These three calls bind videoEt, imgEt and recordEt. They must run before the receiver is
        // registered below, or a broadcast arriving early would meet null fields.
        opUploadVideoAddress();
        opUploadImgAddress();
        opUploadRecordAddress();
        opVideoBn();
        opPicBn();
        opRecordBn();
        opUseServerAddress();

        /**
         * 刷新路径***************************
          */
        instance=this;
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalmevik.terminal.wifiupload");
        // Paired with unregisterReceiver in onDestroy, which uses the same mContext, so both sides
        // act on the same registration.
        mContext.registerReceiver(receiver,intentFilter);
        /**************************
         */

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG,"WifiUploadFragment onResume");
    }

    @Override
    public void onPause() {
        Logger.i(TAG,"WifiUploadFragment onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(receiver);
        Logger.i(TAG,"WifiUploadFragment onDestroy()");
        instance=null;
    }

    //应急数据自动上传
    private void opWifiAutoUpload() {
        // The stored value is applied with setChecked before the listener is attached, so setting
        // the initial state does not trigger a write back to settings.
        boolean result = SPSettingUtils.getWifiEdibleUpload(mContext);
        HmctSwitch hSwitch = view.findViewById(R.id.wifi_auto_switch);
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved immediately; there is no separate save step on this screen.
                SPSettingUtils.setWifiEdibleUpload(mContext, isChecked);
            }
        });
    }

    //强制上传
    private void opForceUpload() {
        boolean result = SPSettingUtils.getForceUpload(mContext);
        HmctSwitch hSwitch = view.findViewById(R.id.force_auto_switch);
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setForceUpload(mContext, isChecked);
            }
        });
    }

    //断点上传
    private void opBreakUpload() {
        boolean result = SPSettingUtils.getBreakUpload(mContext);
        HmctSwitch hSwitch = view.findViewById(R.id.break_upload);
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setBreakUpload(mContext, isChecked);
            }
        });
    }

    //读取SP文件里面自定义上传地址
    private void opUploadAddress() {
        // Address and port are only shown here; no listener in this fragment writes edits of these
        // fields back to settings.
        String spValue = SPSettingUtils.getVFSUrl(mContext);
        EditText setEt = view.findViewById(R.id.upload_address);
        setEt.setText(spValue);
    }

    //读取SP文件里面自定义上传端口
    private void opUploadPort() {
        String spValue = SPSettingUtils.getVFSPort(mContext);
        EditText setEt = view.findViewById(R.id.upload_port);
        setEt.setText(spValue);
    }

    //是否采用指定服务器地址
    private void opUseServerAddress() {
        // Same read, set, then listen order as the other switches, for the custom upload path
        // flag.
        boolean result = SPSettingUtils.getCustomUploadPath(mContext);
        HmctSwitch hSwitch = view.findViewById(R.id.server_switch);
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setCustomUploadPath(mContext, isChecked);
            }
        });
    }

    //显示SP文件里面视频上传路径
    private void opUploadVideoAddress() {
        String spValue = SPSettingUtils.getUploadVideoAddress(mContext);
        videoEt = view.findViewById(R.id.video_address);
        videoEt.setText(spValue);
    }

    //显示SP文件图片上传路径
    private void opUploadImgAddress() {
        String spValue = SPSettingUtils.getUploadImgAddress(mContext);
        // The image path is shown in the view whose id is audio_address.
        imgEt = view.findViewById(R.id.audio_address);
        imgEt.setText(spValue);
    }

    //显示SP文件录音上传路径
    private void opUploadRecordAddress() {
        String spValue = SPSettingUtils.getUploadRecordAddress(mContext);
        recordEt = view.findViewById(R.id.record_address);
        recordEt.setText(spValue);
    }

    //浏览上传的视频文件
    private void opVideoBn() {
        Button bn = (Button) view.findViewById(R.id.bt_video);
        bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TraversalFileActivity.class);
                // Type 1 means video; it matches the type 1 branch in MyReceiver, which refreshes
                // videoEt.
                intent.putExtra("type",1);
                mContext.startActivity(intent);
            }
        });
        // When HelpUtils.isWriteCard() is true the button is hidden, so its listener cannot be
        // reached while it stays gone.
        if(HelpUtils.isWriteCard()) {
            bn.setVisibility(View.GONE);
        }
    }
    //浏览图片文件
    private void opPicBn() {
        Button bn = (Button) view.findViewById(R.id.bt_pic);
        bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TraversalFileActivity.class);
                // Type 2 means images and matches the receiver's imgEt branch.
                intent.putExtra("type",2);
                mContext.startActivity(intent);
            }
        });
        if(HelpUtils.isWriteCard()){
            bn.setVisibility(View.GONE);
        }
    }
    //浏览录音文件
    private void opRecordBn() {
        Button bn = (Button) view.findViewById(R.id.bt_record);
        bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TraversalFileActivity.class);
                // Type 3 means recordings and matches the receiver's recordEt branch.
                intent.putExtra("type",3);
                mContext.startActivity(intent);
            }
        });
        if(HelpUtils.isWriteCard()){
            bn.setVisibility(View.GONE);
        }
    }

    //接收上传路径更新广播，刷新显示
    class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String spValue;
            // Only the action registered in onCreateView is acted on; any other action is ignored.
            if(intent.getAction().equals("com.zalmevik.terminal.wifiupload")){
                // With no "type" extra the default is 1, so the video path is refreshed. A value
                // such as 4 matches no branch and changes nothing.
                int type=intent.getIntExtra("type",1);
                if(type==1){
                    // The new path is read from settings, not from the intent, so the sender has
                    // to store it before broadcasting.
                    spValue = SPSettingUtils.getUploadVideoAddress(mContext);
                    videoEt.setText(spValue);
                }else if(type==2){
                    spValue = SPSettingUtils.getUploadImgAddress(mContext);
                    imgEt.setText(spValue);
                }else if(type==3){
                    spValue = SPSettingUtils.getUploadRecordAddress(mContext);
                    recordEt.setText(spValue);
                }
            }
        }
    }
}
