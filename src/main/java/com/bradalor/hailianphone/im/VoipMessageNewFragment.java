package com.bradalor.hailianphone.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.net.BusiUnreadMessageBean;
import com.bradalor.hailianphone.net.IMManager;
import com.bradalor.hailianphone.net.RequestUnreadMessageResult;
import com.bradalor.hailianphone.objectbox.MessageEntity;
import com.bradalor.hailianphone.objectbox.MessageEntity_;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.MqttServiceUtil;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.mqtt.MQService;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import io.objectbox.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM conversation list (the messages tab): the stored conversation summaries of the user
 * (one MessageEntity per contact or group), newest first, with the unread count of each from the
 * IM server; a tap opens the chat. The list is read again on the broadcasts below, on coming back
 * from a chat and when MQService raises the new-message flag (a message arrived with no chat open).
 */
public class VoipMessageNewFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "VoipMessageNewFragment";
    public static final String ACTION_SEND_MESSAGE = "com.bradalor.hailianphone.im.ACTION_SEND_MESSAGE";
    public static final String ACTION_GROUP_LIST = "com.bradalor.hailianphone.im.ACTION_GROUP_LIST";
    private static final int REQUEST_CHAT = 1;

    private final List<MessageEntity> mConversations = new ArrayList<>();
    /** Unread messages per contact id (or group number). */
    private final Map<String, Integer> mUnreadNums = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ConversationAdapter mAdapter;

    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /** Follows the new-message flag while the list is on screen. */
    private final Runnable mNewInfoCheck = new Runnable() {
        @Override
        public void run() {
            if (GlobalVariable.isImNewInfo) {
                MqttServiceUtil.refreshImUI(false);
                refresh();
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Tells the IM conversation list that the stored conversations changed: after a send from a chat
     * (ACTION_SEND_MESSAGE) and after the group list of the user was refreshed (ACTION_GROUP_LIST).
     */
    public static void sendSendMessageBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SEND_MESSAGE));
    }

    public static void sendGroupListBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_GROUP_LIST));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_new, container, false);
        ListView list = view.findViewById(R.id.message_new_list);
        mAdapter = new ConversationAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        IntentFilter filter = new IntentFilter(ACTION_SEND_MESSAGE);
        filter.addAction(ACTION_GROUP_LIST);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mRefreshReceiver, filter);
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mRefreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.post(mNewInfoCheck);
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacks(mNewInfoCheck);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHAT) {
            refresh();
        }
    }

    /**
     * Opens the chat with its latest message number (reported there as the read position) and its
     * unread count (the first page of its history is widened by it).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageEntity conversation = mConversations.get(position);
        Integer unread = mUnreadNums.get(conversation.getContactsId());
        Intent intent = new Intent(getContext(), ListViewChatActivity.class);
        intent.putExtra("contactsId", conversation.getContactsId());
        intent.putExtra("contactsName", conversation.getContactsName());
        intent.putExtra("contactsType", "1".equals(conversation.getContactsType())
                ? getString(R.string.im_type_group) : "个人");
        intent.putExtra("contactsNo", conversation.getMessageNo());
        intent.putExtra("contactsNum", unread == null ? null : String.valueOf(unread));
        startActivityForResult(intent, REQUEST_CHAT);
    }

    /**
     * Reads the user's conversations from the store, then asks the IM server for the user's unread
     * messages (its personal ones and those of its talk groups), one record per message, the chat
     * in senderId.
     */
    private void refresh() {
        Context context = requireContext();
        String userId = SPUtils.getUserId(context);
        Map<Property, Object> conditions = new HashMap<>();
        conditions.put(MessageEntity_.userId, userId);
        mConversations.clear();
        mConversations.addAll(ObjectBoxManager.getInstance().getListEqualCacheData(MessageEntity.class, conditions,
                MessageEntity_.time, 0, 0));
        mAdapter.notifyDataSetChanged();

        Map<String, String> params = new HashMap<>();
        params.put("receiverId", userId);
        params.put("groupId", SPUtils.getCompanyId(context));
        String groupNums = MQService.instance() == null ? null
                : IMBeanUtil.getGroupNumStrings(MQService.instance().getGroupIdList());
        if (groupNums != null) {
            params.put("groupNums", groupNums);
        }
        IMManager.getUnreadMessageNum(IMManager.getRetrofitHeader(SPSettingUtils.getVFSUrl(context),
                SPSettingUtils.getVFSPort(context), 4), params, new ReqCallBack<RequestUnreadMessageResult>() {
            @Override
            public void onReqSuccess(Response<RequestUnreadMessageResult> result) {
                if (result.code() == 200 && result.body() != null && "000".equals(result.body().getResult())
                        && result.body().getRecordlist() != null) {
                    mUnreadNums.clear();
                    for (BusiUnreadMessageBean message : result.body().getRecordlist()) {
                        Integer unread = mUnreadNums.get(message.getSenderId());
                        mUnreadNums.put(message.getSenderId(), unread == null ? 1 : unread + 1);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    Logger.i(TAG, "getUnreadMessageNum failed: " + result.code() + result.message());
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Logger.i(TAG, "getUnreadMessageNum failed: " + errorMsg);
            }
        });
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public MessageEntity getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.message_new_item, parent, false);
            MessageEntity conversation = getItem(position);
            ((TextView) row.findViewById(R.id.message_new_name)).setText(conversation.getContactsName());
            ((TextView) row.findViewById(R.id.message_new_content)).setText(TextUtils.isEmpty(conversation.getDraft())
                    ? conversation.getContent() : getString(R.string.im_draft, conversation.getDraft()));
            ((TextView) row.findViewById(R.id.message_new_time)).setText(
                    DateUtils.formatNewDetailTime(parent.getContext(), conversation.getTime()));
            Integer unread = mUnreadNums.get(conversation.getContactsId());
            TextView unreadView = row.findViewById(R.id.message_new_unread);
            unreadView.setVisibility(unread == null ? View.GONE : View.VISIBLE);
            unreadView.setText(String.valueOf(unread));
            return row;
        }
    }
}
