/*
 * Keeps one signalling WebSocket and turns each incoming JSON signal into call or messaging
 * events. connect opens the socket, with optional TLS and a client key store, and arms a wakeup
 * alarm. MyWebSocket reports back through the IEvent callbacks, and handleMessage hands each frame
 * to handleCustomMessage, which parses it and dispatches on message type and signal. Work that
 * touches activities, toasts or the current CallSession is posted to the main-thread handler.
 * Every ISocketMessage callback, including the forwarded RTC engine events, runs on one
 * single-thread executor. unConnect tears the socket down and drops work still queued on the
 * handler.
 */
package com.bradalor.hailianphone.socket;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.MessUtils;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhoneService;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.assistant.AssistantActivity;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.call.CallIncomingActivity;
import com.bradalor.hailianphone.call.CallOutgoingActivity;
import com.bradalor.hailianphone.call.CallReceivedActivity;
import com.bradalor.hailianphone.receivers.KeepAliveReceiver;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SocketManager implements IEvent {

    private static final String TAG = "dds_SocketManager";
    /**
     * Bound to the main looper, so posted call-screen and session work runs on the UI thread.
     * unConnect clears everything still queued here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly, so the object given to setUserStateCallback must be kept alive elsewhere, or
     * its callbacks silently stop.
     */
    private WeakReference<IUserState> iUserState;
    /**
     * Null before the first connect and after unConnect. connect builds a new instance only when
     * this is null or not open.
     */
    private MyWebSocket webSocket;
    /**
     * Weak references in a copy-on-write list. Iteration walks a snapshot, so listeners can be
     * added or removed while a broadcast runs. Entries whose referent was collected are skipped
     * but stay in the list.
     */
    private List<WeakReference<ISocketMessage>> messageListeners;
    /**
     * One worker thread, so listener notifications run strictly in submission order and never
     * overlap one another.
     */
    private ExecutorService executor;

    /**
     * Private, so the only instance is the one Holder creates.
     */
    private SocketManager() {
        executor = Executors.newSingleThreadExecutor();
        messageListeners = new CopyOnWriteArrayList<>();
    }

    public static SocketManager getInstance() {
        return Holder.socketManager;
    }

    /**
     * Initialization-on-demand holder: the instance is created on the first getInstance call, and
     * class loading makes that creation thread-safe without locks.
     */
    private static class Holder {
        private static final SocketManager socketManager = new SocketManager();
    }

    /**
     * Does nothing if a socket exists and is open, so repeated calls don't stack connections. The
     * URI is wsUrl followed directly by userId with no separator, so wsUrl must already end with
     * whatever separator the server expects. A malformed result is printed, and the method returns
     * before any socket or alarm is created.
     */
    public void connect(String wsUrl, String userId, int appType) {
        Log.i("appdemo", "jdoe SocketManager connect userId:" + userId);
        if (webSocket == null || !webSocket.isOpen()) {
            URI uri;
            try {
                String webSocketUrl = wsUrl + "/" + userId + "/" + appType;
                String urls = wsUrl + userId;
                Log.i("appdemo", "jdoe SocketManager connect urls:" + urls);
                uri = new URI(urls);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return;
            }
            webSocket = new MyWebSocket(uri, this, 10000);
            // 配置服务器证书
            if (wsUrl.startsWith("wss")) {
                try {
                    // With MessUtils.isWSS, the context takes its key managers from
                    // HttpUtils.getKeyStore() with a null key password. Null trust managers let
                    // the provider's default trust apply. The same context also becomes the
                    // process-wide default HttpsURLConnection factory, so later HttpsURLConnection
                    // requests in the app present these keys too.
                    if (MessUtils.isWSS) {
                        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                        kmf.init(HttpUtils.getKeyStore(), null);
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(kmf.getKeyManagers(), null, new java.security.SecureRandom());
                        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

                        SSLSocketFactory factory = null;
                        if (sslContext != null) {
                            Log.i("appdemo", "jdoe SocketManager sslContext != null");
                            factory = sslContext.getSocketFactory();
                        }
                        if (factory != null) {
                            Log.i("appdemo", "jdoe SocketManager factory != null");
                            webSocket.setSocket(factory.createSocket());
                        }
                    } else {
                        // Without isWSS, the context gets no key or trust managers of its own, so
                        // only provider defaults apply and no key store is loaded.
                        SSLContext context = SSLContext.getInstance("TLS");
                        if (context != null) {
                            // 配置证书的验证方式
                            context.init(null, null, new java.security.SecureRandom());
                        }
                        SSLSocketFactory factory = null;
                        if (context != null) {
                            factory = context.getSocketFactory();
                        }
                        if (factory != null) {
                            webSocket.setSocket(factory.createSocket());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The subprotocol header is added before connect(), because WebSocket headers travel
            // only in the opening handshake.
            webSocket.addHeader("Sec-WebSocket-Protocol", "hailian-signalling");
            webSocket.setConnectionLostTimeout(0);
            webSocket.connect();

            // Each newly created socket arms a one-shot broadcast to KeepAliveReceiver 80 seconds
            // later. The delay is measured on the elapsed-realtime clock, so wall-clock changes
            // don't shift it.
            Intent pollingIntent = new Intent(ContextUtil.get(), KeepAliveReceiver.class);
            // Request code 0 and the same explicit intent yield the same PendingIntent on every
            // call, so a later connect replaces a still-pending alarm rather than adding a second
            // one. FLAG_ONE_SHOT lets it be sent once.
            PendingIntent pollingPendingIntent = PendingIntent.getBroadcast(ContextUtil.get(), 0, pollingIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager pollingAlarmManager = (AlarmManager) ContextUtil.get().getSystemService(Context.ALARM_SERVICE);
            int pollTime = 80*1000;    // 80s心跳
            // The WAKEUP clock with setExactAndAllowWhileIdle fires even in Doze and wakes the
            // device. For example, armed when elapsedRealtime is 1,000,000 ms, it fires at
            // 1,080,000 ms.
            pollingAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + pollTime,    // 闹钟发起时间
                    pollingPendingIntent);

        }
    }

    /**
     * Pings only when MyWebSocket reports CONNECTED and is otherwise a silent no-op. Send failures
     * are logged, not thrown to the caller.
     */
    public void sendPing() {
        Log.d("socketManager", "sendPing");
        if (webSocket != null && webSocket.getConStatus() == MyWebSocket.ConStatus.CONNECTED) {
            try {
                webSocket.sendPing();
            } catch (Exception e) {
                Log.d("socketManager", "sendPing Exception:" + e.getMessage());
            }
        }

    }

    /**
     * No-op without a socket. The disconnect signal is sent only while the status is CONNECTED,
     * before close. Nulling the field makes the next connect build a fresh socket.
     * removeCallbacksAndMessages(null) discards every runnable still posted on the handler,
     * including queued reconnects and pending call-screen updates.
     */
    public void unConnect() {
        Log.i("appdemo", "jdoe SocketManager unConnect ");
        if (webSocket != null) {
            if (webSocket.getConStatus() == MyWebSocket.ConStatus.CONNECTED) {
                webSocket.send(MessUtils.generateDisconnectSig());
            }
            webSocket.setConnectFlag(false);
            webSocket.close();
            webSocket = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The payload is logged through debugLarge first, then sent only if the status is CONNECTED
     * and isConnected() is also true. Otherwise it is dropped with no queue and no error.
     */
    public void send(String jsonString) {
        debugLarge("appdemo", "jdoe SocketManager MyWebSocket onMessage send   jsonString:" + jsonString);
        if (webSocket != null) {
            if (webSocket.getConStatus() == MyWebSocket.ConStatus.CONNECTED) {
                if (webSocket.isConnected()) {
                    webSocket.send(jsonString);
                }
            }
        }
    }

    @Override
    public void onOpen() {
        Log.i("appdemo", "jdoe SocketManager onOpen ");
    }

    @Override
    public void handleMessage(String text) {
        handleCustomMessage(text);
    }

    @Override
    public void reConnect() {
        Log.i("appdemo", "jdoe SocketManager  reConnect");
        handler.post(() -> {
            if (webSocket != null) {
                webSocket.reconnect();
            }
        });
    }

    @Override
    public void onLocalConnect(String reason, String code) {
        Log.i("appdemo", "jdoe SocketManager onLocalConnect  code:" + code);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (SPUtils.getAccountOnlineStatus(ContextUtil.get()) == 1) {
                    for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                        ISocketMessage iSocketMessageListener = messageListener.get();
                        if (iSocketMessageListener != null) {
                            iSocketMessageListener.didLocalConnect(reason, code);
                        }
                    }
                } else {
                    if (iUserState != null && iUserState.get() != null) {
                        iUserState.get().loginStatus(reason, code);
                    }
                }
            }
        });
    }

    /**
     * Delegates to the socket; nothing happens when there is none.
     */
    public void notifyWait() {
        Log.i("appdemo", "jdoe SocketManager notifyWait");
        if (webSocket != null) {
            webSocket.notifyWait();
        }
    }

    /**
     * 判断是否已经正常连接
     */
    public boolean isWebsocketConnected() {
        // A null socket counts as disconnected. Otherwise both the CONNECTED status and the
        // socket's own isConnected() must agree.
        if (webSocket != null) {
            if (webSocket.getConStatus() == MyWebSocket.ConStatus.CONNECTED) {
                return webSocket.isConnected();
            }
        }
        return false;
    }

    /**
     * Runs on the caller's thread, unlike the listener fan-out. It forwards to
     * IUserState.userLogin and is skipped when no callback is registered or it has been collected.
     * handleCustomMessage calls it for every disconnectack, and for connectack only while the
     * account is not online and AssistantActivity exists.
     */
    public void loginStatus(String userId, String sig, String code) {
        Log.i("appdemo", "jdoe SocketManager loginSuccess\uFF1A " + userId + " sig:" + sig + " code:" + code);
        if (iUserState != null && iUserState.get() != null) {
            iUserState.get().userLogin(userId, sig, code);
        }
    }

    /**
     * Runs on the main thread. If the incoming-call screen is up and no answered-call screen
     * exists, it is closed with a toast and the session is not told. If both screens exist, the
     * incoming screen is closed and the cancel still reaches the current CallSession. Its only
     * caller passes reason 5.
     */
    private void onCancel(int reason) {
        Log.i("appdemo", "jdoe SocketManager  onCancel reason\uFF1A" + reason);
        handler.post(() -> {
            if (CallIncomingActivity.instance() != null) {
                if (CallReceivedActivity.instance() == null) {
                    CallIncomingActivity.instance().finishActivity(1);
                    Toast.makeText(ContextUtil.get(), "\u5BF9\u65B9\u6302\u65AD", Toast.LENGTH_SHORT).show();
                    Log.i("appdemo", "jdoe SocketManager  onCancel return;");
                    return;
                } else {
                    Log.i("appdemo", "jdoe SocketManager  onCancel only finish");
                    CallIncomingActivity.instance().finishActivity(1);
                }
            }
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                Log.i("appdemo", "jdoe SocketManager  onCancel currentSession != null");
                session.onCancel(reason);
            }
        });
    }

    /**
     * Hands the ring signal's sender to the current session as ring-back on the main thread, and
     * drops it when no session exists.
     */
    private void onRing(String fromId) {
        Log.i("appdemo", "jdoe SocketManager  onRing\uFF1A " + fromId);
        handler.post(() -> {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onRingBack(fromId);
            }
        });
    }


    /**
     * Headset handling runs synchronously on the caller's thread, and only when no outgoing-call
     * screen exists and the call type is neither ptt nor tempptt. A null call type counts as
     * neither. The session decisions below run later on the executor, against whatever session
     * exists then.
     */
    private void onNewPeer(BusiIMInfoBean busiIMInfoBean) {
        Log.i("appdemo", "jdoe SocketManager onNewPeer...");
        String callOut1 = busiIMInfoBean.getCallOut();
        String roomId1 = busiIMInfoBean.getRoomId();
        Log.i("appdemo", "jdoe SocketManager onNewPeer callOut11:" + callOut1 + ", roomId11:" + roomId1);

        if (!CallOutgoingActivity.isInstanced()) {
            if (!"ptt".equals(busiIMInfoBean.getCallType()) && !"tempptt".equals(busiIMInfoBean.getCallType())) {
                HelpUtils.opHeadset(ContextUtil.get());
            }
        }
        executor.execute(() -> {
            String callOut = busiIMInfoBean.getCallOut();
            String roomId = busiIMInfoBean.getRoomId();
            Log.i("appdemo", "jdoe SocketManager onNewPeer  callOut:" + callOut + ", roomId:" + roomId);
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            Log.i("appdemo", "jdoe SocketManager onNewPeer  currentSession:" + session);
            // With an active session and callOut "1", the peer joins the current call unless
            // PhoneUtils reports a call already running, in which case the new peer is only
            // logged.
            if (session != null) {
                if ("1".equals(callOut)) {
                    // For tempptt, a broadcast announces the temporary group. The room id is the
                    // group number, and the same id with a fixed prefix is the group name.
                    if ("tempptt".equals(busiIMInfoBean.getCallType())) {
                        Intent intent = new Intent();
                        intent.setAction("hisense.phone.temporarycall");
                        intent.putExtra("groupNum", roomId);
                        intent.putExtra("groupName", "\u4E34" + roomId);
                        ContextUtil.get().sendBroadcast(intent);
                    }
                    boolean callRuning = PhoneUtils.isCallRunning(session);
                    Log.e("appdemo", "jdoe SocketManager onNewPeer isCallRunning:" + callRuning);
                    if (!callRuning) {
                        Log.e("appdemo", "jdoe SocketManager onNewPeer callOut==1 run");
                        session.newPeer(busiIMInfoBean);
                        // Voice and conference types, compared case-insensitively, also enter the
                        // RTC room named by roomId with the MessUtils service id, user id and key,
                        // then mark the room status VOICE. Other types get only session.newPeer.
                        if ("voice".equals(busiIMInfoBean.getCallType().toLowerCase())
                                || "conference".equals(busiIMInfoBean.getCallType().toLowerCase())) {
                            IHiCloudRTCEngine.sharedInstance(ContextUtil.get())
                                    .enterRoom(MessUtils.serviceId, roomId, MessUtils.UserId, MessUtils.serviceKey);
                            JhkManager.instance().setRoomStatus(JhkManager.RoomStatus.VOICE);
                        }
                    } else {
                        Log.e("appdemo", "jdoe SocketManager onNewPeer callOut==1 have run,other callIn not run");
                    }
                } else {
                    // With a session present, any callOut other than "1" is treated as an incoming
                    // call and handed to PhoneManager on the main thread.
                    handler.post(() -> {
                        if (PhoneManager.getInstance() != null) {
                            PhoneManager.getInstance().comingCallHanding(busiIMInfoBean);
                        }
                    });
                }
            } else {
                // With no session, only callOut "0" starts incoming-call handling. Any other
                // value, including null, is logged and dropped.
                if ("0".equals(callOut)) {
                    Log.i("appdemo", "jdoe SocketManager onNewPeer  currentSession==null callOut==0 ");
                    handler.post(() -> {
                        if (PhoneManager.getInstance() != null) {
                            PhoneManager.getInstance().comingCallHanding(busiIMInfoBean);
                        }
                    });
                } else {
                    Log.i("appdemo", "jdoe SocketManager onNewPeer  currentSession==null ");
                }
            }
        });
    }

    /**
     * Logs only; publish signals have no further effect.
     */
    private void onPublish(BusiIMInfoBean busiIMInfoBean) {
        Log.i("appdemo", "jdoe SocketManager onPublish  busiIMInfoBean");
    }

    /**
     * Mirrors onCancel on the main thread. An open incoming-call screen consumes the reject: it is
     * closed, a toast shows the CallEndReason name, and the session is untouched. Otherwise the
     * current session gets onRefuse. In the screen branch, reason indexes CallEndReason.values()
     * directly, so it must lie between 0 and values().length - 1.
     */
    public void onReject(int reason) {
        Log.i("appdemo", "jdoe SocketManager  onReject");

        handler.post(() -> {
            if (CallIncomingActivity.instance() != null) {
                CallIncomingActivity.instance().finishActivity(1);
                Toast.makeText(ContextUtil.get(), "" + EnumType.CallEndReason.values()[reason].name(), Toast.LENGTH_SHORT).show();
                Log.i("appdemo", "jdoe SocketManager  onReject return;");
                return;
            }
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onRefuse(reason);
            }
        });
    }

    /**
     * Passes the peer id and offer description to the current session on the main thread, and does
     * nothing without a session.
     */
    public void onOffer(String peerId, String description, String remoteId) {
        Log.i("appdemo", "jdoe SocketManager  onOffer:" + peerId);
        handler.post(() -> {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onReceiveOffer(peerId, description);
            }
        });
    }

    /**
     * The answer bean goes to the current session on the main thread, or is dropped when there is
     * none.
     */
    private void onAnswer(BusiIMInfoBean busiIMInfoBean) {
        Log.i("appdemo", "jdoe SocketManager  onAnswer");
        handler.post(() -> {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onReceiverAnswer(busiIMInfoBean);
            }
        });
    }

    /**
     * Same as onReject: an open incoming-call screen is closed with a toast and the session is not
     * told. Otherwise the current session handles the leave.
     */
    private void onLeave(BusiIMInfoBean busiIMInfoBean) {
        Log.i("appdemo", "jdoe SocketManager  onLeave");

        handler.post(() -> {
            if (CallIncomingActivity.instance() != null) {
                CallIncomingActivity.instance().finishActivity(1);
                Toast.makeText(ContextUtil.get(), "\u5BF9\u65B9\u6302\u65AD", Toast.LENGTH_SHORT).show();
                Log.i("appdemo", "jdoe SocketManager  onLeave return;");
                return;
            }

            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onLeave(busiIMInfoBean);
            }
        });
    }

    /**
     * Hands the changeaudio sender to the session's onTransAudio on the main thread.
     */
    private void onTransAudio(String userId) {
        Log.i("appdemo", "jdoe SocketManager  onTransAudio:" + userId);

        handler.post(() -> {
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session != null) {
                session.onTransAudio(userId);
            }
        });
    }


    /**
     * Executor fan-out to each live listener's didMessageAck. Used for createack, offerack,
     * graback and freeack.
     */
    private void onMessageAck(BusiIMInfoBean busiIMInfoBean) {
        Log.i("appdemo", "jdoe SocketManager onMessageAck");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.didMessageAck(busiIMInfoBean);
                    }
                }
            }
        });

    }

    /**
     * Executor fan-out to didSig, used for signals that listeners interpret themselves, such as
     * mute, groupopt, accept, destroy and connectack while online.
     */
    private void onOpSig(BusiIMInfoBean busiIMInfoBean) {
        Log.i("appdemo", "jdoe SocketManager onOpSig busiIMInfoBean ");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.didSig(busiIMInfoBean);
                    }
                }
            }
        });

    }

    /**
     * Delivers server messages to PhoneService on the executor thread. The message is dropped if
     * no service instance exists at that moment.
     */
    private void onRemoteMessage(BusiIMInfoBean busiIMInfoBean) {
        Log.i("appdemo", "jdoe SocketManager onRemoteMessage busiIMInfoBean ");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (PhoneService.instance() != null) {
                    PhoneService.instance().messageReceived(busiIMInfoBean);
                }

            }
        });
    }


    /**
     * The callJHK methods forward RTC engine events to every live listener through the same
     * executor. Engine events and socket signals thus reach listeners in one ordered stream, off
     * the engine's calling thread.
     */
    public void callJHKError(final HiCloudRTCCode.HiCloudRTCErrorCode errorCode, final String errorInfo) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.onError(errorCode, errorInfo);
                    }
                }
            }
        });
    }

    /**
     * The elapsed value reaches each listener's onEnterRoom unchanged.
     */
    public void callJHKEnterRoom(final long elapsed) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.onEnterRoom(elapsed);
                    }
                }
            }
        });

    }

    public void callJHKExitRoom(final int reason) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.onExitRoom(reason);
                    }
                }
            }
        });
    }

    public void callJHKUserJoin(final String userId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.onUserJoin(userId);
                    }
                }
            }
        });

    }

    /**
     * User id and reason are forwarded unchanged to onUserOffline.
     */
    public void callJHKUserOffline(final String userId, final int reason) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.onUserOffline(userId, reason);
                    }
                }
            }
        });
    }

    public void callJHKUserAudioAvailable(final String userId, final boolean available) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.onUserAudioAvailable(userId, available);
                    }
                }
            }
        });
    }

    public void callJHKConnectionLost() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.onConnectionLost();
                    }
                }
            }
        });
    }

    public void callJHKConnectionRecovery() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.onConnectionRecovery();
                    }
                }
            }
        });
    }

    public void callJHKLocalVideoAvailable(final boolean available) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.onLocalVideoAvailable(available);
                    }
                }
            }
        });
    }

    /**
     * The volume list reference itself is captured, so listeners see any changes the caller makes
     * to it before the executor runs.
     */
    public void callJHKUserAudioVolume(final List<HiCloudRTCBase.AudioVolumeInfo> userVolumes, final int totalVolume, final String inspireUser) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.onUserAudioVolume(userVolumes, totalVolume, inspireUser);
                    }
                }
            }
        });
    }

    public void callJHKUserVideoAvailable(final String userId, final boolean available, final int videoEnableCapture) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.onUserVideoAvailable(userId, available, videoEnableCapture);
                    }

                }

            }
        });

    }

    public void callJHKStreamsStatus(final List<HiCloudRTCBase.UserStreamStatus> userStreamStatusList) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.onUserStreamsStatus(userStreamStatusList);
                    }

                }
            }
        });

    }

    /**
     * The stats object is handed to listeners as is, on the executor thread.
     */
    public void callJHKRTCStatistics(final HiCloudRTCStats stats) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    ISocketMessage iSocketMessageListener = messageListener.get();
                    if (iSocketMessageListener != null) {
                        iSocketMessageListener.onRTCStatistics(stats);
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier callback. Only a weak reference is kept, so the caller must hold the
     * object strongly for it to keep receiving events.
     */
    public void setUserStateCallback(IUserState iUserState) {
        this.iUserState = new WeakReference<>(iUserState);
    }

    /**
     * Null listeners are ignored. Adding the same listener twice creates two entries, so it
     * receives every event twice.
     */
    public void addSocketMessageListener(ISocketMessage listener) {
        if (listener != null && messageListeners != null) {
            Log.i("appdemo", "jdoe SocketManager add Listener");
            messageListeners.add(new WeakReference<ISocketMessage>(listener));
        }
    }

    /**
     * Matches by identity and keeps scanning, so every entry for the listener is removed. Removing
     * during the loop is allowed because the copy-on-write iterator walks a snapshot. Entries
     * whose listener was already collected are not cleaned up here.
     */
    public void removeSocketMessageListener(ISocketMessage listener) {
        if (listener != null) {
            if (messageListeners != null) {
                for (WeakReference<ISocketMessage> messageListener : messageListeners) {
                    if (messageListener.get() == listener) {
                        Log.i("appdemo", "jdoe SocketManager removeSIPListener  ");
                        messageListeners.remove(messageListener);
                        messageListener.clear();
                    }
                }
            }
        }
    }


    /**
     * Logcat truncates long entries, so content is logged in 3900-character pieces. For 9000
     * characters, the first 3900 are logged, and the 5100 left exceed 3900, so the method
     * recurses: 3900 more, then the final 1200. At exactly 7800, the remainder equals 3900 and is
     * logged directly.
     */
    public static void debugLarge(String TAG, String content) {
        int max_length = 3900;
        if (content.length() > max_length) {
            String substring = content.substring(0, max_length);
            Log.i(TAG, substring);
            substring = content.substring(max_length, content.length());
            if (content.length() - max_length > max_length) {
                debugLarge(TAG, substring);
            } else {
                Log.i(TAG, substring);
            }
        } else {
            Log.i(TAG, content);
        }
    }

    /**
     * JSON that MessUtils cannot turn into a bean is dropped. msgType is matched
     * case-insensitively against three families, and sig is lowercased before matching. Unknown
     * types or signals, and a null sig, pass through every branch with no effect.
     */
    private void handleCustomMessage(String text) {
        BusiIMInfoBean busiIMInfoBean = (BusiIMInfoBean) MessUtils.jsonToObject(BusiIMInfoBean.class, text);
        if (busiIMInfoBean == null) {
            Log.i("appdemo", "jdoe SocketManager handleCustomMessage busiIMInfoBean==null");
            return;
        }
        // This family carries operation acks and call signals. connectack goes to listeners when
        // the account is online, to loginStatus only while AssistantActivity exists, and is
        // otherwise dropped.
        if (null != busiIMInfoBean.getMsgType() && "WsOpToClient".toLowerCase().equals(busiIMInfoBean.getMsgType().toLowerCase())) {
            if (null != busiIMInfoBean.getSig() && "connectack".equals(busiIMInfoBean.getSig().toLowerCase())) {
                String uid = busiIMInfoBean.getUid();
                String sig = busiIMInfoBean.getSig();
                String code = busiIMInfoBean.getCode();
                if (SPUtils.getAccountOnlineStatus(ContextUtil.get()) == 1) {
                    Log.i("appdemo", "jdoe SocketManager handleCustomMessage ACCOUNT_ONLINE");
                    onOpSig(busiIMInfoBean);
                } else if (AssistantActivity.instance() != null) {
                    Log.i("appdemo", "jdoe SocketManager handleCustomMessage loginStatus");
                    loginStatus(uid, sig, code);
                }
            } else if (null != busiIMInfoBean.getSig() && "disconnectack".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage disconnectack");
                String uid = busiIMInfoBean.getUid();
                String sig = busiIMInfoBean.getSig();
                String code = busiIMInfoBean.getCode();
                loginStatus(uid, sig, code);
            } else if (null != busiIMInfoBean.getSig() && "createack".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage createack");
                onMessageAck(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "newpeer".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage newpeer");
                onNewPeer(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "publish".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage publish");
                onPublish(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "offerack".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage offerack");
                onMessageAck(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "answer".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage answer ");
                onAnswer(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "graback".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage graback");
                onMessageAck(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "freeack".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage freeack");
                onMessageAck(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "unmute".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage unmute");
                onOpSig(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "mute".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage mute");
                onOpSig(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "sercandidate".equals(busiIMInfoBean.getSig().toLowerCase())) {
                // sercandidate 信令不做处理
            } else if (null != busiIMInfoBean.getSig() && "groupopt".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager  groupopt");
                onOpSig(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "updateopt".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager  updateopt");
                onOpSig(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "recall".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("webrtc", "jdoe SocketManager  recall");
                onOpSig(busiIMInfoBean);
            }
        } else if (null != busiIMInfoBean.getMsgType() && "WsOpServerToClient".toLowerCase().equals(busiIMInfoBean.getMsgType().toLowerCase())) {
            Log.i("appdemo", "jdoe SocketManager  WsOpServerToClient");
            if (null != busiIMInfoBean.getSig() && "message".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager  message");
                onRemoteMessage(busiIMInfoBean);
            }
        } else if (null != busiIMInfoBean.getMsgType() && "WsOpServerDoToClient".toLowerCase().equals(busiIMInfoBean.getMsgType().toLowerCase())) {
            if (null != busiIMInfoBean.getSig() && "cancel".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage cancel");
                onCancel(5);
            } else if (null != busiIMInfoBean.getSig() && "changeaudio".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage changeaudio");
                String fromUserId = busiIMInfoBean.getFromUserId();
                onTransAudio(fromUserId);
            } else if (null != busiIMInfoBean.getSig() && "ring".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage ring");
                String fromUserId = busiIMInfoBean.getFromUserId();
                onRing(fromUserId);
            } else if (null != busiIMInfoBean.getSig() && "reject".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage reject");
                busiIMInfoBean.getFromUserId();
                // The reason is converted to text and then parsed, which works whether the bean
                // stores it as a number or as numeric text. If getReason returns null, the text is
                // "null" and parseInt throws NumberFormatException.
                int reason = Integer.parseInt(String.valueOf(busiIMInfoBean.getReason()));
                onReject(reason);
            } else if (null != busiIMInfoBean.getSig() && "accept".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage accept");
                onOpSig(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "leave".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage leave");
                onLeave(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "destroy".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("appdemo", "jdoe SocketManager handleCustomMessage destroy");
                onOpSig(busiIMInfoBean);
            } else if (null != busiIMInfoBean.getSig() && "monitor".equals(busiIMInfoBean.getSig().toLowerCase())) {
                Log.i("webrtc", "jdoe SocketManager handleCustomMessage monitor");
                onOpSig(busiIMInfoBean);
            }
        }
    }
}
