package com.bradalor.hailianphone.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.BusiQueryMessageBean;
import com.bradalor.hailianphone.net.IMManager;
import com.bradalor.hailianphone.net.RequestSendMessageResult;
import com.bradalor.hailianphone.objectbox.MessageEntity;
import com.bradalor.hailianphone.objectbox.MessageEntity_;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;

import hiretrofit2.Response;
import hiretrofit2.Retrofit;

import hisense.phone.net.ReqCallBack;

import io.objectbox.Property;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 普通会话
 */
public class IMChatActivity extends IMBaseActivity
{
    private SendMessageHandler sendMessageHandler;
    public ChatListViewAdapter tbAdapter;
    public ListView myList;
    private String current_contactsId;
    private String current_contactsName;
    private String current_contactsType;
    private String SP_userId;
    private String SP_groupId;

    private Retrofit retrofit;
    /**
     * Each pending request's callback is mapped to the bubble it reports on. The entry is taken
     * out on first use by getSendMapInteger, and cleanCollection empties the map in initContacts
     * and onDestroy.
     */
    private Map<ReqCallBack<RequestSendMessageResult>, ChatMessageView> sendMessageMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        tblist.clear();
        // Drops queued handler messages so none touch the list or input box after destroy.
        sendMessageHandler.removeCallbacksAndMessages(null);
        // Late network callbacks then find no bubble and leave views alone.
        cleanCollection();

        // An empty input is stored as null, which clears any saved draft.
        String draft = mEditTextContent.getText().toString();
        if (null == draft || draft.isEmpty())
        {
            draft = null;
        }
        // The conversation record for this user and contact holds the draft; a contact with no
        // stored conversation has none, and the draft is dropped.
        List<MessageEntity> messageEntityList = getObjectBoxEntity();
        MessageEntity messageEntity = messageEntityList.isEmpty() ? null : messageEntityList.get(0);
        if (null != messageEntity)
        {
            messageEntity.setDraft(draft);
            ObjectBoxManager.getInstance().addData(messageEntity,MessageEntity.class);
        }

        super.onDestroy();
    }

    @Override
    protected void findView()
    {
        super.findView();
        // Pull-to-refresh is turned off, and rows have no visible divider.
        myList = pullList.getRefreshableView();
        myList.setDivider(getResources().getDrawable(R.color.white));
        myList.setDividerHeight(0);
        pullList.setPullRefreshEnabled(false);
    }

    @Override
    protected void init()
    {
        initContacts();
        sendMessageHandler = new SendMessageHandler(this);

        tbAdapter = new ChatListViewAdapter(IMChatActivity.this);
        tbAdapter.setUserList(tblist);
        myList.setAdapter(tbAdapter);
        tbAdapter.isPicRefresh = true;
        tbAdapter.notifyDataSetChanged();

        // Retry removes the failed bubble and sends the same payload again, which appends a new
        // bubble at the end of the list. For an image, its imageList and imagePosition entries are
        // dropped first so sendImage can re-add them with fresh indices.
        tbAdapter.setSendErrorListener(new ChatListViewAdapter.SendErrorListener()
        {
            @Override
            public void onClick(int position)
            {
                ChatMessageView tbUb = tblist.get(position);
                if (tbUb.getViewType() == 5)
                {
                    tblist.remove(position);
                    sendVoice(tbUb.getUserVoiceTime(), tbUb.getUserVoicePath());
                }
                else if (tbUb.getViewType() == 3)
                {
                    int index = imageList.indexOf(tbUb.getImageLocal());
                    imageList.remove(index);
                    imagePosition.remove(Integer.valueOf(position));
                    Map<Integer, Integer> shifted = new HashMap<>();
                    for (Map.Entry<Integer, Integer> entry : imagePosition.entrySet())
                    {
                        int row = entry.getKey();
                        int image = entry.getValue();
                        shifted.put(row > position ? row - 1 : row, image > index ? image - 1 : image);
                    }
                    imagePosition.clear();
                    imagePosition.putAll(shifted);
                    tblist.remove(position);
                    sendImage(tbUb.getImageLocal());
                }
                else if (tbUb.getViewType() == 1)
                {
                    tblist.remove(position);
                    ChatMessageView retried = getMessageViewByContent(tbUb.getContent(), null, null, null, 0);
                    tblist.add(retried);
                    sendMessageHandler.sendEmptyMessage(RECERIVE_OK);
                    sendMessageToNet(retried);
                }
            }
        });

        tbAdapter.setVoiceIsReadListener(new ChatListViewAdapter.VoiceIsRead()
        {

            @Override
            public void voiceOnClick(int voicePos)
            {
                // unReadPosition holds positions as strings, e.g. position 4 is "4". Only the
                // first match is removed.
                for (int i = 0; i < tbAdapter.unReadPosition.size(); i++)
                {
                    if (tbAdapter.unReadPosition.get(i).equals(voicePos + ""))
                    {
                        tbAdapter.unReadPosition.remove(i);
                        break;
                    }
                }
            }
        });

        myList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // 0 is SCROLL_STATE_IDLE and 1 is SCROLL_STATE_TOUCH_SCROLL. Fling (2) changes
                // nothing. At rest GIFs resume and the list redraws. When a finger drag starts,
                // animations stop, the input panel resets and the keyboard hides.
                switch (scrollState)
                {
                    case 0:
                        tbAdapter.handler.removeCallbacksAndMessages(null);
                        tbAdapter.setIsGif(true);
                        tbAdapter.isPicRefresh = false;
                        tbAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        tbAdapter.handler.removeCallbacksAndMessages(null);
                        tbAdapter.setIsGif(false);
                        tbAdapter.isPicRefresh = true;
                        reset();
                        KeyBoardUtils.hideKeyBoard(IMChatActivity.this, mEditTextContent);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }

        });

        // Starting a recording stops any voice being played. A finished clip is sent with its
        // length in seconds.
        voiceBtn.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener()
        {
            @Override
            public void onFinished(float seconds, String filePath)
            {
                sendVoice(seconds, filePath);
            }

            @Override
            public void onStart()
            {
                tbAdapter.stopPlayVoice();
            }
        });

        // The draft is restored after the base init, once the input box is set up.
        super.init();
        List<MessageEntity> messageEntityList = getObjectBoxEntity();
        if (!messageEntityList.isEmpty() && null != messageEntityList.get(0) && null != messageEntityList.get(0).getDraft())
        {
            mEditTextContent.setText(messageEntityList.get(0).getDraft());
        }
    }

    @Override
    protected void loadRecords()
    {
    }

    @Override
    protected void sendMessage(String message)
    {
        // A null argument means the text is taken from the input box.
        if (null == message)
        {
            message = mEditTextContent.getText().toString();
        }
        ChatMessageView chatMessageView = getMessageViewByContent(message, null, null, null, 0);
        tblist.add(chatMessageView);
        // Queued after the bubble is appended, so the scroll targets the new last row.
        sendMessageHandler.sendEmptyMessage(SEND_OK);
        sendMessageToNet(chatMessageView);
    }

    @Override
    protected void sendImage(String imageUrl)
    {
        ChatMessageView chatMessageView = getMessageViewByContent(null, imageUrl, null, null, 0);
        tblist.add(chatMessageView);
        imageList.add(chatMessageView.getImageLocal());
        // Maps the new list row to its index in imageList. For example, the tenth row holding the
        // third image stores 9 -> 2.
        imagePosition.put(tblist.size() - 1, imageList.size() - 1);

        sendMessageHandler.sendEmptyMessage(RECERIVE_OK);
        sendMessageToNet(chatMessageView);
    }

    @Override
    protected void sendVoice(float voiceTime, String voicePath)
    {
        ChatMessageView chatMessageView = getMessageViewByContent(null, null, null, voicePath, voiceTime);
        tblist.add(chatMessageView);
        sendMessageHandler.sendEmptyMessage(RECERIVE_OK);
        sendMessageToNet(chatMessageView);
    }

    @Override
    protected void sendVideo(String videoPath)
    {

        ChatMessageView chatMessageView = getMessageViewByContent(null, null, videoPath, null, 0);
        tblist.add(chatMessageView);
        sendMessageHandler.sendEmptyMessage(RECERIVE_OK);
        sendMessageToNet(chatMessageView);
    }


    /**
     * 初始化联系人
     */
    private void initContacts()
    {
        Intent intent = getIntent();
        current_contactsId = intent.getStringExtra("contactsId");
        current_contactsName = intent.getStringExtra("contactsName");
        current_contactsType = intent.getStringExtra("contactsType");

        if (null != current_contactsName && current_contactsName.length() > 0)
        {
            setTitle(current_contactsName);
        }
        else
        {
            setTitle("联系人");
        }

        retrofit = IMManager.getRetrofitHeader(SPSettingUtils.getVFSUrl(this), SPSettingUtils.getVFSPort(this),4);

        cleanCollection();
        SP_userId = SPUtils.getUserId(this);
        SP_groupId = SPUtils.getCompanyId(this);
    }


    /**
     * 根据输入参数，生成message
     */
    private ChatMessageView getMessageViewByContent(String content, String imageLocal, String videoPath, String voicePath, float userVoiceTime)
    {

        // Exactly one content argument is meant to be non-null. The checks run in order, so the
        // later one wins the view type: video 7 over voice 5 over image 3 over text 1. Every
        // bubble starts in send state 0.
        ChatMessageView chatMessageView = new ChatMessageView();
        // 0: 发送中
        chatMessageView.setSendState(0);
        chatMessageView.setTime();
        chatMessageView.setContent(content);
        chatMessageView.setUnread(false);
        chatMessageView.setContactsType(current_contactsType);
        chatMessageView.setContactsName(current_contactsName);
        chatMessageView.setContactsId(current_contactsId);
        if (null != content)
        {
            chatMessageView.setViewType(1);
        }
        if (null != imageLocal)
        {
            chatMessageView.setViewType(3);
            chatMessageView.setImageLocal(imageLocal);
        }
        if (null != voicePath)
        {
            chatMessageView.setViewType(5);
            chatMessageView.setUserVoicePath(voicePath);
            chatMessageView.setUserVoiceTime(userVoiceTime);
        }
        if (null != videoPath)
        {
            chatMessageView.setViewType(7);
            chatMessageView.setVideoPath(videoPath);
        }
        return chatMessageView;

    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive. Messages arriving after
     * it is collected are ignored.
     */
    static class SendMessageHandler extends Handler
    {
        WeakReference<IMChatActivity> mActivity;

        SendMessageHandler(IMChatActivity activity)
        {

            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final IMChatActivity theActivity = mActivity.get();
            if (null != theActivity)
            {
                switch (msg.what)
                {
                    case REFRESH:
                        theActivity.tbAdapter.isPicRefresh = true;
                        theActivity.tbAdapter.notifyDataSetChanged();
                        theActivity.myList.setSelection(theActivity.tblist.size() - 1);
                        break;
                    case PULL_TO_REFRESH_DOWN:
                        theActivity.tbAdapter.notifyDataSetChanged();
                        // Used by PULL_TO_REFRESH_DOWN: restores the row before the old top after records are
                        // inserted, then clears isDown.
                        theActivity.myList.setSelection(theActivity.position - 1);
                        theActivity.isDown = false;
                        break;
                    // 发送后清空输入框并滚动到底部
                    case SEND_OK:
                        theActivity.mEditTextContent.setText("");
                        theActivity.tbAdapter.isPicRefresh = true;
                        theActivity.tbAdapter.notifyDataSetChanged();
                        theActivity.myList.setSelection(theActivity.tblist.size() - 1);
                        break;
                    case RECERIVE_OK:
                        theActivity.tbAdapter.isPicRefresh = true;
                        theActivity.tbAdapter.notifyDataSetChanged();
                        theActivity.myList.setSelection(theActivity.tblist.size() - 1);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * 把文本转化成 RequestBody
     */
    private RequestBody toRequestBodyOfText(String str)
    {
        RequestBody body = RequestBody.create(
                okhttp3.MediaType.parse("text/plain;charset=UTF-8"), str);
        return body;
    }

    /**
     * Returns null for a callback that is already consumed or was cleared. Otherwise it removes
     * and returns its bubble.
     */
    private ChatMessageView getSendMapInteger(ReqCallBack<RequestSendMessageResult> callBack)
    {

        ChatMessageView chatMessageView = sendMessageMap.get(callBack);
        if (null != chatMessageView)
        {
            sendMessageMap.remove(callBack);
        }

        return chatMessageView;
    }

    /**
     * Marks the bubble sent (1), then stores the server's record as the conversation's latest
     * message, clearing the draft and setting read state "0".
     */
    private void sendSuccess(BusiQueryMessageBean busiQueryMessageBean,ChatMessageView chatMessageView)
    {
        if (null != chatMessageView)
        {
            // 1: 发送成功
            chatMessageView.setSendState(1);
            tbAdapter.notifyDataSetChanged();
        }

        // The first message to a contact creates the conversation record.
        List<MessageEntity> messageEntityList = getObjectBoxEntity();
        MessageEntity messageEntity = messageEntityList.isEmpty() ? new MessageEntity() : messageEntityList.get(0);
        messageEntity.setUserId(SP_userId);
        messageEntity.setContactsId(current_contactsId);
        messageEntity.setContactsName(current_contactsName);
        messageEntity.setContactsType(current_contactsType);
        messageEntity.messageNo = busiQueryMessageBean.getMessageNo()+"";
        messageEntity.setType(busiQueryMessageBean.getType()+"");
        messageEntity.setContent(busiQueryMessageBean.getContent());
        messageEntity.setFileUrl(busiQueryMessageBean.getFileUrl());
        messageEntity.setTime(busiQueryMessageBean.getCreateTime()+"");
        messageEntity.setDraft(null);
        messageEntity.setReadState("0");
        ObjectBoxManager.getInstance().addData(messageEntity,MessageEntity.class);

    }

    private void sendFail(ChatMessageView chatMessageView)
    {
        if (null != chatMessageView && null != chatMessageView)
        {
            // 2: 发送失败
            chatMessageView.setSendState(2);
            tbAdapter.notifyDataSetChanged();
        }
    }

    private void sendMessageToNet(ChatMessageView chatMessageView)
    {
        // Topic is "msg/<company id>/<contact id>", e.g. company "g1" and contact "c2" give
        // "msg/g1/c2".
        String topicId = "msg/"+SP_groupId+"/"+current_contactsId;
        String senderId = SP_userId;
        String senderName = SPUtils.getUserName(this);
        String roleNo = SPUtils.getUserAuthNo(this);

        Map<String, String> map = null;
        Map<String, RequestBody> map_file = null;
        // Images (3), voice (5) and video (7) go as multipart with the file and empty content; a
        // video sends no duration part. Every other view type goes as plain form fields carrying
        // getContent().
        if (3 == chatMessageView.getViewType())
        {
            map_file = new HashMap<>();
            map_file.put("topicId", toRequestBodyOfText(topicId));
            map_file.put("senderId", toRequestBodyOfText(senderId));
            map_file.put("senderName", toRequestBodyOfText(senderName));
            map_file.put("roleNo", toRequestBodyOfText(roleNo));
            map_file.put("content", toRequestBodyOfText(""));
            map_file.put("duration", toRequestBodyOfText("0"));

            File file = new File(chatMessageView.getImageLocal());
            RequestBody fromFileOfImg = RequestBody
                    .create(MediaType.parse("multipart/form-data"),file);
            // The key closes the part name and adds a filename, so a header built as name="<key>"
            // reads name="files";filename="a.jpg". A quote in the file name would end the value
            // early.
            String key = "files\";filename=\"" + file.getName();// 上传图片时注意特殊字符处理
            map_file.put(key, fromFileOfImg);
        }
        else if (5 == chatMessageView.getViewType())
        {
            map_file = new HashMap<>();
            map_file.put("topicId", toRequestBodyOfText(topicId));
            map_file.put("senderId", toRequestBodyOfText(senderId));
            map_file.put("senderName", toRequestBodyOfText(senderName));
            map_file.put("roleNo", toRequestBodyOfText(roleNo));
            map_file.put("content", toRequestBodyOfText(""));
            // Seconds are sent as milliseconds via float concatenation, e.g. 2.5f becomes
            // "2500.0".
            map_file.put("duration", toRequestBodyOfText(chatMessageView.getUserVoiceTime()*1000+""));

            File file = new File(chatMessageView.getUserVoicePath());
            RequestBody fromFileOfVoice = RequestBody
                    .create(MediaType.parse("multipart/form-data"),file);
            String key = "files\";filename=\"" + file.getName();// 上传时注意特殊字符处理
            map_file.put(key, fromFileOfVoice);

        }
        else if (7 == chatMessageView.getViewType())
        {
            map_file = new HashMap<>();
            map_file.put("topicId", toRequestBodyOfText(topicId));
            map_file.put("senderId", toRequestBodyOfText(senderId));
            map_file.put("senderName", toRequestBodyOfText(senderName));
            map_file.put("roleNo", toRequestBodyOfText(roleNo));
            map_file.put("content", toRequestBodyOfText(""));

            File file = new File(chatMessageView.getVideoPath());
            RequestBody fromFileOfVideo = RequestBody
                    .create(MediaType.parse("multipart/form-data"),file);
            String key = "files\";filename=\"" + file.getName();// 上传时注意特殊字符处理
            map_file.put(key, fromFileOfVideo);
        }
        else
        {
            map = new HashMap<>();
            map.put("topicId",topicId);
            map.put("senderId",senderId);
            map.put("senderName",senderName);
            map.put("roleNo",roleNo);
            map.put("content",chatMessageView.getContent());
            map.put("duration","0");
        }

        ReqCallBack<RequestSendMessageResult> callBack = new ReqCallBack<RequestSendMessageResult>()
        {
            @Override
            public void onReqSuccess(Response<RequestSendMessageResult> result)
            {

                // The lookup runs before the result is checked, so the map entry is dropped on
                // every outcome.
                ChatMessageView chatMessageView = getSendMapInteger(this);
                // Success needs HTTP 200, a body and result "000". Otherwise the toast shows
                // msg(result) or message(code).
                if (result.code() == 200 && !(result.body() == null))
                {

                    RequestSendMessageResult requestResult = result.body();
                    if ("000".equals(requestResult.getResult()))
                    {
                        sendSuccess(requestResult.getRecord(), chatMessageView);
                    }
                    else
                    {
                        sendFail(chatMessageView);
                        Toast.makeText(IMChatActivity.this,
                                result.body().getMsg()+"("+result.body().getResult()+")", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    sendFail(chatMessageView);
                    Toast.makeText(IMChatActivity.this,
                            result.message()+"("+result.code()+")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg)
            {
                ChatMessageView chatMessageView = getSendMapInteger(this);
                sendFail(chatMessageView);
                Toast.makeText(IMChatActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        };

        IMManager.sendMessage(retrofit,map,map_file,callBack);

        // The callbacks find their bubble only through this entry and remove it when they fire, so
        // each request updates its bubble at most once.
        sendMessageMap.put(callBack,chatMessageView);
    }

    private void cleanCollection()
    {
        sendMessageMap.clear();
    }

    private List<MessageEntity> getObjectBoxEntity()
    {
        Map<Property, Object> m_equal = new HashMap<>();
        m_equal.put(MessageEntity_.userId, SP_userId);
        m_equal.put(MessageEntity_.contactsId, current_contactsId);
        return ObjectBoxManager.getInstance().getListEqualCacheData(MessageEntity.class, m_equal);
    }
}
