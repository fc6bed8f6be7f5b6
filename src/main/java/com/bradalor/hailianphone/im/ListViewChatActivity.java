/*
 * Runs one chat screen for a single contact or group. It pages message history from the server
 * into tblist, which is the adapter's backing list. It sends typed text, photos, videos and voice
 * clips over HTTP, and it appends live messages pushed through the IIMEventListener callbacks.
 * After each change to tblist, a message is posted to SendMessageHandler, which refreshes the
 * adapter and scrolls the list. Outgoing rows start in send state 0 and end in state 1 or 2 when
 * their request callback, found again through sendMessageMap, reports the result. A per-contact
 * MessageEntity in the ObjectBox store keeps the latest message, the draft and the read state, and
 * failed rows are stored so they come back on the next load.
 */
package com.bradalor.hailianphone.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.BusiQueryMessageBean;
import com.bradalor.hailianphone.net.IMManager;
import com.bradalor.hailianphone.net.RequestQueryMessageResult;
import com.bradalor.hailianphone.net.RequestReceiveMessageResult;
import com.bradalor.hailianphone.net.RequestSendMessageResult;
import com.bradalor.hailianphone.objectbox.MessageEntity;
import com.bradalor.hailianphone.objectbox.MessageEntity_;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.mqtt.HmctMqttService;
import com.bradalor.mqtt.MQService;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.utils.MediaStoreCompat;
import com.zhihu.matisse.internal.utils.PathUtils;

import hiretrofit2.Response;
import hiretrofit2.Retrofit;

import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;

import io.objectbox.Property;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Implements IIMEventListener so the MQTT layer can deliver messages and connection changes here.
 * It is registered in init() only when an MQTT service exists, and it is removed in onDestroy().
 */
public class ListViewChatActivity extends IMBaseActivity implements IIMEventListener {
    private final String TAG = "ListViewChatActivity";
    /**
     * Builds camera capture intents and remembers the uri and path of the last capture.
     * onActivityResult reads that capture back for request code 24.
     */
    private MediaStoreCompat mMediaStoreCompat;
    public ChatListViewAdapter tbAdapter;
    public ListView myList;
    /**
     * Built in initContacts() from the VFS host and port in settings. Every request this screen
     * makes goes through it, so initContacts() must run before any of them.
     */
    private Retrofit retrofit;
    /**
     * Can be rewritten by convertMessage(), which adds the company id as a prefix when it is
     * shorter than a sender id. All later comparisons then use the prefixed form.
     */
    private String SP_userId;
    private String SP_groupId;
    private String SP_userRole;
    private String current_contactsId;
    private String current_contactsName;
    private String current_contactsNo;
    private String current_contactsNum;
    private String current_contactsType;
    private String SP_baseUrl;
    /**
     * True when the contactsType extra equals type_group. It chooses the query parameters, the
     * MQTT topic test, and the stored contactsType ("1" for a group, "2" otherwise).
     */
    private boolean isGroupChat;
    private SendMessageHandler sendMessageHandler;
    /**
     * Paging cursor: loadChatPages() sets it to the message number of the first record of each
     * page, and loadRecords() sends it as messageNo. It is empty on the first load.
     */
    private String lastMessageNo = "";
    /**
     * Becomes true on the first call to loadChatPages() and is never reset, not even by
     * cleanCollection().
     */
    private boolean failedMerged = false;
    /**
     * Links each in-flight send request's callback to the row it is sending. The callback removes
     * its own entry through getSendMapInteger(). Once cleanCollection() has emptied the map, a
     * late response finds no row.
     */
    private Map<ReqCallBack<RequestSendMessageResult>, ChatMessageView> sendMessageMap = new HashMap<>();
    /**
     * Message numbers already handled by messageArrived(), kept as strings so a repeated delivery
     * of the same message is dropped. It grows for the life of the screen and is cleared only by
     * cleanCollection().
     */
    private ArrayList<String> receiveMessageList = new ArrayList<>();

    /**
     * The title comes from the contactsName extra. The capture strategy points camera output at
     * the app's file provider and the Download directory. Any exception from the HelpUtils call is
     * printed and ignored, so the screen still opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("contactsName");
        initToolbarBack(title);
        mMediaStoreCompat = new MediaStoreCompat(this);
        mMediaStoreCompat.setCaptureStrategy(new CaptureStrategy(true, "com.bradalor.hailianphone.fileprovider", "Download"));
        try {
            HelpUtils.opHeadsetSpeaker(this);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * The listener is removed first, so no MQTT callback can land while state is being torn down.
     * Pending handler messages are dropped so handleMessage never works on the cleared list.
     * cleanCollection() empties sendMessageMap, so a send response that arrives later gets a null
     * row, and sendFail() then does nothing.
     */
    @Override
    protected void onDestroy() {
        IMListenerManager.instance().removeIMListener(this);
        tblist.clear();
        sendMessageHandler.removeCallbacksAndMessages(null);
        cleanCollection();
        try {
            HelpUtils.opHeadsetWithNoRetry(this);
        } catch (Exception e) {}
        super.onDestroy();
    }

    /**
     * Returns the contactsId with RESULT_CANCELED so the caller knows which conversation closed.
     * The input box text is saved as the draft on the first stored entity for this user and
     * contact. If no entity exists yet, the draft is not saved anywhere.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra("contactsId", current_contactsId));
        String content = mEditTextContent.getText().toString();
        Map<Property, Object> map = new HashMap<>();
        map.put(MessageEntity_.userId, SP_userId);
        map.put(MessageEntity_.contactsId, current_contactsId);
        List<MessageEntity> entities = ObjectBoxManager.getInstance().getListEqualCacheData(MessageEntity.class, map);
        if (entities.size() > 0) {
            MessageEntity entity = entities.get(0);
            if (entity != null) {
                entity.setDraft(content);
                ObjectBoxManager.getInstance().addData(entity, MessageEntity.class);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("appdemo", "===>onActivityResult resultCode:" + resultCode
                + ", requestCode:" + requestCode);
        // Cancelled or failed results return here. Among request codes, only 24, the camera
        // capture started by showCaptureDialog(), is handled in this switch.
        if(resultCode != RESULT_OK) return;
        switch (requestCode){
            case 24:
                Uri contentUri = mMediaStoreCompat.getCurrentPhotoUri();
                String path = mMediaStoreCompat.getCurrentPhotoPath();
                Log.d("appdemo", "===>onActivityResult REQUEST_CODE_CAPTURE contentUri:" + contentUri
                    + ", path:" + path);
                PathUtils.updateFileFromDatabase(this, new File(path));
                ArrayList<Uri> selected = new ArrayList<>();
                selected.add(contentUri);
                ArrayList<String> selectedPath = new ArrayList<>();
                selectedPath.add(path);
                // Closes the bottom panel, restores the "more" icon and hides the send button
                // before the captured file is sent.
                tbbv.setVisibility(View.GONE);
                mess_iv.setBackgroundResource(R.drawable.ic_im_tb_more);
                mess_send.setVisibility(View.GONE);
                if(selectedPath.size() > 0){
                    String fileName = selectedPath.get(0);
                    // The extension is the text after the last dot, so "/a/VID_1.mp4" gives "mp4".
                    // With no dot, lastIndexOf returns -1 and the whole path is used.
                    // Utils.isVideo on that extension chooses sendVideo() or sendImage().
                    String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                    boolean isVideo = Utils.isVideo(ext);
                    Log.d("appdemo", "===>onActivityResult REQUEST_CODE_CAPTURE isVideo:" + isVideo
                            + ", fileName:" + fileName);
                    if(isVideo){
                        sendVideo(fileName);
                    }else{
                        sendImage(fileName);
                    }
                }
                break;
        }
    }

    @Override
    protected void findView() {
        super.findView();
        // myList is the ListView inside pullList. The divider is set to zero height, so rows sit
        // directly against each other.
        myList = pullList.getRefreshableView();
        myList.setDivider(getResources().getDrawable(R.color.white));
        myList.setDividerHeight(0);
    }

    @Override
    protected void init() {
        super.init();
        // initContacts() has to come first because it sets isGroupChat, retrofit and the user ids
        // that the adapter setup and loadRecords() read.
        initContacts();
        sendMessageHandler = new SendMessageHandler(this);
        tbAdapter = new ChatListViewAdapter(this);
        tbAdapter.isGroupChat = isGroupChat;
        // ChatItemView.isGroupChat is static, so the value is shared by every item view, not just
        // this screen's.
        ChatItemView.isGroupChat = tbAdapter.isGroupChat;
        tbAdapter.setUserList(tblist);
        tbAdapter.setImageList(imageList);
        tbAdapter.setImagePosition(imagePosition);
        myList.setAdapter(tbAdapter);
        tbAdapter.isPicRefresh = true;
        tbAdapter.notifyDataSetChanged();
        // Resend on the error mark: the failed row is removed and the same content goes through
        // the normal send path again, which appends a fresh pending row at the end. The stored
        // failed copy is then deleted, for every view type, so it does not return on the next
        // load.
        tbAdapter.setSendErrorListener(new ChatListViewAdapter.SendErrorListener() {
            @Override
            public void onClick(int position) {
                ChatMessageView tbub = tblist.get(position);
                if (tbub.getViewType() == 5) {
                    tblist.remove(position);
                    sendVoice(tbub.getUserVoiceTime(), tbub.getUserVoicePath());
                } else if (tbub.getViewType() == 3) {
                    // Image rows also hold an entry in imageList and imagePosition. Removing a row
                    // shifts every later row index by one, so the index is rebuilt. With rows
                    // [img, text, img], the map {0→0, 2→1} becomes {1→0} after row 0 is removed.
                    int imageInt = imageList.indexOf(tbub.getImageLocal());
                    imageList.remove(imageInt);
                    imagePosition.remove(Integer.valueOf(position));
                    tblist.remove(position);
                    rebuildImageIndex();
                    sendImage(tbub.getImageLocal());
                } else if (tbub.getViewType() == 1) {
                    tblist.remove(position);
                    sendMessage(tbub.getContent());
                } else if (tbub.getViewType() == 7) {
                    tblist.remove(position);
                    sendVideo(tbub.getVideoPath());
                }
                ObjectBoxManager.getInstance().deleteData(tbub, ChatMessageView.class);
            }
        });
        tbAdapter.setVoiceIsReadListener(new ChatListViewAdapter.VoiceIsRead() {
            @Override
            public void voiceOnClick(int postion) {
                // unReadPosition holds positions as strings, so the clicked position is compared
                // as "" + postion. Only the first match is removed.
                for (int i=0 ;i < tbAdapter.unReadPosition.size(); i++) {
                    if (tbAdapter.unReadPosition.get(i).equals("" + postion)) {
                        tbAdapter.unReadPosition.remove(i);
                        break;
                    }
                }
            }
        });
        myList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // While a finger drags the list, the adapter's pending callbacks are cancelled,
                // GIF playback is turned off and the keyboard is hidden. When scrolling stops,
                // GIFs are turned back on and the adapter redraws once.
                switch (i) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        tbAdapter.handler.removeCallbacksAndMessages(null);
                        tbAdapter.setIsGif(false);
                        tbAdapter.isPicRefresh = true;
                        reset();
                        KeyBoardUtils.hideKeyBoard(ListViewChatActivity.this, mEditTextContent);
                        break;
                    case SCROLL_STATE_IDLE:
                        tbAdapter.handler.removeCallbacksAndMessages(null);
                        tbAdapter.setIsGif(true);
                        tbAdapter.isPicRefresh = false;
                        tbAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        // onFinished passes the recording's length in seconds and its file path to sendVoice().
        // onStart stops any voice clip that is playing, so playback and recording never overlap.
        voiceBtn.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, String filePath) {
                sendVoice(seconds, filePath);
            }
            @Override
            public void onStart() {
                tbAdapter.stopPlayVoice();
            }
        });

        // Reports the contactsNo extra as read on the server before the history loads.
        // updateUnreadMessage() does nothing when that extra is absent.
        updateUnreadMessage(current_contactsNo);
        loadRecords();
        // The listener is registered only when both the MQService instance and its MQTT service
        // exist. The connect bar starts shown when that service is not connected.
        if (MQService.instance() != null) {
            HmctMqttService mqttService = MQService.instance().getMqttService();
            if (mqttService != null){
                IMListenerManager.instance().addIMListener(this);
                showConnectView(!mqttService.isConnected());
            }
        }
        // Restores the saved draft from the first stored entity for this contact into the input
        // box.
        List<MessageEntity> entities = getObjectBoxEntity();
        if (entities.size() > 0) {
            if (entities.get(0) != null && entities.get(0).getDraft() != null) {
                mEditTextContent.setText(entities.get(0).getDraft());
            }
        }
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void loadRecords() {
        Log.v(TAG, "loadRecords");
        // isDown stays true until the PULL_TO_REFRESH_DOWN case clears it.
        isDown = true;
        if (pagelist != null) pagelist.clear();
        Map<String, String> params = new HashMap<>();
        params.put("messageNo", lastMessageNo);
        // messageNum is normally number. On the first load it is increased by the contactsNum
        // extra, which is then nulled so later pages use number alone. For example, number 20 and
        // contactsNum "5" give "25". contactsNum must be a decimal integer string, because
        // Integer.parseInt reads it.
        String num = String.valueOf(number);
        if (current_contactsNum != null) {
            num = String.valueOf(number + Integer.parseInt(current_contactsNum));
            current_contactsNum = null;
        }
        params.put("messageNum", num);
        params.put("groupId", SP_groupId);
        // A group query asks for every sender to the group id. A personal query asks for messages
        // from the contact to this user.
        if (isGroupChat) {
            params.put("senderId", "");
            params.put("receiverId", current_contactsId);
        } else {
            params.put("senderId", current_contactsId);
            params.put("receiverId", SP_userId);
        }
        IMManager.queryMessageRecord(retrofit, params, new ReqCallBack<RequestQueryMessageResult>() {
            @Override
            public void onReqSuccess(Response<RequestQueryMessageResult> result) {
                // Only HTTP 200 with a body and result "000" goes on to loadChatPages(). Every
                // other outcome ends the pull indicator through refreshComplete(0), which leaves
                // pulling enabled, and shows the server message with its code.
                if (result.code() == 200 && result.body() != null) {
                    RequestQueryMessageResult result_get =  result.body();
                    if ("000".equals(result_get.getResult())) {
                        ArrayList<BusiQueryMessageBean> recordlist = result_get.getRecordlist();
                        loadChatPages(recordlist);
                    }else {
                        refreshComplete(0);
                        Toast.makeText(ListViewChatActivity.this, result.body().getMsg()
                                        + "(" + result.body().getResult() + ")",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    refreshComplete(0);
                    Toast.makeText(ListViewChatActivity.this, result.message()
                                    + "(" + result.code() + ")",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                refreshComplete(0);
                Toast.makeText(ListViewChatActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void sendMessage(String content) {
        // A null argument means the text is taken from the input box. The resend listener passes
        // the stored text instead, so the box is not cleared in that case.
        boolean typed = content == null;
        if (content == null) {
            content = mEditTextContent.getText().toString();
        }
        if(TextUtils.isEmpty(content)){
            showToast("不能发送空消息");
            return;
        }
        // The row is added before the request starts, so it shows at once in the pending state 0.
        // sendMessageToNet() later sets it to 1 or 2.
        ChatMessageView tbub = getMessageViewByContent(content, null, null, null, 0);
        tblist.add(tbub);
        // Case SEND_OK also clears the input box, so it is used only for text taken from there.
        sendMessageHandler.sendEmptyMessage(typed ? SEND_OK : RECERIVE_OK);
        sendMessageToNet(tbub);
    }

    private void receriveMsgText(ReceiveMessageBean receiveBean) {
        // Incoming text is complete in the MQTT payload, so it is shown and stored at once. Voice,
        // image and video go through queryMessageInfo() instead.
        ChatMessageView tbub = getChatMessageViewByContent(receiveBean);
        tblist.add(tbub);
        // Case RECERIVE_OK scrolls like SEND_OK but leaves the input box untouched, because incoming
        // messages must not erase typing.
        sendMessageHandler.sendEmptyMessage(RECERIVE_OK);
        convertSaveView(tbub);
    }

    /**
     * Reports the message as read on the server, then updates this contact's summary entity,
     * creating one if none is stored. View types map to stored types as 6→"7", 2→"3", 4→"2", and
     * all others→"1". The draft is cleared and readState is set to "0" on every call.
     */
    private void convertSaveView(ChatMessageView tbub) {
        updateUnreadMessage(tbub.getMessageNo());
        List<MessageEntity> list = getObjectBoxEntity();
        MessageEntity entity = null;
        if (list.size() > 0) {
            entity = list.get(0);
        } else {
            entity = new MessageEntity();
            entity.setUserId(SP_userId);
            entity.setContactsId(current_contactsId);
            entity.setContactsName(current_contactsName);
            if (isGroupChat) {
                entity.setContactsType("1");
            } else {
                entity.setContactsType("2");
            }
        }
        entity.messageNo = tbub.getMessageNo();
        if (6 == tbub.getViewType()) {
            entity.setType("7");
            entity.setFileUrl(tbub.getVideoUrl());
        } else if (2 == tbub.getViewType()) {
            entity.setType("3");
            entity.setFileUrl(tbub.getImageUrl());
        } else if (4 == tbub.getViewType()) {
            entity.setType("2");
            entity.setFileUrl(tbub.getUserVoiceUrl());
        } else {
            entity.setType("1");
        }
        entity.setContent(tbub.getContent());
        entity.setTime(tbub.getTime());
        entity.setDraft(null);
        entity.setReadState("0");
        ObjectBoxManager.getInstance().addData(entity, MessageEntity.class);
    }

    /**
     * Builds an incoming row from the MQTT payload. Payload types map to incoming view types as
     * 2→4 (voice), 3→2 (image), 7→6 (video), and all others→0 (text). Send state 1 marks the row
     * as complete, and the sender id has the group id prefix removed.
     */
    private ChatMessageView getChatMessageViewByContent(ReceiveMessageBean receiveBean) {
        ChatMessageView tbub = new ChatMessageView();
        tbub.setContactsId(splitSenderId(receiveBean.getSenderId()));
        tbub.setContactsName(receiveBean.getSenderName());
        tbub.setContent(receiveBean.getContent());
        tbub.setTime();
        tbub.setUnread(false);
        tbub.setContactsType(current_contactsType);
        tbub.setMessageNo("" + receiveBean.getMessageNo());
        if (2 == receiveBean.getType()) {
            tbub.setViewType(4);
        } else if (3 == receiveBean.getType()) {
            tbub.setViewType(2);
        } else if (7 == receiveBean.getType()) {
            tbub.setViewType(6);
        } else {
            tbub.setViewType(0);
        }
        tbub.setSendState(1);
        tbub.setRoleNo(receiveBean.getRoleNo());
        return tbub;
    }

    @Override
    protected  void sendImage(String fileName) {
        // sendImage() calls reset() before adding the row, and so does sendVideo(); sendVoice()
        // does not.
        reset();
        ChatMessageView tbub = getMessageViewByContent(null, fileName, null, null, 0);
        tblist.add(tbub);
        imageList.add(tbub.getImageLocal());
        // Maps the new row's index to its index in imageList. For example, with 10 rows and 3
        // images after adding, it stores 9→2.
        imagePosition.put(tblist.size() -1, imageList.size() - 1);
        myList.setSelection(tblist.size());
        sendMessageHandler.sendEmptyMessage(RECERIVE_OK);
        sendMessageToNet(tbub);
    }

    private void receriveImageText(ReceiveMessageBean receiveBean) {
        // Media rows are not shown yet. queryMessageInfo() adds the row only after the server
        // returns the file URLs.
        ChatMessageView tbub = getChatMessageViewByContent(receiveBean);
        queryMessageInfo(tbub);
    }

    private void receriveVideoText(ReceiveMessageBean receiveBean) {
        ChatMessageView tbub = getChatMessageViewByContent(receiveBean);
        queryMessageInfo(tbub);
    }

    @Override
    protected void sendVoice(float seconds, String filePath) {
        ChatMessageView tbub = getMessageViewByContent(null, null, null, filePath, seconds);
        tblist.add(tbub);
        sendMessageHandler.sendEmptyMessage(RECERIVE_OK);
        sendMessageToNet(tbub);
    }

    @Override
    protected void sendVideo(String fileName) {
        reset();
        ChatMessageView tbub = getMessageViewByContent(null, null, fileName, null, 0);
        tblist.add(tbub);
        myList.setSelection(tblist.size());
        sendMessageHandler.sendEmptyMessage(RECERIVE_OK);
        sendMessageToNet(tbub);
    }

    private void receriveVoiceText(ReceiveMessageBean receiveBean) {
        ChatMessageView tbub = getChatMessageViewByContent(receiveBean);
        queryMessageInfo(tbub);
    }

    /**
     * Fetches the full record for one message number. The row is appended only when a record comes
     * back with the same number, so a different record is ignored and the row never appears.
     */
    private void queryMessageInfo(final ChatMessageView tbub) {
        Log.i("appdemo", "ListViewChatActivity queryMessageInfo");
        Map<String, String> params = new HashMap<>();
        params.put("messageNo", tbub.getMessageNo());
        IMManager.receiveMessage(retrofit, params, new ReqCallBack<RequestReceiveMessageResult>() {
            @Override
            public void onReqSuccess(Response<RequestReceiveMessageResult> result) {
                if (result.code() == 200 && result.body() != null) {
                    RequestReceiveMessageResult result_get =  result.body();
                    if ("000".equals(result_get.getResult())) {
                        BusiQueryMessageBean receiveBean = result_get.getMessageRecord();
                        if (receiveBean != null && tbub.getMessageNo().equals("" + receiveBean.getMessageNo())) {
                            int type = receiveBean.getType();
                            Log.d("appdemo", "ListViewChatActivity queryMessageInfo onReqSuccess type:" + type);
                            if (2 == type) {
                                // Duration in milliseconds becomes seconds rounded half-up to one
                                // decimal, so 2345 gives 2.3 and 2350 gives 2.4. Dividing by 1000
                                // always ends in a finite decimal, so BigDecimal.divide without a
                                // scale cannot throw here.
                                BigDecimal big_duration = new BigDecimal(receiveBean.getDuration());
                                float voiceTime = big_duration.divide(new BigDecimal(1000)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                tbub.setUserVoiceTime(voiceTime);
                                tbub.setUserVoiceUrl(SP_baseUrl + receiveBean.getFileUrl());
                            } else if (3 == type) {
                                tbub.setImageIconUrl(SP_baseUrl + receiveBean.getThumbnailUrl());
                                tbub.setImageUrl(SP_baseUrl + receiveBean.getFileUrl());
                                imageList.add(SP_baseUrl + receiveBean.getFileUrl());
                                // tblist.size() is read before the row is added, so it equals the
                                // index the row gets. With 10 rows, the key is 10.
                                imagePosition.put(tblist.size(), imageList.size() - 1);
                            } else if (7 == type) {
                                tbub.setVideoUrl(SP_baseUrl + receiveBean.getFileUrl());
                                tbub.setVideoIconUrl(SP_baseUrl + receiveBean.getThumbnailUrl());
                            }
                            tblist.add(tbub);
                            sendMessageHandler.sendEmptyMessage(RECERIVE_OK);
                            Log.d("appdemo", "ListViewChatActivity queryMessageInfo okhttp");
                            convertSaveView(tbub);
                        }
                    } else {
                        Toast.makeText(ListViewChatActivity.this, result.body().getMsg()
                                        + "(" + result.body().getResult() + ")",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ListViewChatActivity.this, result.message()
                                    + "(" + result.code() + ")",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(ListViewChatActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initContacts() {
        Intent intent = getIntent();
        current_contactsId = intent.getStringExtra("contactsId");
        current_contactsName = intent.getStringExtra("contactsName");
        current_contactsType = intent.getStringExtra("contactsType");
        current_contactsNo = intent.getStringExtra("contactsNo");
        current_contactsNum = intent.getStringExtra("contactsNum");
        String bottom = intent.getStringExtra("bottomView");
        // isGroupChat is set before the title, the retrofit and the bottom panel, and init() reads
        // it right after this method returns.
        isGroupChat = type_group.equals(current_contactsType);
        LogUtils.d("%s %s isGroupChat %b", current_contactsId, current_contactsName, isGroupChat);
        if (current_contactsName != null && current_contactsName.length() >0) {
            setTitle(current_contactsName);
        } else {
            setTitle("联系人");
        }
        // SP_baseUrl, built below from the same host and port, is put in front of the relative
        // file and thumbnail URLs the server returns.
        retrofit = IMManager.getRetrofitHeader(SPSettingUtils.getVFSUrl(this), SPSettingUtils.getVFSPort(this), 4);
        // Clears any send mappings and received numbers left from an earlier init.
        cleanCollection();
        SP_userId = SPUtils.getUserId(this);
        SP_groupId = SPUtils.getCompanyId(this);
        SP_baseUrl = "http://" + SPSettingUtils.getVFSUrl(this) + ":" + SPSettingUtils.getVFSPort(this);
        SP_userRole = SPUtils.getUserAuthNo(this);

        // 2 = gallery, 1 = camera
        int[] ints;
        // The bottomView extra "GALLERY" shows only the gallery button. Any other value, including
        // none, shows both gallery and camera.
        if ("GALLERY".equals(bottom)) {
            ints = new int[]{2};
        } else {
            ints = new int[]{2, 1};
        }
        tbbv.showBottomView(ints);
        tbbv.setOnHeadIconClickListener(new ChatBottomView.OnHeadIconClickListener() {
            @Override
            public void onClick(int from) {
                Log.d("appdemo", "===>OnHeadIconClickListener onClick from:" + from);
                switch (from) {
                    case 1:
                        showCaptureDialog();
                        break;
                    case 2:
                        // Opens the media picker for one item of any image or video type, with the
                        // given GIF filter. The result returns with request code 26, which the
                        // switch in onActivityResult does not handle.
                        Matisse.from(ListViewChatActivity.this)
                                .choose(MimeType.ofMIX(), false)
                                .theme(R.style.Matisse_Zhihu)
                                .addFilter(new IMGifSizeFilter(320, 320, 5242880))
                                .countable(false)
                                .maxSelectable(1)
                                .originalEnable(false)
                                .maxOriginalSize(10)
                                .showSingleMediaType(false)
                                .imageEngine(new PicassoEngine())
                                .forResult(26);
                        break;
                }
            }
        });
    }

    /**
     * Tells the server that messages up to unreadMsgNo with this talker have been read. type is
     * "1" for a group and "0" otherwise. On result "000", the local entities are updated too.
     */
    private void updateUnreadMessage(String unreadMsgNo) {
        if (current_contactsNo == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("receiverId", SP_userId);
        params.put("talkerId", current_contactsId);
        params.put("groupId", SP_groupId);
        params.put("messageNo", unreadMsgNo);
        if(isGroupChat){
            params.put("type", "1");
        } else {
            params.put("type", "0");
        }
        IMManager.updateReadMessageNo(retrofit, params, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> result) {
                if(result.code() == 200 && result.body() != null){
                    RequestResult result_get =  result.body();
                    Logger.i("appdemo", "ListViewActivity updateReadMessageNo onReqSuccess result:" + result_get);
                    if("000".equals(result_get.getResult())){
                        updateLocalUnread();
                    }
                }else{
                    Logger.i("appdemo", "ListViewActivity onReqSuccess updateReadMessageNo Exception"
                            + result.code() + result.message());
                    Toast.makeText(ListViewChatActivity.this, result.message()
                            + "(" + result.code() + ")",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Logger.i("appdemo", "ListViewActivity onReqFailed updateUnreadMessage Exception"
                        + errorMsg);
                Toast.makeText(ListViewChatActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Finds this contact's entities still marked readState "1" and writes them back as "0" in one
     * batch. "0" is the same value that convertSaveView() and sendSuccess() store.
     */
    private void updateLocalUnread() {
        Map<Property, Object> map = new HashMap<>();
        map.put(MessageEntity_.userId, SP_userId);
        map.put(MessageEntity_.contactsId, current_contactsId);
        map.put(MessageEntity_.readState, "1");
        List<MessageEntity> list = ObjectBoxManager.getInstance().getListEqualCacheData(MessageEntity.class, map);
        if (list.size() > 0) {
            for (MessageEntity msgEntity : list) {
                msgEntity.setReadState("0");
            }
            ObjectBoxManager.getInstance().addDatas(list, MessageEntity.class);
        }
    }

    /**
     * A full page (at least number records) sets page to 1. refreshComplete(2) then keeps pulling
     * enabled, while a short or empty page gives refreshComplete(1), which turns pulling off. For
     * example, with number 20, 20 records keep paging and 7 records end it.
     */
    private void loadChatPages(ArrayList<BusiQueryMessageBean> recordlist) {
        Log.v(TAG, "loadChatPages");
        convertMessage(recordlist);
        page = 0;
        if (recordlist != null && recordlist.size() > 0) {
            // The first record's number becomes the cursor for the next older page. An empty page
            // leaves the cursor unchanged.
            lastMessageNo = "" + recordlist.get(0).getMessageNo();
            if (recordlist.size() >= number) page = 1;
        }
        try {
            // Failed local rows are merged in with the first loaded page only, and pagelist is
            // sorted by ChatMessageView's natural order. Any error here is only logged, so the
            // server page still shows.
            List<ChatMessageView> failList = failedMerged ? new ArrayList<ChatMessageView>() : getFailedMsg();
            failedMerged = true;
            if (failList.size() > 0) {
                pagelist.addAll(failList);
                Collections.sort(pagelist);
            }
        } catch (Exception e) { LogUtils.e("merge failed msg " + e.getMessage());}
        // position counts the rows being prepended. Handler case PULL_TO_REFRESH_DOWN selects position - 1 so the
        // list stays at the join between the older page and the rows already shown. position is at
        // least 1 whenever PULL_TO_REFRESH_DOWN is sent.
        position = pagelist.size();
        if (pagelist.size() != 0) {
            // Older rows go in front of those already shown: pagelist followed by tblist becomes
            // the new tblist. The image index is then rebuilt over the whole list, preferring a
            // local file path to the server URL.
            pagelist.addAll(tblist);
            tblist.clear();
            tblist.addAll(pagelist);
            if (imageList != null) imageList.clear();
            if (imagePosition != null) imagePosition.clear();
            int i = 0 , j = 0;
            for (ChatMessageView cmb : tblist) {
                if(cmb.getViewType() == 2 || cmb.getViewType() == 3){
                    String url = "";
                    if (cmb.getImageLocal() != null) {
                        url = cmb.getImageLocal();
                    } else {
                        url = cmb.getImageUrl();
                    }
                    imageList.add(url);
                    imagePosition.put(i, j);
                    j++;
                }
                i++;
            }
            tbAdapter.setImageList(imageList);
            tbAdapter.setImagePosition(imagePosition);
            sendMessageHandler.sendEmptyMessage(PULL_TO_REFRESH_DOWN);
        }
        refreshComplete(page + 1);
    }

    /**
     * Converts each server record into a row appended to pagelist. Outgoing rows get odd view
     * types (1, 3, 5, 7) and incoming rows get even ones (0, 2, 4, 6). Records from this user get
     * no contact name or id.
     */
    private void convertMessage(ArrayList<BusiQueryMessageBean> recordlist) {
        Log.v(TAG, "convertMessage");
        if (recordlist != null && recordlist.size() > 0) {
            for (BusiQueryMessageBean r : recordlist) {
                ChatMessageView msg = new ChatMessageView();
                String fileUrl = r.getFileUrl();
                Log.v(TAG, "convertMessage id=" + r.getSenderId() + " type=" + r.getType() + ", fileUrl:" + fileUrl);
                boolean isVideo = false;
                if(TextUtils.isEmpty(SP_userId)){
                    SP_userId = SPUtils.getUserId(this);
                }
                // Server sender ids can carry the company id as a prefix. If the stored user id is
                // shorter, the prefix is added so the equality test below can match. For example,
                // company "G1" and user "7" become "G17" when a sender id is longer than "7".
                if(!TextUtils.isEmpty(SP_userId) && !TextUtils.isEmpty(r.getSenderId())){
                    if(SP_userId.length() < r.getSenderId().length()){
                        SP_userId = SPUtils.getCompanyId(this) + SP_userId;
                    }
                }
                boolean isOwn = false;
                if (SP_userId.equals(r.getSenderId())) {
                    isOwn = true;
                } else {
                    msg.setContactsName(r.getSenderName());
                    msg.setContactsId(splitSenderId(r.getSenderId()));
                }
                // The file extension alone decides whether a record is video. The voice test (type
                // 2) is checked before it, and the image test (type 3) after it.
                if (!TextUtils.isEmpty(fileUrl)) {
                    String ext = fileUrl.substring(fileUrl.lastIndexOf(".") + 1);
                    isVideo = Utils.isVideo(ext);
                }
                Log.v(TAG, "convertMessage isVideo=" + isVideo);
                if (2 == r.getType()) {
                    msg.setUserVoiceUrl(SP_baseUrl + r.getFileUrl());
                    BigDecimal big_duration = new BigDecimal(r.getDuration());
                    float voiceTime = big_duration.divide(new BigDecimal(1000)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    msg.setUserVoiceTime(voiceTime);
                    if (isOwn) {
                        msg.setViewType(5);
                    } else {
                        msg.setViewType(4);
                    }
                } else if (isVideo) {
                    msg.setVideoUrl(SP_baseUrl + r.getFileUrl());
                    msg.setVideoIconUrl(SP_baseUrl + r.getThumbnailUrl());
                    if (isOwn) {
                        msg.setViewType(7);
                    } else {
                        msg.setViewType(6);
                    }
                } else if (3 == r.getType()) {
                    msg.setImageUrl(SP_baseUrl + r.getFileUrl());
                    msg.setImageIconUrl(SP_baseUrl + r.getThumbnailUrl());
                    if (isOwn) {
                        msg.setViewType(3);
                    } else {
                        msg.setViewType(2);
                    }
                } else {
                    if (isOwn) {
                        msg.setViewType(1);
                    } else {
                        msg.setViewType(0);
                    }
                }
                // Own rows use this user's role, and others use the sender's role from the record.
                if (isOwn) {
                    msg.setRoleNo(SP_userRole);
                } else {
                    msg.setRoleNo(r.getSenderRole());
                }
                msg.setContent(r.getContent());
                msg.setTime(String.valueOf(r.getCreateTime()));
                msg.setContactsType(current_contactsType);
                msg.setMessageNo("" + r.getMessageNo());
                msg.setUnread(false);
                msg.setSendState(1);
                pagelist.add(msg);
            }
        }
    }

    /**
     * Stops the pull indicator. Only an argument of 1 turns off further pulling; 0 (errors) and 2
     * (a full page) leave it on.
     */
    private void refreshComplete(int error) {
        pullList.onRefreshComplete();
        if (error == 1) pullList.setPullRefreshEnabled(false);
    }

    /**
     * Builds a pending outgoing row from whichever argument is non-null. Later checks overwrite
     * the view type, so the order is text 1, image 3, voice 5, video 7. Each caller in this class
     * passes exactly one of them.
     */
    private ChatMessageView getMessageViewByContent(String content, String fileName, String videoFile, String voiceFile, float voiceTime) {
        ChatMessageView tbub = new ChatMessageView();
        tbub.setSendState(0);
        tbub.setTime();
        tbub.setContent(content);
        tbub.setUnread(false);
        tbub.setContactsType(current_contactsType);
        tbub.setContactsName(current_contactsName);
        tbub.setContactsId(current_contactsId);
        if (content != null) tbub.setViewType(1);
        if (fileName != null) {
            tbub.setViewType(3);
            tbub.setImageLocal(fileName);
        }
        if (voiceFile != null) {
            tbub.setViewType(5);
            tbub.setUserVoicePath(voiceFile);
            tbub.setUserVoiceTime(voiceTime);
        }
        if (videoFile != null) {
            tbub.setViewType(7);
            tbub.setVideoPath(videoFile);
        }
        tbub.setRoleNo(SP_userRole);
        return tbub;
    }

    /**
     * Marks the row as sent and redraws it, then writes the server's record (number, type,
     * content, file URL, time) into this contact's summary entity. In group chats the entity also
     * records this user as the sender. The entity is updated even when tbub is null, and the
     * broadcast goes out last.
     */
    private void sendSuccess(BusiQueryMessageBean responseBean, ChatMessageView tbub) {
        if (tbub != null) {
            tbub.setSendState(1);
            tbAdapter.notifyDataSetChanged();
        }

        List<MessageEntity> list = getObjectBoxEntity();
        MessageEntity entity = null;
        if (list.size() > 0) {
            entity = list.get(0);
        } else {
            entity = new MessageEntity();
            entity.setUserId(SP_userId);
            entity.setContactsId(current_contactsId);
            entity.setContactsName(current_contactsName);
            if (isGroupChat) {
                entity.setContactsType("1");
            } else {
                entity.setContactsType("2");
            }
        }
        if (isGroupChat) {
            entity.setSenderId(SP_userId);
            entity.setSenderName(SPUtils.getUserName(mContext));
            LogUtils.d("add self sender info %s %s", entity.getSenderId(), entity.getSenderName());
        }
        entity.messageNo = "" + responseBean.getMessageNo();
        entity.setType("" + responseBean.getType());
        entity.setContent(responseBean.getContent());
        entity.setFileUrl(responseBean.getFileUrl());
        entity.setTime("" + responseBean.getCreateTime());
        entity.setDraft(null);
        entity.setReadState("0");
        ObjectBoxManager.getInstance().addData(entity, MessageEntity.class);
        sendMessageNotify();
    }

    /**
     * State 2 marks the row as failed, which gives it the resend action in init(). The row is
     * stored in the ChatMessageView box, where getFailedMsg() finds it when the screen opens
     * again. A null row, such as one whose mapping was cleared, changes nothing.
     */
    private void sendFail(ChatMessageView tbub) {
        if (tbub != null) {
            tbub.setSendState(2);
            tbAdapter.notifyDataSetChanged();
            ObjectBoxManager.getInstance().addData(tbub, ChatMessageView.class);
            sendMessageNotify();
        }
    }

    private void sendMessageNotify() {
        Logger.d(TAG, "sendMessageNotify...");
        VoipMessageNewFragment.sendSendMessageBroadcast(mContext);
    }

    private RequestBody toRequestBodyOfText(String text) {
        // Wraps a string as a plain-text multipart part in UTF-8, used for every form field of a
        // media upload.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), text);
        return requestBody;
    }

    /**
     * Returns the row linked to a callback and removes the link. A second lookup, or one made
     * after cleanCollection(), returns null.
     */
    private ChatMessageView getSendMapInteger(ReqCallBack<RequestSendMessageResult> key) {
        ChatMessageView value = sendMessageMap.get(key);
        if (value != null){
            sendMessageMap.remove(key);
        }
        return value;
    }

    private void sendMessageToNet(ChatMessageView tbub) {
        // The MQTT topic of the conversation is the root topic followed by the contact id.
        String topicId = Constant.getRootTopic() + current_contactsId;
        String senderId = SP_userId;
        String senderName = SPUtils.getUserName(this);
        String roleNo = SPUtils.getUserAuthNo(this);
        Map<String, RequestBody> multiBody = null;
        Map<String, String> params = null;
        // Image, voice and video are sent as multipart with an empty content field. Text is sent
        // as plain parameters with duration "0".
        if (3 == tbub.getViewType()) {
            multiBody = new HashMap<>();
            multiBody.put("topicId", toRequestBodyOfText(topicId));
            multiBody.put("senderId", toRequestBodyOfText(senderId));
            multiBody.put("senderName", toRequestBodyOfText(senderName));
            multiBody.put("roleNo", toRequestBodyOfText(roleNo));
            multiBody.put("content", toRequestBodyOfText(""));
            multiBody.put("duration", toRequestBodyOfText("0"));
            File file = new File(tbub.getImageLocal());
            RequestBody fileBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The map key becomes the part name, so the embedded quote and filename make the part
            // header carry the file name as well. For example, photo.jpg gives name="files";
            // filename="photo.jpg".
            String key = "files\";filename=\"" + file.getName();
            multiBody.put(key, fileBody);
        } else if (5 == tbub.getViewType()) {
            multiBody = new HashMap<>();
            multiBody.put("topicId", toRequestBodyOfText(topicId));
            multiBody.put("senderId", toRequestBodyOfText(senderId));
            multiBody.put("senderName", toRequestBodyOfText(senderName));
            multiBody.put("roleNo", toRequestBodyOfText(roleNo));
            multiBody.put("content", toRequestBodyOfText(""));
            // Voice duration goes as milliseconds in float text, so 3.5 seconds is sent as
            // "3500.0". Video parts carry no duration field.
            multiBody.put("duration", toRequestBodyOfText("" + tbub.getUserVoiceTime() * 1000));
            File file = new File(tbub.getUserVoicePath());
            RequestBody fileBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), file);
            String key = "files\";filename=\"" + file.getName();
            multiBody.put(key, fileBody);
        } else if (7 == tbub.getViewType()) {
            multiBody = new HashMap<>();
            multiBody.put("topicId", toRequestBodyOfText(topicId));
            multiBody.put("senderId", toRequestBodyOfText(senderId));
            multiBody.put("senderName", toRequestBodyOfText(senderName));
            multiBody.put("roleNo", toRequestBodyOfText(roleNo));
            multiBody.put("content", toRequestBodyOfText(""));
            File file = new File(tbub.getVideoPath());
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            String key = "files\";filename=\"" + file.getName();
            Log.d("appdemo", "sendMessageToNet TO_USER_VIDEO key:" + key);
            multiBody.put(key, fileBody);
        } else {
            params = new HashMap<>();
            params.put("topicId", topicId);
            params.put("senderId", senderId);
            params.put("senderName", senderName);
            params.put("roleNo", roleNo);
            params.put("content", tbub.getContent());
            params.put("duration", "0");
        }

        ReqCallBack<RequestSendMessageResult> reqCallBack = new ReqCallBack<RequestSendMessageResult>() {
            @Override
            public void onReqSuccess(Response<RequestSendMessageResult> result) {
                Log.d("appdemo", "sendMessageToNet onReqSuccess code:" + result.code());
                // The callback finds its own row by passing itself as the key. The entry is
                // removed before the result is checked, so it is never handled twice.
                ChatMessageView key = getSendMapInteger(this);
                if(result.code() == 200 && result.body() != null){
                    RequestSendMessageResult result_get =  result.body();
                    if("000".equals(result_get.getResult())){
                        sendSuccess(result_get.getRecord(), key);
                    }else{
                        sendFail(key);
                        Toast.makeText(ListViewChatActivity.this, result.body().getMsg()
                                        + "(" + result.body().getResult() + ")",
                                Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sendFail(key);
                    Toast.makeText(ListViewChatActivity.this, result.message()
                                    + "(" + result.code() + ")",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.d("appdemo", "sendMessageToNet onReqFailed s:" + errorMsg);
                ChatMessageView key = getSendMapInteger(this);
                sendFail(key);
                Toast.makeText(ListViewChatActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        };
        IMManager.sendMessage(retrofit, params, multiBody, reqCallBack);
        // The mapping is stored after the request is started. The callback reads it back with
        // getSendMapInteger(this).
        sendMessageMap.put(reqCallBack, tbub);
    }

    @Override
    public void addUnreadMsg(String topic) {

    }

    /**
     * Decodes the JSON payload with Gson and decides whether the message belongs to this
     * conversation. A group message counts only when it arrives on that group's topic. Messages
     * that count are shown once per message number. Any other message raises the reminder instead
     * of joining the list.
     */
    @Override
    public void messageArrived(String topic, String message, int qos) {
        Log.d("appdemo", "ListViewChatActivity messageArrived okhttp  message:" + message);
        if (!TextUtils.isEmpty(message)) {
            Gson gson = new Gson();
            ReceiveMessageBean bean = gson.fromJson(message, ReceiveMessageBean.class);
            // This user's own messages are dropped, since the send path has already added them to
            // tblist.
            if(SP_userId.equals(bean.getSenderId())) return;
            boolean isCurrentTopic = false;
            if (isGroupChat) {
                String currentTopic = Constant.getRootTopic() + current_contactsId;
                if(topic.equals(currentTopic) && !SP_userId.equals(bean.getSenderId())){
                    isCurrentTopic = true;
                }
            } else {
                String currentTopic = Constant.getPersonalTopic();
                // In a personal chat, a message counts only when it arrives on the personal topic
                // from the current contact. Anything else raises the reminder through case RECEIVE_MESSAGE.
                if(topic.equals(currentTopic) && current_contactsId.equals(bean.getSenderId())){
                    isCurrentTopic = true;
                }
            }
            if (isCurrentTopic) {
                // Duplicate deliveries are recognised by message number and ignored before any row
                // is built.
                if (receiveMessageList.contains("" + bean.getMessageNo())) return;
                receiveMessageList.add("" + bean.getMessageNo());
                if (2 == bean.getType()) {
                    receriveVoiceText(bean);
                } else if (3 == bean.getType()) {
                    receriveImageText(bean);
                } else if (7 == bean.getType()) {
                    receriveVideoText(bean);
                } else {
                    Log.d("appdemo", "ListViewChatActivity receriveMsgText okhttp  message");
                    receriveMsgText(bean);
                }
            } else {
                sendMessageHandler.sendEmptyMessage(RECEIVE_MESSAGE);
            }
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Connection changes are posted to the handler, so showConnectView() runs on the handler's
        // thread rather than the MQTT callback's thread.
        sendMessageHandler.sendEmptyMessage(CONTENT_LOST_MESSAGE);
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        sendMessageHandler.sendEmptyMessage(CONTENT_COMPLETE_MESSAGE);
    }

    /**
     * Empties both per-screen collections. It runs in initContacts() and in onDestroy().
     */
    private void cleanCollection() {
        sendMessageMap.clear();
        receiveMessageList.clear();
    }

    /**
     * Recomputes imageList and the row→image map from tblist, in list order, after rows have been
     * removed. Rows of type 2 or 3 count as images, and the local path is used when present. For
     * example, [text, img, img] gives {1→0, 2→1}.
     */
    private void rebuildImageIndex() {
        imageList.clear();
        imagePosition.clear();
        int i = 0, j = 0;
        for (ChatMessageView cmb : tblist) {
            if (cmb.getViewType() == 2 || cmb.getViewType() == 3) {
                imageList.add(cmb.getImageLocal() != null ? cmb.getImageLocal() : cmb.getImageUrl());
                imagePosition.put(i, j);
                j++;
            }
            i++;
        }
    }

    /**
     * Looks up the stored summary entities for this user and contact. On an exception, the error
     * is logged and the empty list built above is returned.
     */
    private List<MessageEntity> getObjectBoxEntity() {
        List<MessageEntity> entities = new ArrayList<>();
        try {
            Map<Property, Object> map = new HashMap<>();
            map.put(MessageEntity_.userId, SP_userId);
            map.put(MessageEntity_.contactsId, current_contactsId);
            entities = ObjectBoxManager.getInstance().getListEqualCacheData(MessageEntity.class, map);
        } catch (Exception ex) {
            Logger.d(TAG, "getObjectBoxEntity ex:" + ex);
        }
        return entities;
    }

    /**
     * Loads failed outgoing rows for the current contact. The filter is contactsId alone, not the
     * user id. On an exception, the error is logged and an empty list is returned.
     */
    private List<ChatMessageView> getFailedMsg() {
        List<ChatMessageView> entities = new ArrayList<>();
        try {
            Map<Property, Object> map = new HashMap<>();
            map.put(ChatMessageView_.contactsId, current_contactsId);
            entities = ObjectBoxManager.getInstance().getListEqualCacheData(ChatMessageView.class, map);
        } catch (Exception ex) {
            Logger.d(TAG, "getFailedMsg ex:" + ex);
        }
        LogUtils.d("failed msgs %d", entities.size());
        return entities;
    }

    /**
     * Removes everything up to and including the first occurrence of the group id. For example,
     * group "G1" and sender "G1007" give "007", and an id without it is returned unchanged. An
     * empty or null id gives "". split treats SP_groupId as a regular expression, and a limit of 2
     * keeps the rest whole.
     */
    private String splitSenderId(String senderId) {
        String id = "";
        if (TextUtils.isEmpty(senderId)){
            return id;
        }
        id = senderId;
        if (senderId.contains(SP_groupId)) {
            String[] sourceIds = senderId.split(SP_groupId, 2);
            id = sourceIds[1];
        }
        return id;
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive. Messages
     * that arrive after it has been collected are dropped.
     */
    static class SendMessageHandler extends Handler{
        WeakReference<ListViewChatActivity> mActivity;

        SendMessageHandler(ListViewChatActivity activity){
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ListViewChatActivity theActivity = mActivity.get();
            if(theActivity != null){
                switch (msg.what){
                    case REFRESH:
                        theActivity.tbAdapter.isPicRefresh = true;
                        theActivity.tbAdapter.notifyDataSetChanged();
                        // REFRESH and RECERIVE_OK select the last row, so the newest message is in
                        // view.
                        theActivity.myList.setSelection(theActivity.tblist.size() - 1);
                        break;
                    case RECEIVE_MESSAGE:
                        theActivity.showReminderView(true);
                        break;
                    case PULL_TO_REFRESH_DOWN:
                        theActivity.tbAdapter.notifyDataSetChanged();
                        theActivity.myList.setSelection(theActivity.position - 1);
                        theActivity.isDown = false;
                        break;
                    case SEND_OK:
                        theActivity.mEditTextContent.setText("");
                        theActivity.tbAdapter.isPicRefresh = true;
                        theActivity.tbAdapter.notifyDataSetChanged();
                        theActivity.myList.setSelection(theActivity.tblist.size());
                        break;
                    case RECERIVE_OK:
                        theActivity.tbAdapter.isPicRefresh = true;
                        theActivity.tbAdapter.notifyDataSetChanged();
                        theActivity.myList.setSelection(theActivity.tblist.size() - 1);
                        break;
                    case CONTENT_LOST_MESSAGE:
                        theActivity.showConnectView(true);
                        break;
                    case CONTENT_COMPLETE_MESSAGE:
                        theActivity.showConnectView(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Offers photo (item 0) or video (item 1) capture. Both start the camera with request code 24,
     * which onActivityResult handles using the path stored in mMediaStoreCompat. Cancel just
     * closes the dialog.
     */
    public void showCaptureDialog(){
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(mContext);
        builder.setItems(new String[]{
                        mContext.getString(R.string.dialog_take_photo),
                        mContext.getString(R.string.dialog_take_video)
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean video = (which == 1);
                        if(mMediaStoreCompat != null){
                            mMediaStoreCompat.dispatchCaptureIntent(mContext, 24, video);
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
