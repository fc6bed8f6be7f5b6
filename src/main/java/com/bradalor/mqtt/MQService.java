/*
 * Runs an MQTT connection for instant messaging as an Android Service and turns incoming messages
 * into stored conversation rows. onCreate starts a handler thread and registers a receiver for
 * connectivity changes and the service's own actions, then mqttServiceBuild reads the broker
 * address and client id from settings and broadcasts ACTION_START, whose handler builds the
 * HmctMqttService and connects with this object as the callback. The IHmctMqttCallBack methods
 * then drive the state: connectSuccess sets mStarted, connectComplete renews subscriptions after a
 * reconnect and refreshes the group list, and messageArrived parses JSON and upserts one
 * MessageEntity per user and contact in ObjectBox. The static instance and hmctMqttService are
 * shared with other code, and stop() clears them on the handler thread.
 */
package com.bradalor.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradalor.hailianphone.im.IMBeanUtil;
import com.bradalor.hailianphone.im.IMListenerManager;
import com.bradalor.hailianphone.im.ReceiveMessageBean;
import com.bradalor.hailianphone.objectbox.MessageEntity;
import com.bradalor.hailianphone.objectbox.MessageEntity_;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.MqttServiceUtil;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;

import hisense.phone.net.CallGroupBean;

import io.objectbox.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

public class MQService extends Service implements IHmctMqttCallBack {
	// this is the log tag
	public static final String DEBUG_TAG = "MQService";

	// the Android client for controlling Java MQTT client
	private MqttAndroidClient mClient;

	/**
	 * Returns the static field set in onCreate and cleared in onDestroy, so callers get null
	 * whenever no service is alive; both branches yield the same value.
	 */
	public static MQService instance() {
        if (instance != null) {
            return instance;
        }
        return null;
    }
	private static MQService instance;

	private Context context = null;

	private static final int MQTT_KEEP_ALIVE = 1000;
	// Set quality of services to 0 (at most once delivery), since we don't want
	// push notifications
	// arrive more than once. However, this means that some messages might get
	// lost (delivery is not guaranteed)
	private static final int MQTT_KEEP_ALIVE_QOS = 0;//QOS_0

	// These are the actions for the service (name are descriptive enough)
	public static final String ACTION_START = "mqtt_action_start";
	public static final String ACTION_KEEPALIVE = "mqtt_action_keeplive";
	public static final String ACTION_RECONNECT = "mqtt_action_reconnect";

	// Connectivity manager to detect when Internet connection is available, so
	// that we can
	// reconnect immediately, rather than wait until the next attempt.
	private ConnectivityManager mConnectivityManager;

	private AlarmManager mAlarmManager;
	/**
	 * Payload and topic that sendKeepAlive publishes at QoS 0 without the retained flag.
	 */
	private static final String MQTT_KEEP_ALIVE_MESSAGE = "hello word";
	// this is the topic that we want to publish keep alive messages.
	private static final String TOPIC = "android06";

	/**
	 * Holds the Wi-Fi BSSID seen at the last successful connect, refreshed in connectSuccess.
	 */
	private NetStrategy netStrategy = new NetStrategy();
	/**
	 * Set true only in connectSuccess and cleared only by the runnable posted in stop(); stop,
	 * reconnectIfNecessary and isConnected all depend on it.
	 */
	private boolean mStarted = false;
	private Handler mConnHandler;

	private HandlerThread thread;

	private static final String MQTT_THREAD_NAME = "MqttService[" + DEBUG_TAG
			+ "]";
	public static final int MQTT_QOS_0 = 0; // QOS Level 0 ( Delivery Once no
											// guarantee )
	public static final int MQTT_QOS_1 = 1; // QOS Level 1 ( Delivery at least
											// Once with guarantee )
	public static final int MQTT_QOS_2 = 2; // QOS Level 2 ( Delivery only once
											// with guarantee )

	private HmctMqttService.Builder mqttBuilder;
	/**
	 * Static, so it outlives a single service object; built in initAndConnect and nulled in stop's
	 * posted runnable.
	 */
	private static HmctMqttService hmctMqttService;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding always throws, so the service is reached through startService and the static
		// instance() only.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		this.context = this;
		thread = new HandlerThread(MQTT_THREAD_NAME);
		thread.start();

		// getLooper waits until the started thread has created its looper, so the handler is bound
		// to that thread and not to the main thread.
		mConnHandler = new Handler(thread.getLooper());
		mAlarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(MQService.ACTION_START);
		intentFilter.addAction(MQService.ACTION_KEEPALIVE);
		intentFilter.addAction(MQService.ACTION_RECONNECT);
		// From Tiramisu on, the flagged overload keeps the receiver unexported; it still gets
		// system broadcasts and the package-scoped ones this service sends.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mConnectivityReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mConnectivityReceiver, intentFilter);
		// Runs after the receiver is registered because it sends the ACTION_START broadcast that
		// the receiver must catch to connect.
		mqttServiceBuild();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(DEBUG_TAG, "onDestory");
		// stop() disconnects on the thread, so it goes first; quitSafely still runs it.
		stop();
		if (thread != null) {
			// quitSafely lets already queued messages run, so the disconnect posted by stop()
			// executes; plain quit discards pending messages.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				thread.quitSafely();
			else
				thread.quit();
		}
		// The receiver is a final field initialised at construction, so this check always passes.
		if (mConnectivityReceiver != null) {
			unregisterReceiver(mConnectivityReceiver);
		}
		instance = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The service is not recreated by the system after being killed.
		return START_NOT_STICKY;
	}

	public void mqttServiceBuild() {
		String url = "tcp://" + SPSettingUtils.getMQTTUrl(MQService.this) + ":"
				+ SPSettingUtils.getMQTTPort(MQService.this);
		String clientId = "APP_" + SPUtils.getCompanyId(MQService.this) + "_"
				+ SPUtils.getUserId(MQService.this) + "_" + Utils.getIMEI(this);
		Log.i("appdemo", "MQService mqttServiceBuild url:" + url + " clientId:"
				+ clientId);
		// cleanSession(true) means the broker keeps no subscriptions across connections, which is
		// why connectComplete subscribes again after a reconnect.
		HmctMqttService.Builder mqttInfo = new HmctMqttService.Builder()
				.autoReconnect(true).cleanSession(true).clientId(clientId)
				.serverUrl(url)
				.keepAliveInterval(SPSettingUtils.getSipSyncTime() - 7);
		// Kept in a field because initAndConnect reads the builder from here, not from the bundle
		// attached to the broadcast.
		mqttBuilder = mqttInfo;

		Intent startIntent = new Intent();
		// The package restriction limits delivery to this app; the receiver runs later on the main
		// thread, so connecting starts only after onCreate has returned.
		startIntent.setPackage(this.getPackageName());
		startIntent.setAction(MQService.ACTION_START);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mqttBuilder", mqttInfo);
		startIntent.putExtra("bundle_mqtt", bundle);
		this.sendBroadcast(startIntent);
	}

	public void initAndConnect() {
		try {
			// Any exception from building or connecting is only printed; if bulid throws,
			// connect() is skipped and no retry follows.
			hmctMqttService = mqttBuilder.bulid(this);
			mClient = hmctMqttService.getMqttClient();
			connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// stop service
		Logger.i("appdemo", "MQSService onTaskRemoved");
		// stopSelf leads to onDestroy, which calls stop() to disconnect on the handler thread.
		this.stopSelf();
		super.onTaskRemoved(rootIntent);
	}

	public void disConnect() {
		try {
			Log.i("appdemo", "MQService connect disconnect");
			// Unlike stop(), this leaves mStarted, mClient and hmctMqttService unchanged; an
			// exception, including a null service, is caught and printed.
			hmctMqttService.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopMQService() {
		stopSelf();
	}

	public HmctMqttService getMqttService() {
		return hmctMqttService;
	}

	public void subscribe(String stringTopic, int mqttQos) {
		// These delegates have no null check, so they need initAndConnect to have built
		// hmctMqttService first.
		hmctMqttService.subscribeCallBack(stringTopic, mqttQos);
	}

	public void subscribe(String[] stringTopics, int[] mqttQos) {
		hmctMqttService.subscribeCallBack(stringTopics, mqttQos);
	}

	public void unsubscribe(String stringTopic) {
		hmctMqttService.unsubscribeCallBack(stringTopic);
	}

	@Override
	public void messageArrived(String stringTopic, String message, int qos) {
		Log.i("appdemo", "MQService messageArrived topic:" + stringTopic);
		Log.i("appdemo", "MQService messageArrived message:" + message);
		// An empty JSON object carries nothing to store and is dropped before parsing.
		if ("{}".equals(message)) {
			return;
		}

		String userId = SPUtils.getUserId(this);
		Gson gson = new Gson();
		ReceiveMessageBean receiveMessageBean = gson.fromJson(message,
				ReceiveMessageBean.class);
		// Messages whose sender is the current user are ignored, so the user's own echoes are not
		// stored again.
		if (userId.equals(receiveMessageBean.getSenderId())) {
			return;
		}
		String contactsId;
		try {
			// Splitting with limit 3 keeps everything after the second slash, e.g. "im/group/42"
			// gives "42" and "a/b/c/d" gives "c/d"; a topic with fewer than three parts throws and
			// the message is dropped.
			contactsId = stringTopic.split("/", 3)[2];
		} catch (Exception ex) {
			return;
		}
		// Type "1" covers every topic whose third part is not the user's own id.
		String contactsType = "1";
		// a topic addressed to the user itself is a single chat with the sender
		if (userId.equals(contactsId)) {
			contactsId = receiveMessageBean.getSenderId();
			contactsType = "2";
		}

		// insert local database
		Map<Property, Object> equalProperty = new HashMap<>();
		// The query looks up the existing conversation row for this user and contact; when several
		// match, only the first is updated.
		equalProperty.put(MessageEntity_.userId, userId);
		equalProperty.put(MessageEntity_.contactsId, contactsId);
		List<MessageEntity> all = ObjectBoxManager.getInstance()
				.getListEqualCacheData(MessageEntity.class, equalProperty);

		MessageEntity messageEntity;
		if (all.size() > 0) {
			messageEntity = all.get(0);
			// The name is read before conversion so that a group conversation can get it back
			// afterwards.
			String contactsName = messageEntity.getContactsName();
			messageEntity = IMBeanUtil.convertReceiveMessageBean(
					receiveMessageBean, messageEntity);
			// a group's conversation keeps the group's name; its sender is in senderName
			if ("1".equals(contactsType)) {
				messageEntity.setContactsName(contactsName);
			}
			ObjectBoxManager.getInstance().addData(messageEntity,
					MessageEntity.class);
		} else {
			messageEntity = IMBeanUtil.convertReceiveMessageBean(
					receiveMessageBean, null);
			// A new row gets the conversation keys here because the converter is given only the
			// received bean.
			messageEntity.setUserId(userId);
			messageEntity.setContactsId(contactsId);
			messageEntity.setContactsType(contactsType);
			ObjectBoxManager.getInstance().addData(messageEntity,
					MessageEntity.class);
		}

		// With any IM listener registered, the unread count is raised and the message forwarded;
		// otherwise the voice check and the IM UI refresh run instead.
		if (IMListenerManager.instance().getImEventListenersSize() > 0) {

			// add unread
			IMListenerManager.instance().addUnreadMsg(contactsId);

			IMListenerManager.instance().messageArrived(stringTopic, message,
					qos);
		} else {
			HelpUtils.checkVoicePlay(context, stringTopic, message);
			MqttServiceUtil.refreshImUI(true);
		}
	}

	@Override
	public void connectionLost(Throwable throwable) {
		// mStarted stays true here, so a later ACTION_RECONNECT can still call connect() through
		// reconnectIfNecessary.
		stopKeepAlives();
		IMListenerManager.instance().connectionLost(throwable);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		Log.d(DEBUG_TAG, "============deliveryComplete==========");
		Log.i("appdemo", "MQService deliveryComplete IMqttDeliveryToken:"
				+ token);
	}

	@Override
	public void connectSuccess(IMqttToken token) {
		Log.i("appdemo", "MQService connectSuccess IMqttToken:" + token);
		// Listeners subscribe on the first connect through this token; reconnects are handled in
		// connectComplete.
		IMListenerManager.instance().startSubscribe(token);

		// Setting mStarted after a success enables stop(), reconnectIfNecessary and isConnected.
		mStarted = true;
		startKeepAlives();
		netStrategy.refreshNetId();// update when reconnect success
	}

	@Override
	public void connectFailed(IMqttToken token, Throwable throwable) {
		Log.i("appdemo", "MQService connectFailed Throwable:"
				+ throwable.getMessage());
	}

	@Override
	public void subscribeSuccess(IMqttToken token) {
	}

	@Override
	public void subscribeFailed(IMqttToken token, Throwable throwable) {
		Log.i("appdemo", "MQService subscribeFailed Throwable:"
				+ throwable.getMessage());
		Toast.makeText(context, "IM订阅失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) {
		Log.i("appdemo", "MQService connectComplete reconnect " + reconnect
				+ ",serverURI " + serverURI);

		// Only a reconnect renews the group and self subscriptions, since the clean session has
		// dropped them at the broker.
		if (reconnect) {
			MqttServiceUtil.subscribeGroupAndSelf(context);

			IMListenerManager.instance().connectComplete(reconnect, serverURI);
		}

		// The group list is requested after every completed connect, first or repeated.
		refreshGroupList();
	}

	// Check if we are online
	private boolean isNetworkAvailable() {
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// offline.
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return info.isConnected();
	}

	/***********************************************************************
	 * Receiver that listens for connectivity changes and the service actions
	 ***********************************************************************/

	private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action == null || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// connectivity changes are ignored
			} else if (action.equals(ACTION_START)) {
		        Log.i(DEBUG_TAG, "Received ACTION_START");
		        initAndConnect();
		    } else if (action.equals(ACTION_KEEPALIVE)) {
				keepAlive();
			} else if (action.equals(ACTION_RECONNECT)) {
				if (isNetworkAvailable()) {
					reconnectIfNecessary();
				}
			}
		}
	};

	/**
	 * Thrown by sendKeepAlive when isConnected reports false.
	 */
	private class MqttConnectivityException extends Exception {
		// Basic Exception, nothing special
		private static final long serialVersionUID = -7385866796799469420L;
	}

	/**
	 * FLAG_NO_CREATE makes getBroadcast return null instead of creating an intent, so a non-null
	 * result means a matching PendingIntent already exists.
	 */
	private synchronized boolean hasScheduledKeepAlives() {
		Intent i = new Intent();
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		return pi != null;
	}

	/**
	 * Returns early when already connected; being synchronized, it cannot interleave with stop()
	 * or reconnectIfNecessary on this object.
	 */
	private synchronized void connect() {
		Log.i("appdemo", "MQService connect start");

		if (hmctMqttService != null) {
			if (hmctMqttService.isConnected()) {
				return;
			}
		}
		/**
		 * 先判断当前服务是否已经存在，存在直接重连，否则Toast
		 */
		if (hmctMqttService != null) {
			Log.i("appdemo", "MQService connecting ");
			// Passing this as the callback routes every connection and message event back to the
			// IHmctMqttCallBack methods above.
			hmctMqttService.connect(this);
		} else {
			Toast.makeText(context, "IM服务初始化失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**********************************************************************************
	 * Terminates a connection to the MQTT broker.
	 ***********************************************************************************/

	private synchronized void stop() {
		// check mqtt is destroyed
		if (!mStarted) {
			Log.i("appdemo",
					"MQService stop attemtpign to stop connection that isn't running");
			return;
		}
		if (mClient != null) {
			if (hmctMqttService != null) {
				// Only the posting is synchronized; until the runnable runs on the handler thread,
				// mStarted and the fields keep their old values.
				mConnHandler.post(new Runnable() {
					@Override
					public void run() {
						hmctMqttService.disconnect();
						hmctMqttService.close();
						mClient = null;
						hmctMqttService = null;
						mStarted = false;
						stopKeepAlives();
					}
				});

			}
		}
	}

	private void startKeepAlives() {
	}

	/*********************************************************************************
	 * Remove all scheduled keep alives
	 **********************************************************************************/

	private void stopKeepAlives() {
		// The PendingIntent is built with request code 0 and the keep-alive action so
		// AlarmManager.cancel removes alarms holding a matching intent.
		Intent i = new Intent();
		i.setPackage(this.getPackageName());
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
		mAlarmManager.cancel(pi);
	}

	/*********************************************************************************
	 * Connect if we are not connected
	 **********************************************************************************/

	private synchronized void reconnectIfNecessary() {
		// Reconnects only when a connect once succeeded, stop has not run, and the client exists
		// but is disconnected.
		if (mStarted && mClient != null && !mClient.isConnected()) {
			connect();
		}
	}

	public boolean isConnected() {
		// A started flag with a disconnected client is logged; the result is true only when the
		// flag and the client agree.
		if (mStarted && mClient != null && !mClient.isConnected()) {
			Log.i("appdemo",
					"MQService isConnected Mismatch between what we think is connected and what is connected");
		}
		if (mClient != null) {
			return (mStarted && mClient.isConnected()) ? true : false;
		} else {
			return false;
		}
	}

	// Send some dummy data to the broker.
	// This keeps the connection active.
	private synchronized IMqttDeliveryToken sendKeepAlive()
			throws MqttConnectivityException, MqttException {

		// Publishing requires a live connection; otherwise the checked exception reports it to the
		// caller.
		if (!isConnected())
			throw new MqttConnectivityException();

		return hmctMqttService.publishMsg(MQTT_KEEP_ALIVE_MESSAGE, TOPIC,
				MQTT_KEEP_ALIVE_QOS, false);
	}

	// Called on a keep alive broadcast; currently does nothing.
	private synchronized void keepAlive() {
	}

	private class NetStrategy {
		/**
		 * Null means the last recorded network was not Wi-Fi or there was none.
		 */
		String last_bssid = null;

		void refreshNetId() {
			NetworkInfo info = getNetInfo();
			// On Wi-Fi the current BSSID is stored; any other network, or no network, resets it to
			// null.
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				last_bssid = getBssid();
			} else {
				last_bssid = null;
			}
			Logger.d("appdemo", "MQService NetStrategy bssid:" + last_bssid);
		}

		private NetworkInfo getNetInfo() {
			ConnectivityManager cm = MQService.this.context
					.getSystemService(ConnectivityManager.class);
			return cm.getActiveNetworkInfo();
		}

		private String getBssid() {
			WifiManager wm = MQService.this.context
					.getSystemService(WifiManager.class);
			return wm.getConnectionInfo().getBSSID();
		}

		/**
		 * For example, stored "A" and now Wi-Fi "B" returns true and stores "B", and a second call
		 * returns false; leaving Wi-Fi for mobile returns true once, while no network returns
		 * false and keeps the stored value.
		 */
		private boolean isWifiChange() {
			NetworkInfo info = getNetInfo();
			if (info == null || !info.isAvailable()) {
				return false;
			}

			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				String bssid = getBssid();
				if (TextUtils.equals(bssid, last_bssid)) {
					return false;
				}
				last_bssid = bssid;
				return true;
			} else {
				if (last_bssid != null) {
					last_bssid = null;
					return true;
				}
				return false;
			}
		}

	}

	public void refreshGroupList() {
		// The refresh is asked for only while connected, using the FS user id from settings.
		if (hmctMqttService != null && hmctMqttService.isConnected()) {
			Logger.d(DEBUG_TAG, "refreshGroupList...");
			hmctMqttService.refreshGroupListOfUser(SPUtils
					.getFsUserID(context));
		}
	}

	/**
	 * Returns null when no service has been built, so callers must handle null.
	 */
	public ArrayList<CallGroupBean> getGroupIdList() {
		if (hmctMqttService != null) {
			return hmctMqttService.getGroupIdList();
		} else {
			return null;
		}

	}
}
