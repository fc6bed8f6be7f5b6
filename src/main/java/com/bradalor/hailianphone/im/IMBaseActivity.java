/*
 * Base chat screen: onCreate inflates the chat layout, binds views in findView, wires listeners in
 * init, then asks for storage and recording permissions, an order that matters because init uses
 * the views findView stores. Subclasses supply loadRecords, sendMessage, sendVoice, sendImage and
 * sendVideo, while this class decides when the shown ones run: pull-down calls loadRecords, the
 * send button and the Enter key call sendMessage(null), and picker results in onActivityResult
 * call sendImage or sendVideo. The voice button, the more button, the text field, the text watcher
 * and the bottom panel all toggle the same input-bar views, so that visible state is shared among
 * them and reset() restores it.
 */
package com.bradalor.hailianphone.im;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.BaseActivityX;
import com.bradalor.hailianphone.face.GifSizeFilter;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshBase;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshListView;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面基类
 * 1. 实现选择图片，视频功能，发送语音功能
 */
public abstract class IMBaseActivity extends BaseActivityX {

    /**
     * Filled from a string resource in onCreate, so it is null until then.
     */
    protected String type_group;

    public View activityRootView;
    /** 消息列表 */
    public PullToRefreshListView pullList;
    protected abstract void loadRecords();
    /**图片、照片、语音钮*/
    public ImageView mess_iv,voiceIv;
    /**发送按钮*/
    public ImageView mess_send;
    public AudioRecordButton voiceBtn;
    public EditText mEditTextContent;
    /**
     * Read only by the pull-down listener; while true, pulling down does not call loadRecords.
     */
    public boolean isDown = false;
    /**
     * Both flags start true and are set false in onRequestPermissionsResult when the matching
     * permission comes back denied.
     */
    private boolean CAN_WRITE_EXTERNAL_STORAGE = true;
    private boolean CAN_RECORD_AUDIO = true;
    //bottom快捷状态
    public ChatBottomView tbbv;
    //虚拟栏高度
    public int bottomStatusHeight = 0;
    //列表动画位移宽度
    public int listSlideHeight = 0;
    //点击消息条目位置
    public int position;
    //用户名
    public String userName = "test";
    public static final int REFRESH = 0x00000011;
    //由本地数据库获取的数据
    public List<ChatMessageView> tblist = new ArrayList<ChatMessageView>();
    //每次加载数据页码
    public int page = 0;
    //每次加载条数
    public int number = 10;
    //每次加载数据
    public List<ChatMessageView> pagelist = new ArrayList<ChatMessageView>();

    public static final int RECEIVE_MESSAGE = 0x00000101;
    public static final int PULL_TO_REFRESH_DOWN = 0x00000111;
    public static final int SEND_OK = 0x00001110;
    public static final int RECERIVE_OK = 0x00001111;
    public static final int CONTENT_LOST_MESSAGE = 0x00010100;
    public static final int CONTENT_COMPLETE_MESSAGE = 0x00010101;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int SDK_PERMISSION_REQUEST = 127;
    /**
     * Gets one line appended by getPersimmions for each permission that is not yet granted.
     */
    private String permissionInfo = "";

    protected abstract void sendMessage(String message);

    protected abstract void sendVoice(float seconds, String filePath);

    /**
     * 1024 * 100 = 102400 bytes.
     */
    private final static int IMAGE_SIZE = 1024 * 100;

    /** 图片的持有者集合 */
    public ArrayList<String> imageList = new ArrayList<String>();
    /** 图片的消息id与图片位置匹配集合 */
    public HashMap<Integer, Integer> imagePosition = new HashMap<Integer, Integer>();

    /** 点击回传请求码（图片）*/
    public static final int IMAGE_REQUEST_CODE_CHOOSE = 23;

    /** 点击回传请求码（视频）*/
    public static final int VIDEO_REQUEST_CODE_CHOOSE = 25;

    /** 点击回传请求码（图片 视频）*/
    public static final int MIX_REQUEST_CODE_CHOOSE = 26;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, because findViewById can only find views once
        // the content view exists.
        setContentView(R.layout.im_activity_chat);

        type_group = getString(R.string.im_type_group);

        //绑定视图
        findView();
        //公共初始化
        init();

        // Runs after init, so the input bar is already wired when the system permission dialog
        // appears.
        getPersimmions();
    }

    @Override
    protected void onDestroy() {
        // Audio playback through MediaManager is paused and released, and any toast is cancelled,
        // before the activity is torn down.
        MediaManager.pause();
        MediaManager.release();
        cancelToast();
        // Removing the watcher keeps the field from calling back into an activity that is being
        // destroyed.
        mEditTextContent.removeTextChangedListener(txWatcher);
        super.onDestroy();
    }

    /**
     * 绑定视图
     */
    protected void findView(){
        pullList = (PullToRefreshListView) findViewById(R.id.content_lv);
        activityRootView = findViewById(R.id.layout_tongbao_rl);
        mEditTextContent = (EditText) findViewById(R.id.mess_et);
        mess_iv = (ImageView) findViewById(R.id.mess_iv);
        voiceIv = (ImageView) findViewById(R.id.voice_iv);
        voiceBtn = (AudioRecordButton) findViewById(R.id.voice_btn);
        tbbv = (ChatBottomView) findViewById(R.id.other_lv);
        mess_send = (ImageView) findViewById(R.id.mess_send);

        // 节能模式
        mEditTextContent.setEnabled(!SPSettingUtils.getNeedBatterySaving(this));

    }

    /**
     * 初始化
     */
    protected void init(){
        // Text input is the starting mode; voiceIv's click handler reads this visibility to decide
        // which mode to switch to.
        voiceBtn.setVisibility(View.GONE);
        mEditTextContent.setOnKeyListener(onKeyListener);
        //发送信息文本框添加监听器
        mEditTextContent.addTextChangedListener(txWatcher);
        //下拉刷新
        pullList.setPullLoadEnabled(false);
        // Only pull-down is active, and the pull-up callback below is empty.
        pullList.setScrollLoadEnabled(false);
        //下拉刷新监听
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //标示，保证列表滑动到最下行
                if (!isDown) {
                    loadRecords();
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        //发送语音钮，声音与键盘的转换
        voiceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断当前状态
                if(voiceBtn.getVisibility() == View.GONE){
                    // Entering voice mode: the more button is forced visible with its default
                    // icon, because txWatcher hides it whenever the field holds text.
                    mess_iv.setBackgroundResource(R.drawable.ic_im_tb_more);
                    if(mess_iv.getVisibility() == View.GONE){
                        mess_iv.setVisibility(View.VISIBLE);
                    }
                    //关闭键盘，改变声音键盘状态
                    mEditTextContent.setVisibility(View.GONE);
                    tbbv.setVisibility(View.GONE);
                    voiceBtn.setVisibility(View.VISIBLE);
                    KeyBoardUtils.hideKeyBoard(IMBaseActivity.this,mEditTextContent);
                    voiceIv.setBackgroundResource(R.drawable.im_chatting_setmode_keyboard_btn_normal);
                    // Send stays hidden in voice mode even if a draft is still in the field.
                    mess_send.setVisibility(View.GONE);
                }else{
                    //开启键盘，取消声音输入
                    mEditTextContent.setVisibility(View.VISIBLE);
                    voiceBtn.setVisibility(View.GONE);
                    voiceIv.setBackgroundResource(R.drawable.ic_im_voice_btn_normal);
                    KeyBoardUtils.showKeyBoard(IMBaseActivity.this,mEditTextContent);
                    // Back in keyboard mode, a leftover draft swaps the more button for send,
                    // matching what txWatcher shows; with an empty field the buttons are left as
                    // they are.
                    if (mEditTextContent.length() > 0) {
                        mess_iv.setVisibility(View.GONE);
                        mess_send.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        //照片钮，图片与键盘的转换
        mess_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                // A hidden panel is opened: the field stays visible but the keyboard is closed,
                // voice mode is dropped and the more icon turns into a keyboard icon.
                if(tbbv.getVisibility() == View.GONE){
                    mEditTextContent.setVisibility(View.VISIBLE);
                    mess_iv.setFocusable(true);
                    voiceBtn.setVisibility(View.GONE);
                    voiceIv.setBackgroundResource(R.drawable.ic_im_voice_btn_normal);
                    tbbv.setVisibility(View.VISIBLE);
                    KeyBoardUtils.hideKeyBoard(IMBaseActivity.this,mEditTextContent);
                    mess_iv.setBackgroundResource(R.drawable.im_chatting_setmode_keyboard_btn_normal);
                    mess_send.setVisibility(View.GONE);
                }else{
                    // An open panel is closed and the keyboard returns, with send shown again only
                    // if there is a draft.
                    tbbv.setVisibility(View.GONE);
                    KeyBoardUtils.showKeyBoard(IMBaseActivity.this,mEditTextContent);
                    mess_iv.setBackgroundResource(R.drawable.ic_im_tb_more);
                    if (mEditTextContent.length() > 0) {
                        mess_iv.setVisibility(View.GONE);
                        mess_send.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        //底部弹出菜单点击事件
        tbbv.setOnHeadIconClickListener(new ChatBottomView.OnHeadIconClickListener() {

            @SuppressLint("InlinedApi")
            @Override
            public void onClick(int position) {

                // Position 1 opens a one-item video picker with request code 25 and position 2 a
                // one-item image picker with code 23; any other position does nothing. Example:
                // position 1 leads to onActivityResult with 25, which calls sendVideo.
                switch (position){
                    case 1:

                        // The GIF filter takes 320 by 320 and 1024*1024*5 = 5242880 bytes.
                        Matisse.from(IMBaseActivity.this)
                                .choose(MimeType.ofVideo())
                                .theme(R.style.Matisse_Zhihu)
                                .capture(false)
                                .addFilter(new GifSizeFilter(320, 320, 1024*1024*5))
                                .maxSelectable(1)
                                .originalEnable(false)
                                .maxOriginalSize(10)
                                .showSingleMediaType(true)
                                .imageEngine(new PicassoEngine())
                                .forResult(VIDEO_REQUEST_CODE_CHOOSE);

                        break;

                    case 2:

                        // Camera capture is offered only when Utils.isCameraInUse() returns false;
                        // captured photos go through the file provider authority into the
                        // "Download" directory.
                        Matisse.from(IMBaseActivity.this)
                                .choose(MimeType.ofImage())
                                .theme(R.style.Matisse_Zhihu)
                                .capture(!Utils.isCameraInUse())
                                .videoRecord(false)
                                .captureStrategy(
                                        new CaptureStrategy(true, "com.bradalor.hailianphone.fileprovider", "Download"))
                                .addFilter(new IMGifSizeFilter(320, 320, 1024*1024*5))
                                .countable(false)
                                .maxSelectable(1)
                                .originalEnable(false)
                                .maxOriginalSize(10)
                                .showSingleMediaType(true)
                                .imageEngine(new PicassoEngine())
                                .forResult(IMAGE_REQUEST_CODE_CHOOSE);

                        break;
                }

            }
        });

        // Tapping the field closes the panel and puts both mode icons back to their defaults.
        mEditTextContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tbbv.setVisibility(View.GONE);
                mess_iv.setBackgroundResource(R.drawable.ic_im_tb_more);
                voiceIv.setBackgroundResource(R.drawable.ic_im_voice_btn_normal);
            }
        });

        // Stored once here so later layout code can read the navigation bar height without
        // measuring again.
        bottomStatusHeight = ScreenUtil.getNavigationBarHeight(this);

        mess_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送文本数据
                sendMessage(null);
                // The keyboard is hidden using the button's window token, which works even after
                // the field has lost focus.
                KeyBoardUtils.hideKeyBoard(IMBaseActivity.this,v);
            }
        });

    }

    /**
     * 动态获取权限，Android 6.0 新特性，一些保护权限，除了要在AndroidManifest中声明权限，还要使用如下代码动态获取
     */
    @TargetApi(23)
    protected void getPersimmions() {
        // Below API 23 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            /** 判断是否有写入存储权限 */
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            /** 判断是否有录音权限 */
            if (addPermission(permissions, Manifest.permission.RECORD_AUDIO)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            // A permission for which a rationale should be shown is counted in permissionInfo but
            // is not added to the list, so it is not requested here.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        // Returns true when the permission is not granted, and adds it to the list unless a
        // rationale should be shown. Returns false when it is already granted.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)){
                return true;
            }else{
                permissionsList.add(permission);
                return true;
            }
        }
        else{
            return false;
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case SDK_PERMISSION_REQUEST:
                // Both permissions default to granted so that one left out of this request,
                // because it was already granted, is not read as denied.
                Map<String, Integer> perms = new HashMap<>();
                // 初始化
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                // 填充实际的请求结果，grantResults可能为空
                for (int i = 0; i < permissions.length; i++) {
                    // The actual results overwrite those defaults for each permission that was
                    // requested.
                    perms.put(permissions[i], grantResults[i]);
                }

                // 存储权限被拒绝，发送图片功能无法使用
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Each denial clears its flag and shows its own toast, so denying both gives
                    // two toasts.
                    CAN_WRITE_EXTERNAL_STORAGE = false;
                    Toast.makeText(this,"禁用图片权限将导致发送图片功能无法使用！",Toast.LENGTH_SHORT).show();
                }
                // 录音权限被拒绝，语音功能无法使用
                if (perms.get(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    CAN_RECORD_AUDIO = false;
                    Toast.makeText(this,"禁用录制音频权限将导致语音功能无法使用！",Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An image result closes the panel, restores the more icon, hides send, and sends only the
        // first path, since the picker allows one item.
        if(requestCode == IMAGE_REQUEST_CODE_CHOOSE && resultCode == RESULT_OK){
            tbbv.setVisibility(View.GONE);
            mess_iv.setBackgroundResource(R.drawable.ic_im_tb_more);
            mess_send.setVisibility(View.GONE);
            if(null != Matisse.obtainPathResult(data) && Matisse.obtainPathResult(data).size() > 0){
                String fileName = Matisse.obtainPathResult(data).get(0);
                sendImage(fileName);
            }
        }else if(requestCode == VIDEO_REQUEST_CODE_CHOOSE && resultCode == RESULT_OK){
            // Unlike the image branch, the video branch leaves the panel and buttons as they are.
            List<String> videoList = Matisse.obtainPathResult(data);
            final String filePath = videoList.get(0);
            sendVideo(filePath);
        }else if(requestCode == MIX_REQUEST_CODE_CHOOSE && resultCode == RESULT_OK){
            tbbv.setVisibility(View.GONE);
            mess_iv.setBackgroundResource(R.drawable.ic_im_tb_more);
            mess_send.setVisibility(View.GONE);
            if(null != Matisse.obtainPathResult(data) && Matisse.obtainPathResult(data).size() > 0){
                String fileName = Matisse.obtainPathResult(data).get(0);
                Log.d("appdemo","IMBaseActivity onActivityResult MIX_REQUEST_CODE_CHOOSE fileName:"+fileName);
                // The suffix is the text after the last dot: "/sdcard/a/clip.mp4" gives "mp4"; a
                // name with no dot gives lastIndexOf -1, so the whole name is used.
                String suffix = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length());
                // Utils.isVideo decides from the suffix alone whether the mixed pick is sent as a
                // video or as an image.
                boolean isVideo = Utils.isVideo(suffix);
                Log.d("appdemo","IMBaseActivity onActivityResult MIX_REQUEST_CODE_CHOOSE isVideo:"+isVideo);
                if (isVideo){
                    sendVideo(fileName);
                }else {
                    sendImage(fileName);
                }
            }
        }

    }

    /**
     * 监听键盘的回车键
     * 用于短信发送
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // 如果用户按下Enter键，则发送数据
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                // Consuming only ACTION_DOWN of Enter sends once per press and keeps a newline out
                // of the field; the key-up event and all other keys return false and keep their
                // default handling.
                sendMessage(null);
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back leaves through onBackPressed, which a chat overrides to keep its draft.
            onBackPressed();
            return true;
        }
        // Every key other than back keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 重置状态
     */
    protected void reset(){
        // Returns the bar to its default look with the panel closed and send hidden; it does not
        // change field or voice-button visibility.
        tbbv.setVisibility(View.GONE);
        mess_iv.setBackgroundResource(R.drawable.ic_im_tb_more);
        voiceIv.setBackgroundResource(R.drawable.ic_im_voice_btn_normal);
        mess_send.setVisibility(View.GONE);
    }



    /**
     * Keeps exactly one of send and more visible, depending on whether the field holds any text.
     */
    private TextWatcher txWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field shows the more button and hides send; a single character is enough to
            // swap them.
            if (s == null || s.length() == 0){
                mess_send.setVisibility(View.GONE);
                mess_iv.setVisibility(View.VISIBLE);
            }else{
                mess_iv.setVisibility(View.GONE);
                mess_send.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * One toast is reused, so rapid calls replace the message instead of queueing several toasts.
     */
    private Toast mToast;

    public void showToast(String text) {
        // The first call creates the toast; later calls change its text and duration on the same
        // instance before showing it again.
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    protected abstract void sendImage(String filePath);
    protected abstract void sendVideo(String filePath);

    /**
     * Default no-op hooks that a subclass may override to show or hide its reminder and connection
     * views.
     */
    protected void showReminderView(boolean isShow) {
    };

    protected void showConnectView(boolean isShow) {
    };

    @SuppressLint("SimpleDateFormat")
    public static String returnTime(){
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String    date    =    sDateFormat.format(new Date());
        return date;
    }

}
