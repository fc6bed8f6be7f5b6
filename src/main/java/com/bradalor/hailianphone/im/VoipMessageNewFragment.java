package com.bradalor.hailianphone.im;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells the IM conversation list that the stored conversations changed: after a send from a chat
 * (ACTION_SEND_MESSAGE) and after the group list of the user was refreshed (ACTION_GROUP_LIST).
 */
public class VoipMessageNewFragment {
    public static final String ACTION_SEND_MESSAGE = "com.bradalor.hailianphone.im.ACTION_SEND_MESSAGE";
    public static final String ACTION_GROUP_LIST = "com.bradalor.hailianphone.im.ACTION_GROUP_LIST";

    public static void sendSendMessageBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SEND_MESSAGE));
    }

    public static void sendGroupListBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_GROUP_LIST));
    }
}
