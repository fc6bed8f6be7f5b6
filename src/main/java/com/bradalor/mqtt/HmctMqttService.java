/*
 * Wraps a Paho Android MQTT client: a Builder gathers server, credentials and timing settings, and
 * the private constructor copies them and at once creates the client and connect options without
 * connecting. connect() stores the caller's IHmctMqttCallBack and starts an asynchronous
 * connection, after which three inner listeners forward connection, subscribe, delivery and
 * message events to that callback. Each incoming message is also parsed as JSON and, unless the
 * current user sent it, posted as a high-priority notification that opens PhoneActivity.
 * Separately, refreshGroupListOfUser fetches the user's group list over HTTP, keeps it in
 * groupIdList and stores an empty conversation record for each group not yet saved.
 */
package com.bradalor.mqtt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dalsanor.skywebrtc.MessUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.im.IMBeanUtil;
import com.bradalor.hailianphone.im.VoipMessageNewFragment;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestPttGroupListByUserNum;
import com.bradalor.hailianphone.objectbox.MessageEntity;
import com.bradalor.hailianphone.objectbox.MessageEntity_;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;

import hiretrofit2.Response;
import hiretrofit2.Retrofit;

import hisense.phone.net.CallGroupBean;
import hisense.phone.net.ReqCallBack;

import io.objectbox.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class HmctMqttService {
    private final String TAG = "HmctMqttService";
    /**
     * 客户端对象
     */
    private MqttAndroidClient client;
    /**
     * Set by connect(); every listener checks it for null before forwarding, so events that arrive
     * before connect() are only logged.
     */
    private IHmctMqttCallBack starMQTTCallBack;

    /**
     * 连接参数
     */
    private MqttConnectOptions conOpt;
    /**
     * 是否可以进行连接操作
     */
    private boolean canDoConnect = true;
    /**
     * 服务器地址（协议+地址+端口号）
     * 构造时赋值
     */
    private String serverUrl = "";
    /**
     * Used to build the client, read the stored user and company ids, start PhoneActivity and post
     * notifications.
     */
    private Context context;
    /**
     * 客户端标识码
     * 构造时赋值
     */
    private String clientId = "";
    /**
     * 用户名
     */
    private String userName;
    /**
     * 密码
     */
    private String passWord;
    /**
     * 超时时间 单位为秒
     * 构造时赋值 默认10秒
     */
    private int timeOut = 10;
    /**
     * 心跳秒次
     * 构造时赋值 默认40秒
     */
    private int keepAliveInterval = 40;
    /**
     * 是否retained
     * 构造时赋值 默认false
     */
    private boolean retained = false;
    /**
     * 是否清除会话
     * 构造时赋值 默认false
     */
    private boolean cleanSession = false;
    /**
     * 是否自动重连
     * 构造时赋值
     */
    private boolean autoReconnect = true;

    //群ID列表
    private ArrayList<CallGroupBean> groupIdList = new ArrayList<>();

    /**
     * Copies every builder value over the field initializers, so the builder's defaults are the
     * ones that apply. init() then creates the client right away, so a freshly built service
     * already has a client but is not connected.
     */
    private HmctMqttService(Builder builder) {
        this.context = builder.context;
        this.serverUrl = builder.serverUrl;
        this.userName = builder.userName;
        this.passWord = builder.passWord;
        this.clientId = builder.clientId;
        this.timeOut = builder.timeOut;
        this.keepAliveInterval = builder.keepAliveInterval;
        this.retained = builder.retained;
        this.cleanSession = builder.cleanSession;
        this.autoReconnect = builder.autoReconnect;

        init();
    }

    /**
     * Shared by connect, disconnect, publishCallBack and unsubscribeCallBack, so the outcome of
     * any of them reaches connectSuccess or connectFailed, and each success reapplies the buffer
     * options below.
     */
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.i("appdemo", "HmctMqttService mqtt connect success");
            if (starMQTTCallBack != null)
                starMQTTCallBack.connectSuccess(asyncActionToken);
            // While the client is later disconnected, publishes are held in memory, up to 100, and
            // are not persisted; with deleteOldestMessages false, a publish into a full buffer is
            // refused instead of dropping the oldest held message.
            DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
            disconnectedBufferOptions.setBufferEnabled(true);
            disconnectedBufferOptions.setBufferSize(100);
            disconnectedBufferOptions.setPersistBuffer(false);
            disconnectedBufferOptions.setDeleteOldestMessages(false);
            client.setBufferOpts(disconnectedBufferOptions);

        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Log.i("appdemo", "HmctMqttService mqtt connect failed");
            if (starMQTTCallBack != null)
                starMQTTCallBack
                        .connectFailed(asyncActionToken, exception);
        }
    };

    /**
     * Used only by the two subscribeCallBack overloads; the other subscribe overloads either
     * report nothing or go to a listener the caller supplies.
     */
    private IMqttActionListener iMqttSubscribeListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.i("appdemo", "HmctMqttService mqtt Subscribe success");
            if (starMQTTCallBack != null)
                starMQTTCallBack.subscribeSuccess(asyncActionToken);
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Log.i("appdemo", "HmctMqttService mqtt Subscribe failed");
            if (starMQTTCallBack != null)
                starMQTTCallBack
                        .subscribeFailed(asyncActionToken, exception);
        }
    };

    /**
     * Attached in init(), so a client rebuilt after close() receives it again.
     */
    private MqttCallbackExtended mqttCallback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            if (starMQTTCallBack != null)
                starMQTTCallBack.connectComplete(reconnect, serverURI);
            Log.i("appdemo", "HmctMqttService connectComplete");
        }

        @Override
        public void messageArrived(String topic, MqttMessage message)
                throws Exception {
            // Decodes with the platform default charset, which on Android is UTF-8, matching the
            // getBytes() encoding used by the publish methods.
            String payload = new String(message.getPayload());
            String detail = topic + ";qos:" + message.getQos() + ";retained:"
                    + message.isRetained();
            Log.i(TAG, "messageArrived:" + payload);
            Log.i("appdemo", "HmctMqttService messageArrived connect:" + payload);
            Log.i("appdemo", "HmctMqttService messageArrived detailLog:" + detail);
            if (starMQTTCallBack != null)
                starMQTTCallBack.messageArrived(topic, payload,
                        message.getQos());
            // Runs after the callback, so the caller sees every message even when the notification
            // step rejects it; notifyMessageArrived catches its own exceptions.
            notifyMessageArrived(payload);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            if (starMQTTCallBack != null)
                starMQTTCallBack.deliveryComplete(token);
            Log.i("appdemo", "HmctMqttService deliveryComplete");
        }

        @Override
        public void connectionLost(Throwable throwable) {
            if (starMQTTCallBack != null)
                starMQTTCallBack.connectionLost(throwable);
            Log.i(TAG, "connectionLost");
            Log.i("appdemo", "HmctMqttService connectionLost");
        }
    };

    /**
     * 获取 Mqtt客户端对象
     */
    public MqttAndroidClient getMqttClient() {
        // Rebuilds the client and options once close() has set client to null, which is how
        // connect() recovers after disconnect().
        if (client == null) {
            init();
        }
        return client;
    }

    /**
     * Replaces both client and conOpt on every call and does not close a previous client. The
     * password is set only when non-empty, so a null or empty password connects with the user name
     * alone.
     */
    private void init() {
        Log.i("appdemo", "HmctMqttService serverUrl:" + serverUrl + " clientId:" + clientId);
        client = new MqttAndroidClient(context, serverUrl, clientId);
        client.setCallback(mqttCallback);
        conOpt = new MqttConnectOptions();
        conOpt.setCleanSession(cleanSession);
        conOpt.setConnectionTimeout(timeOut);
        conOpt.setKeepAliveInterval(keepAliveInterval);
        conOpt.setUserName(userName);
        if (!TextUtils.isEmpty(passWord))
            conOpt.setPassword(passWord.toCharArray());
        conOpt.setAutomaticReconnect(autoReconnect);
    }

    /**
     * Releases the Android service binding and then the client; if either call throws, client
     * stays non-null and the exception is only logged. A null client raises a NullPointerException
     * that is caught the same way.
     */
    public void close() {
        try {
            client.unregisterResources();
            client.close();
            client = null;
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService close Exception:" + e.getMessage());
        }
    }

    /**
     * The callback is stored before the checks, so it replaces any earlier one even when no new
     * connection is started. The connection is asynchronous: this returns at once and the result
     * arrives through iMqttActionListener.
     */
    public void connect(IHmctMqttCallBack iHmctMqttCallBack) {
        starMQTTCallBack = iHmctMqttCallBack;
        if (canDoConnect)
            if (!getMqttClient().isConnected()) {
                try {
                    client.connect(conOpt, null, iMqttActionListener);
                } catch (Exception e) {
                    Log.i("appdemo", "HmctMqttService connect Exception:" + e.getMessage());
                }
            }
    }

    /**
     * Acts only while connected. close() in finally runs straight after the asynchronous
     * disconnect is requested, even if that request throws, leaving client null until
     * getMqttClient() rebuilds it.
     */
    public void disconnect() {
        if (client != null)
            if (client.isConnected())
                try {
                    client.disconnect(null, iMqttActionListener);
                } catch (Exception e) {
                    Log.i("appdemo", "HmctMqttService connect Exception:" + e.getMessage());
                } finally {
                    close();
                }

    }

    /**
     * 发布消息 带回调
     */
    public void publishCallBack(String msg, String topic, int qos,
                                boolean retained) {
        // The result goes to iMqttActionListener; any exception, including a NullPointerException
        // from a client closed by close(), is only logged.
        try {
            client.publish(topic, msg.getBytes(), qos, retained, null,
                    iMqttActionListener);
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService publish Exception:" + e.getMessage());
        }
    }

    /**
     * Takes no listener and only logs failures, so the caller cannot tell a refused publish from
     * one that was sent.
     */
    public void publish(String msg, String topic, int qos,
                        boolean retained) {
        try {
            client.publish(topic, msg.getBytes(), qos, retained);
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService publish Exception:" + e.getMessage());
        }
    }

    /**
     * Returns false instead of throwing when client is null after close().
     */
    public boolean isConnected() {
        try {
            return client.isConnected();
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService isConnected Exception =:" + e.getMessage());
            return false;
        }
    }

    /**
     * 发布消息
     */
    public IMqttDeliveryToken publishMsg(String msg, String topic, int qos,
                                         boolean retained) throws MqttException {
        // Unlike publish, exceptions reach the caller, and the returned token can be waited on or
        // queried for delivery.
        return client.publish(topic, msg.getBytes(), qos, retained);
    }

    /**
     * Topics and QoS levels are paired by index, so both arrays need the same length.
     */
    public void subscribe(String[] topic, int[] qos) {
        try {
            Log.i("appdemo", "HmctMqttService subscribe execute subscribe -- qos =:" + qos.toString());
            client.subscribe(topic, qos);
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService subscribe Exception =:" + e.getMessage());
        }
    }

    /**
     * 订阅主题 带回调
     */
    public void subscribeCallBack(String[] topic, int[] qos) {
        try {
            Log.i("appdemo", "HmctMqttService subscribe execute subscribe -- qos =:" + qos.toString());
            // The result goes to iMqttSubscribeListener, which forwards it as subscribeSuccess or
            // subscribeFailed.
            client.subscribe(topic, qos, null,
                    iMqttSubscribeListener);
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService subscribe Exception =:" + e.getMessage());
        }
    }

    public void subscribe(String topic, int qos) {
        try {
            Log.i("appdemo", "HmctMqttService subscribe execute subscribe -- qos =:" + topic + "qos = " + qos);
            client.subscribe(topic, qos);
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService subscribe Exception =:" + e.getMessage());
        }
    }

    /**
     * 订阅主题 带回调
     */
    public void subscribeCallBack(String topic, int qos) {
        try {
            Log.i("appdemo", "HmctMqttService subscribe execute subscribe -- qos =:" + topic + "qos = " + qos);
            client.subscribe(topic, qos, null,
                    iMqttSubscribeListener);
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService subscribe Exception =:" + e.getMessage());
        }
    }

    /**
     * Passes the caller's own context object and listener to the client, bypassing the service's
     * subscribe listener.
     */
    public void subscribe(String topic, int qos, Object context, IMqttActionListener callback) {
        try {
            Log.i("appdemo", "HmctMqttService subscribe execute subscribe -- qos =:" + topic + "qos = " + qos);
            client.subscribe(topic, qos, context, callback);
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService subscribe Exception =:" + e.getMessage());
        }
    }

    public void subscribe(String[] topic, int[] qos, Object context, IMqttActionListener callback) {
        try {
            client.subscribe(topic, qos, context, callback);
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService subscribe Exception =:" + e.getMessage());
        }
    }

    /**
     * 取消订阅
     */
    public void unsubscribe(String topic) {
        try {
            Log.i("appdemo", "HmctMqttService unsubscribe execute unsubscribe -- topic =" + topic);
            client.unsubscribe(topic);
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService unsubscribe Exception =:" + e.getMessage());
        }
    }

    public void unsubscribeCallBack(String topic) {
        try {
            Log.i("appdemo", "HmctMqttService unsubscribe execute unsubscribe -- topic =" + topic);
            client.unsubscribe(topic, null, iMqttActionListener);
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService unsubscribe Exception =:" + e.getMessage());
        }
    }

    /**
     * Failures, including a null client after close(), are only logged.
     */
    public void unsubscribe(String[] topic) {
        try {
            client.unsubscribe(topic);
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService unsubscribe Exception =:" + e.getMessage());
        }
    }

    public void unsubscribe(String[] topic, Object context,
                            IMqttActionListener callback) {
        try {
            client.unsubscribe(topic, context, callback);
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService unsubscribe Exception =:" + e.getMessage());
        }
    }

    public void unsubscribe(String topic, Object context,
                            IMqttActionListener callback) {
        try {
            client.unsubscribe(topic, context, callback);
        } catch (Exception e) {
            Log.i("appdemo", "HmctMqttService unsubscribe Exception =:" + e.getMessage());
        }
    }

    /**
     * 判断网络是否连接
     *
     * @return boolean
     */
    @SuppressWarnings("deprecation")
    private boolean isConnectIsNomarl() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            String name = info.getTypeName();
            Log.i("appdemo", "HmctMqttService isConnectIsNomarl MQTT current network name：" + name);
            return true;
        } else {
            Log.i("appdemo", "HmctMqttService MQTT no network");
            return false;
        }
    }

    /**
     * 构建器  链式调用
     */
    public static final class Builder implements Serializable {
        /**
         * 服务器地址（协议+地址+端口号）
         */
        private String serverUrl;
        private String userName;
        private String passWord;
        private Context context;
        private String clientId;
        /**
         * Seconds, passed to setConnectionTimeout by init().
         */
        private int timeOut = 10;
        /**
         * Seconds between keep-alive pings, passed to setKeepAliveInterval by init().
         */
        private int keepAliveInterval = 40;
        private boolean retained = false;
        private boolean cleanSession = false;
        /**
         * Defaults to false, so a built service reconnects automatically only when
         * autoReconnect(true) was called.
         */
        private boolean autoReconnect = false;

        public Builder serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder passWord(String passWord) {
            this.passWord = passWord;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder timeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder keepAliveInterval(int keepAliveInterval) {
            this.keepAliveInterval = keepAliveInterval;
            return this;
        }

        public Builder retained(boolean retained) {
            this.retained = retained;
            return this;
        }

        public Builder autoReconnect(boolean autoReconnect) {
            this.autoReconnect = autoReconnect;
            return this;
        }

        public Builder cleanSession(boolean cleanSession) {
            this.cleanSession = cleanSession;
            return this;
        }

        /**
         * Sets the context last and builds at once; serverUrl and clientId reach the client
         * exactly as set, null if never set.
         */
        public HmctMqttService bulid(Context context) {

            this.context = context;
            return new HmctMqttService(this);
        }
    }

    /**
     * The same id is used for every chat notification, so each new message replaces the previous
     * notification instead of adding another.
     */
    public static final int DUIJIANG_NOTIFICATION_ID = 30;

    /**
     * Returns the live list rather than a copy; refreshGroupListOfUser clears and refills it in
     * place.
     */
    public ArrayList<CallGroupBean> getGroupIdList() {
        return groupIdList;
    }

    /**
     * 刷新用户的群组列表
     *
     * @param userId 用户号码
     */
    public void refreshGroupListOfUser(String userId){
        Logger.d(TAG, "refreshGroupListOfUser "+userId);
        // A null id returns without a request; an empty string is still sent.
        if (userId == null) return;
        Map<String, String> configrationDataMap = new HashMap<>();
        configrationDataMap.put("userNum", userId);
        Retrofit retrofit = NetManager.getRetrofit(MessUtils.hlcs_server, MessUtils.hlcs_port, 4);
        // The request is asynchronous; groupIdList and the database change only inside
        // onReqSuccess.
        NetManager.getPttGroupListByUserNum(retrofit, configrationDataMap, new ReqCallBack<RequestPttGroupListByUserNum>() {
            @Override
            public void onReqSuccess(Response<RequestPttGroupListByUserNum> result) {
                if (result.code() == 200) {
                    if (result.body() != null && result.body().getPttGroupList()!=null) {
                        ArrayList<CallGroupBean> groupOfMemberList = result.body().getPttGroupList();
                        // An empty or missing list leaves the previous groupIdList as it was, so
                        // an empty reply never clears known groups.
                        if (groupOfMemberList != null && groupOfMemberList.size() > 0) {
                            groupIdList.clear();
                            groupIdList.addAll(groupOfMemberList);

                            // Runs before the broadcast, so the group records are already stored
                            // when it is sent.
                            addGroupContacts();

                            LogUtils.d("refreshGroupListOfUser %d", groupIdList.size());

                            VoipMessageNewFragment.sendGroupListBroadcast(context);
                        }
                    }
                } else {
                    // code() is an int joined to the message text, e.g. 404 and Not Found are
                    // logged as 404Not Found.
                    LogUtils.e("refreshGroupListOfUser %s", result.code()+result.message());
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LogUtils.e("refreshGroupListOfUser %s", errorMsg);
            }
        });
    }

    /**
     * For each group, looks up MessageEntity rows with this user's id and the group number as
     * contactsId, and inserts an empty group entry only when none exist, so repeated refreshes add
     * no duplicates. The user id is read once before the loop.
     */
    private void addGroupContacts() {
        final String userId = SPUtils.getUserId(context);
        if (groupIdList.size() > 0) {
            for (CallGroupBean item: groupIdList) {
                String contactsId = item.getGroupNum();

                Map<Property, Object> paramsMap = new HashMap<>();
                paramsMap.put(MessageEntity_.userId, userId);
                paramsMap.put(MessageEntity_.contactsId, contactsId);
                List<MessageEntity> existing = ObjectBoxManager.getInstance().getListEqualCacheData(
                        MessageEntity.class, paramsMap);
                if (existing.size() < 1) {
                    MessageEntity groupEntity = IMBeanUtil.getEmptyGroupMessageEntity(
                            userId, contactsId, item.getGroupName());
                    ObjectBoxManager.getInstance().addData(groupEntity, MessageEntity.class);
                }
            }
        }
    }

    /**
     * Expects a JSON object with messageNo, type, senderId, senderName and content; a missing key
     * or a non-numeric messageNo throws, is caught below, and no notification is posted.
     */
    private void notifyMessageArrived(String message) {
        if (TextUtils.isEmpty(message)) return;
        try {
            Log.d(TAG,"notifyMessageArrived...");
            JSONObject data = new JSONObject(message);
            int messageNo = Integer.parseInt(data.get("messageNo").toString());
            String msgType = data.get("type").toString();
            String msgSenderId = data.get("senderId").toString();
            String msgSenderName = data.get("senderName").toString();
            String msgContent = data.get("content").toString();
            Log.d(TAG,"notifyMessageArrived...msgType:"+msgType + ", senderId:"+msgSenderId);
            PendingIntent pendingIntent;
            NotificationManager manager;
            Notification notification = null;
            Intent intent;
            // The sender name becomes the title, while the body and ticker are the fixed
            // new-message text rather than the message content.
            String title = msgSenderName;
            String content = "新消息";
            int smallIcon = R.drawable.logo;
            String tickerText = content;
            // skip messages sent by the current user, whose chats send the user id, with the company
            // id in front once the history has shown that form
            String userId = SPUtils.getUserId(context);
            // E.g. with user id 1001 and company id C7, senders 1001 and C71001 are both skipped.
            if (msgSenderId.equals(userId) || msgSenderId.equals(SPUtils.getCompanyId(context) + userId)) {
                return;
            }

            // NEW_TASK is needed because the context held here is not required to be an Activity.
            intent = new Intent(context, PhoneActivity.class);
            intent.putExtra("GoToChat", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // 创建PendingIntent时，要使用flag指定PendingIntent的可变性
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                // Before Android 12, CANCEL_CURRENT drops any earlier PendingIntent with the same
                // request code and intent, so the new one takes effect.
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            // The channel is created before its id is given to the builder, because on Android 8
            // and later a notification is posted to an existing channel.
            String channelId = createDefaultChannel(context);
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setChannelId(channelId);
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setTicker(tickerText)
                    .setSmallIcon(smallIcon)
                    .setSound(Uri.parse("content://settings/system/notification_sound"))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_HIGH);

            notification = builder.getNotification();
            Log.d(TAG,"notifyMessageArrived notify");
            manager.notify(DUIJIANG_NOTIFICATION_ID, notification);
        } catch (Exception ex) {
            Log.d(TAG,"notifyMessageArrived ex:"+ ex);
        }
    }

    private final String DEFAULT_CHANNEL = "message_notification_channel";
    /**
     * Called for every notification; creating a channel whose id already exists adds no second
     * channel, so repeated calls keep a single high-importance channel.
     */
    private String createDefaultChannel(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        String channelid = DEFAULT_CHANNEL;

        NotificationChannel channel = new NotificationChannel(channelid,"对讲消息通知", NotificationManager.IMPORTANCE_HIGH);
        nm.createNotificationChannel(channel);
        return channelid;
    }
}
