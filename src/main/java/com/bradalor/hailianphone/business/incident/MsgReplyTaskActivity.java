/*
 * Lets a user write a reply for the message named by the "messageNo" extra, add attachments
 * through a MixGridView and submit it for background upload. The toolbar's right text acts as the
 * submit button: the text watcher enables it once there is content, and onClick validates and asks
 * for confirmation. sendTask then saves the reply to shared preferences and starts
 * EventReplyService with the attachment list. The outcome comes back as a local broadcast handled
 * by taskReceiver, which either finishes with RESULT_OK or shows a message and unlocks editing.
 * EventReplyService.uploadingFlag is checked on creation and before each submit.
 */
package com.bradalor.hailianphone.business.incident;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.BaseActivityX;
import com.bradalor.hailianphone.im.IMGifSizeFilter;
import com.bradalor.hailianphone.ui.MixGridView;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;

public class MsgReplyTaskActivity extends BaseActivityX implements View.OnClickListener {


    /**
     * Name of the preferences file that holds the pending reply handed to EventReplyService.
     */
    public static final String SP_REPLY_TASK_ID = "sp_reply_task";
    public static final int MSG_EDIT_TITLE_LENGTH = 30;
    /**
     * Reaching this length only triggers a warning toast in the text watcher. The check itself
     * does not cut the text.
     */
    public static final int MSG_EDIT_CONTENT_LENGTH = 1000;
    private TextView msgMsgReceiverNameStr;
    private EditText msgEditContent;
    private TextView msgSend;

    private MixGridView mixGridView;

    private static final int IMAGE_REQUEST_CODE_CHOOSE = 23;
    private static final int VIDEO_REQUEST_CODE_CHOOSE = 25;



    private Context mContext;

    private String msgNo;


    /**
     * Public static marker, true from onCreate until onDestroy, so other code can tell whether
     * this screen is open.
     */
    public static boolean IS_SHOW_ACTIVITY = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved with the reply in sendTask. A missing extra gives null.
        msgNo = getIntent().getStringExtra("messageNo");
        mContext = this;
        setContentView(R.layout.incident_layout_reply_task);
        initToolbarSelect(getString(R.string.title_task_assign));
        TextView tv_left = mHmctToolbar.getTextLeft();
        tv_left.setText(android.R.string.cancel);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        msgSend = mHmctToolbar.getTextRight();
        msgSend.setText(R.string.voip_submit_bn);
        msgSend.setVisibility(View.VISIBLE);
        // Submit starts disabled. The text watcher enables it once the content field has text.
        msgSend.setEnabled(false);
        IS_SHOW_ACTIVITY = true;
        initView();
        initContent();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bradalor.hailianphone.taskupload");
        // Registered here and unregistered in onDestroy, so upload results are handled only while
        // this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(taskReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        IS_SHOW_ACTIVITY = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(taskReceiver);
        super.onDestroy();
    }

    private void initContent() {
        // If an earlier upload is still running, submit stays disabled and the user is told to
        // wait.
        if (EventReplyService.uploadingFlag) {
            showToast("正在上传，请稍等");
            msgSend.setEnabled(false);
        }
    }


    private void initView() {
        msgSend.setOnClickListener(this);
        msgMsgReceiverNameStr = (TextView) findViewById(R.id.msg_edit_receiver);
        msgEditContent = (EditText) findViewById(R.id.msg_edit_msgContent);

        msgEditContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                // Submit follows the field: enabled for any text, disabled again when the field is
                // emptied.
                msgSend.setEnabled(((s.length() > 0) ? true : false));
                // At 1000 or more characters, every further edit shows the full-message toast
                // again.
                if (s.length() >= MSG_EDIT_CONTENT_LENGTH) {
                    Toast.makeText(MsgReplyTaskActivity.this, R.string.msg_edit_msg_full,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        mixGridView = (MixGridView) findViewById(R.id.gridview);
        mixGridView.init(this);
        showKeyBoard(msgEditContent);
    }

    /**
     * Only the submit text is registered with this listener, so the view is not inspected. Checks
     * run in order: a running upload, empty content, emoji. Only then does the confirmation dialog
     * appear, and its positive button calls sendTask.
     */
    @Override
    public void onClick(View v) {
        if (EventReplyService.uploadingFlag) {
            showToast("正在上传，请稍等");
            return;
        }
        String content = msgEditContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请填写内容");
            return;
        }
        if (HttpUtils.isContainEmoji(msgEditContent.getText().toString())) {
            Toast.makeText(mContext, getResources().getString(R.string.msg_edit_msg_emoji), Toast.LENGTH_SHORT).show();
            return;
        }
        new HmctAlertDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage(R.string.dialog_report_upload)
                .setPositiveButton(R.string.dialog_btn_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendTask();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from the picker screens so the grid can take in the chosen attachments.
        mixGridView.onActivityResult_2(requestCode, resultCode, data);
    }

    public void noSaveDraftMsg() {
        new HmctAlertDialog.Builder(this).setMessage(R.string.dialog_report_exit)
                .setPositiveButton(R.string.dialog_btn_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking only when nothing would be lost: submit is disabled and the grid
        // has no attachments. Submit is also disabled while a reply is being sent, so an empty
        // grid exits directly then too.
        if (!msgSend.isEnabled() && mixGridView.isEmpty()) {
            finish();
        } else {
            noSaveDraftMsg();
        }
    }



    private void showImageView() {
        Matisse.from(MsgReplyTaskActivity.this)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_Zhihu)
                .capture(!Utils.isCameraInUse())    // 捕获
                .captureStrategy(
                        new CaptureStrategy(true, "com.bradalor.hailianphone.fileprovider", "Download"))    // 文件
                .addFilter(new IMGifSizeFilter(320, 320, 5 * Filter.K * Filter.K))   // 添加 IMGifSizeFilter列为Matisse设置的Filter，这样，我们就可以看到过滤效果。
                .countable(false)
                .maxSelectable(20)    // 最大选择图像数
                .originalEnable(false)     //是否是原点，当点击ORIGINAL复选框时，将会返回原始图像
                .maxOriginalSize(10) //原始大小
                .showSingleMediaType(true)
                .imageEngine(new PicassoEngine())
                .forResult(IMAGE_REQUEST_CODE_CHOOSE);
    }

    private void showVideoView() {
        Matisse.from(MsgReplyTaskActivity.this)
                .choose(MimeType.ofVideo())
                .theme(R.style.Matisse_Zhihu)
                .videoRecord(!Utils.isCameraInUse())    // 捕获视频
                .captureStrategy(
                        new CaptureStrategy(true, "com.bradalor.hailianphone.fileprovider", "Download"))    // 文件
                .addFilter(new IMGifSizeFilter(320, 320, 5 * Filter.K * Filter.K))   // 添加 IMGifSizeFilter列为Matisse设置的Filter，这样，我们就可以看到过滤效果。
                .countable(false)
                .maxSelectable(20)    // 最大选择图像数
                .originalEnable(false)     //是否是原点，当点击ORIGINAL复选框时，将会返回原始图像
                .maxOriginalSize(10) //原始大小
                .showSingleMediaType(true)
                .imageEngine(new PicassoEngine())
                .forResult(VIDEO_REQUEST_CODE_CHOOSE);
    }

    private List<String> stringTolist(String strs){
        List<String> list = new ArrayList<>();
        if (strs!=null) {
            String[] files = strs.split(",");
            if (files != null && files.length > 0) {
                for (String file : files) {
                    if(!TextUtils.isEmpty(file)) {
                        list.add(file);
                    }
                }
            }
        }
        return list;
    }


    private void sendTask() {
        // Locks the text and the submit button until taskReceiver re-enables them when a result
        // arrives.
        enableEdit(false);
        SharedPreferences preferences = getSharedPreferences(SP_REPLY_TASK_ID, MODE_MULTI_PROCESS|MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("messageNo", msgNo);
        // Stores the grid's image and video attachment strings, then the reply text under
        // "processInfo", all next to the message number.
        editor.putString("image", mixGridView.getImgAttachments());
        editor.putString("video", mixGridView.getVideoAttachments());
        editor.putString("processInfo",msgEditContent.getText().toString());
        //决定断点续传是否有效
        if (mixGridView.isModifyFile()) {
            editor.remove("urls");
        }
        // commit writes synchronously, so the saved values are in place before the service is
        // started.
        editor.commit();
        Intent intent = new Intent(mContext, EventReplyService.class);
        // The service gets the attachment list in the intent. The message number, text and
        // attachment strings reach it through the preferences written above.
        intent.putExtra("files",mixGridView.getAllAttachments());
        startService(intent);
    }

    /**
     * Handles the upload result broadcast. "succ" sets RESULT_OK and finishes, while "fail" and
     * "assign" show a toast and leave the screen open. Editing is re-enabled after every mark,
     * including unknown ones.
     */
    private final BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (intent.getAction().equals("com.bradalor.hailianphone.taskupload")) {
                    if (intent.getStringExtra("mark").equals("succ")) {//上报成功
                        Log.i("appdemo", "taskReceiver msg_edit_send onClick");
                        MsgReplyTaskActivity.this.setResult(Activity.RESULT_OK);
                        finish();

                    } else if (intent.getStringExtra("mark").equals("fail")) {//上报失败
                        Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();

                    } else if (intent.getStringExtra("mark").equals("assign")) {
                        Toast.makeText(mContext, R.string.send_task_assign, Toast.LENGTH_SHORT).show();

                    }
                    enableEdit(true);
                }
            }
        }
    };

    private void showToast(String str){
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toggles submit and the content field together, so the reply cannot be edited or resent while
     * it is being uploaded.
     */
    private void enableEdit(boolean enable){
        msgSend.setEnabled(enable);
        msgEditContent.setEnabled(enable);
    }
}
