/*
 * Runs a JSON-over-WebSocket signaling session for a real-time room: joining and leaving,
 * publishing and subscribing streams, exchanging SDP offers and ICE candidates, and passing server
 * notifications to a SignalingEvents listener. Every public request is posted onto one signaling
 * thread, which also owns the socket, the per-candidate socket map, the session ID and the list of
 * pending requests. connectToRoom opens one WebSocket per candidate host, and the first one to
 * open sends the join; later ones are closed. Each outgoing request carries its name and a random
 * request ID and is saved with a 10 s timeout; a response matched on both values cancels that
 * timeout and hands back the original request. After the join response a heartbeat loop starts and
 * runs at the interval the server returns, and leaving sets CLOSING so that the socket's close is
 * reported as a user leave rather than a failure.
 */
package com.zalmevik.hirtc.android.kit;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zalmevik.dns.HiCloudDnsClient;
import com.zalmevik.dns.HostReplaceUtil;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;

import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

/**
 * @hide
 */
public class HiCloudSignalingClient {

    /*
     * Json message fields
     */
    private static final String KEY_NAME = "name";
    /**
     * Holds the per-API payload: packRequest nests the request body under it, and
     * parseServerMessage extracts it from every incoming response or notification before
     * dispatching.
     */
    private static final String KEY_CONTENT = "content";
    private static final String KEY_RESULT = "result";
    private static final String KEY_RESULT_DETAIL = "detail";
    private static final String KEY_RESULT_CODE = "code";
    private static final String KEY_SESSION_ID = "session";
    private static final String KEY_MESSAGE_TYPE = "msgType";
    private static final String KEY_REQUEST_ID = "requestID";
    /**
     * Envelope type: outgoing messages are always "request", and parseServerMessage discards
     * incoming messages whose type is neither "response" nor "notify".
     */
    private static final String KEY_TYPE = "type";
    private static final String TYPE_RESPONSE = "response";
    private static final String TYPE_NOTIFY = "notify";
    private static final String TYPE_REQUEST = "request";
    /**
     * Wall-clock milliseconds written by packRequest; incoming messages must carry it too, because
     * parseServerMessage reads it with getLong, which throws when it is missing.
     */
    private static final String KEY_TIMESTAMP = "stamp";
    /**
     * Same key text as KEY_TYPE, but it is read and written inside the content object, so it does
     * not clash with the envelope type.
     */
    private static final String KEY_NEGOTIATE_TYPE = "type";

    /*
     * Json message content fields
     */
    private static final String CONTENT_VIDEO_CLARITY_MODE = "quality";

    /**
     * Sent in the join content; connectToRoom always passes the "ip:port" string here, even when
     * the WebSocket itself was opened through the domain.
     */
    private static final String CONTENT_HOST = "host";
    private static final String CONTENT_LAYERS = "layers";
    /**
     * In publish requests this is the position of the layer in the caller's list (0-based); in
     * layerReqChanged notifications and stream descriptions it is shifted by one before it reaches
     * the listener.
     */
    private static final String CONTENT_LAYER_INDEX = "layerIndex";
    private static final String CONTENT_LAYER_WIDTH = "width";
    private static final String CONTENT_LAYER_HEIGHT = "height";
    private static final String CONTENT_LAYER_FPS = "frameRate";
    /**
     * Target bitrate of one simulcast layer, copied to and from VideoLayerInfo.targetBitrate.
     */
    private static final String CONTENT_LAYER_BPS = "targetBw";

    private static final String CONTENT_USER_ID = "userID";
    private static final String CONTENT_SECURE = "secure";
    private static final String CONTENT_SIGNATURE = "signature";
    private static final String CONTENT_MIN_VIDEO_BANDWIDTH = "minVideoBw";
    private static final String CONTENT_REUSE = "reuse";
    private static final String CONTENT_NEGOTIATE_TYPE_OFFER = "offer";
    private static final String CONTENT_NEGOTIATE_TYPE_RENEGO = "renego";
    private static final String CONTENT_NEGOTIATE_TYPE_ANSWER = "answer";
    private static final String CONTENT_NEGOTIATE_TYPE_CANDIDATE = "candidate";
    private static final String CONTENT_NEGOTIATE_TYPE_READY = "ready";
    private static final String CONTENT_NEGOTIATE_TYPE_FAIL = "failed";
    private static final String CONTENT_MESSAGE_USER_LIST = "userList";
    private static final String CONTENT_MESSAGE_DATA_TYPE = "dataType";
    private static final String CONTENT_MESSAGE_DATA = "data";

    /**
     * Stream kind inside a stream object; parseRemoteStream treats "screen" as a secondary stream
     * and "camera" or any other value as the main stream.
     */
    private static final String CONTENT_STREAM_TYPE = "type";
    private static final String CONTENT_STREAM_TYPE_CAMERA = "camera";
    private static final String CONTENT_STREAM_TYPE_SCREEN = "screen";
    private static final String CONTENT_AUDIO_ENABLE = "audio";
    private static final String CONTENT_VIDEO_ENABLE = "video";
    private static final String CONTENT_AUDIO_MUTE = "muteAudio";
    private static final String CONTENT_STREAM_LABEL = "label";
    private static final String CONTENT_VIDEO_MUTE = "muteVideo";
    private static final String CONTENT_ROOM_USERS = "users";
    private static final String CONTENT_STREAMS = "streams";
    private static final String CONTENT_STREAMS_SUBSCRIPTION = "subStreams";
    /**
     * Integer kick sponsor passed straight to onKicked; getInt makes it mandatory in kick
     * notifications.
     */
    private static final String CONTENT_KICK_TYPE = "by";
    private static final String CONTENT_KICK_SPONSOR_UID = "uid";
    private static final String CONTENT_KICK_SPONSOR_IP = "ip";
    private static final String CONTENT_KICK_CODE = "code";
    private static final String CONTENT_KICK_DETAIL = "detail";
    private static final String CONTENT_STREAM = "stream";
    /**
     * Stream info string: either the JSON built by makeStreamInfo or plain app text, which
     * parseStreamInfo accepts when the string is not valid JSON.
     */
    private static final String CONTENT_VIDEO_INFO = "info";
    private static final String CONTENT_TOKEN_ID = "id";
    /**
     * Boolean weak-network flag; a true value on a stream description sets its local net quality
     * to Vbad.
     */
    private static final String CONTENT_NET_STATUS = "weak";
    /**
     * Bit mask compared with StreamUpdateAction ids in parseStreamInfo to decide which parts of
     * the info string apply.
     */
    private static final String CONTENT_UPDATE_ACTION = "act";
    private static final String CONTENT_SCREEN_EVENT = "screen";
    /**
     * Key for the app-owned part of the stream info; the same text is also used as the dataType of
     * user messages sent by sendMessageTo.
     */
    private static final String CONTENT_DATA_OWNER_APP = "app";
    /**
     * Key for the rtc-owned part of the stream info; its value is itself a JSON string holding the
     * screen event.
     */
    private static final String CONTENT_DATA_OWNER_RTC = "rtc";
    private static final String CONTENT_NAME = "name";
    private static final String CONTENT_ROLE = "role";
    private static final String CONTENT_DEVICE_TYPE = "dType";

    private static final String CONTENT_MAX_VIDEO_BANDWIDTH = "maxVideoBw";
    private static final String CONTENT_PRIVATEID = "privateID";
    /**
     * Message type is chosen from the recipient count in the message overload of
     * sendMessageInternal, and the same three values are accepted on notifications.
     */
    private static final String CONTENT_MESSAGE_TYPE_UNICAST = "unicast";
    private static final String CONTENT_MESSAGE_TYPE_BROADCAST = "broadcast";
    private static final String CONTENT_MESSAGE_TYPE_MULTICAST = "multicast";
    private static final String CONTENT_MEETING_ID = "meetingID";
    private static final String CONTENT_STREAM_ID = "streamID";
    private static final String CONTENT_STREAM_PUBLISH_ID = "publishID";
    private static final String CONTENT_STREAM_SUBSCRIBE_ID = "subscribeID";
    private static final String CONTENT_STREAM_SDP_MID = "sdpMid";
    private static final String CONTENT_STREAM_SDP_MLINE_INDEX = "sdpMLineIndex";
    private static final String CONTENT_STREAM_SDP = "sdp";
    private static final String CONTENT_TURN_USER = "turnUser";
    private static final String CONTENT_TURN_PASSWORD = "turnPwd";
    private static final String CONTENT_TURN_URL = "turnURL";
    private static final String CONTENT_STUN_URL = "stunURL";

    /*
     * Signaling API name definition
     */
    private static final String API_SEND_HEART_BEAT = "ping";
    private static final String API_PUBLISH = "publish";
    private static final String API_UNPUBLISH = "unpublish";
    private static final String API_SWITCH_ROLE = "role";
    private static final String API_SUBSCRIBE = "subscribe";
    private static final String API_UNSUBSCRIBE = "unsubscribe";
    /**
     * One API name serves both directions: outgoing offer, renego and candidate requests, and
     * incoming answer, ready and failed notifications.
     */
    private static final String API_NEGOTIATE = "negotiate";
    private static final String API_JOIN = "join";
    private static final String API_LEAVE = "leave";
    private static final String API_KICKED = "kick";
    /**
     * The names from here down to infoUpdated, apart from the request names they are grouped with,
     * arrive as server notifications and go through the same switch in parseServerMessageContent
     * as responses.
     */
    private static final String API_STREAM_ADDED = "streamAdded";
    private static final String API_STREAM_UPDATED = "streamUpdated";
    private static final String API_STREAM_REMOVED = "streamRemoved";
    private static final String API_USER_JOINED = "userJoined";
    private static final String API_UPDATE = "update";
    private static final String API_USER_LEFT = "userLeft";
    private static final String API_UPDATE_LAYER = "updateSubLayer";
    private static final String API_NET_STATUS_CHANGED = "netStatChanged";
    private static final String API_LAYER_REQ_CHANGED = "layerReqChanged";
    private static final String API_MESSAGE = "message";
    private static final String API_UPDATE_INFO = "updateInfo";
    private static final String API_UPDATE_NET_STATUS = "updateNetStat";
    private static final String API_ROOM_UPDATED_NOTIFICATION = "roomUpdated";
    /**
     * Request that carries the clarity mode under "quality"; a timeout for it is the one case that
     * onTimeout neither retries nor treats as a failure.
     */
    private static final String API_UPDATE_CLARITY_MODE = "updateRoom";
    private static final String API_UPDATE_NAME = "updateName";
    private static final String API_NAME_UPDATED = "nameUpdated";
    private static final String API_INFO_UPDATED = "infoUpdated";

    /*
     * Signaling inter service Error code
     */
    public static final int ERROR_OK = 0;

    /**
     * A subscribe that fails with this code is reported as a generic channel error instead of an
     * error tied to a stream.
     */
    public static final int ERROR_SUBSCRIBE_FAILED_NO_PUBLISH = 10400;
    /**
     * For requests other than publish or subscribe, this code ties the error to the streamID of
     * the original request.
     */
    public static final int ERROR_STREAM_NOT_FOUND = 10701;
    /**
     * A publish answered with this code is parsed as a normal publish response rather than treated
     * as an error.
     */
    public static final int ERROR_ALREADY_PUBLISH = 10200;

    /**
     * Resolves signaling hosts in resolveDns; when it returns null the system resolver is used on
     * the raw host.
     */
    private final HiCloudDnsClient dnsClient;

    private static final String WSS_PREFIX = "wss://";
    private static final String WS_PREFIX = "ws://";

    /**
     * Used both for the room as a whole (roomState) and for each candidate socket in the sockets
     * map.
     */
    private enum ConnectionState {
        CONNECTING, CONNECTED, CLOSING, CLOSED, ERROR
    }

    /**
     * Moves CLOSED to CONNECTING in connectToRoomInternal, CONNECTED in joinRoom, CLOSING on leave
     * and back to CLOSED in leftRoom or closeSocket, with ERROR set by onFailed; volatile because
     * isConnected can be called from any thread.
     */
    private volatile ConnectionState roomState = ConnectionState.CLOSED;
    /**
     * Set to null by dispose, which is why every callback site checks it first.
     */
    private SignalingEvents events;

    /**
     * A request ID is 10 characters from a 62-character alphabet; responses are matched on both
     * this ID and the API name.
     */
    private final int SIGNALING_REQUEST_ID_LENGTH = 10;

    /**
     * In milliseconds; used both as the per-request response timeout and as the WebSocket connect
     * timeout.
     */
    private final int SIGNALING_REQUEST_TIMEOUT = 10 * 1000;
    private final static String TAG = "HiCloudSignalingClient";
    /**
     * The candidate connection that won the race in joinRoom; null before join and after
     * closeSocket or clearClients, and every send goes through it.
     */
    private WebSocketClient socket;
    @NonNull
    private final HiCloudThreadHelper signalingThread;
    /**
     * Requests still waiting for a response; each entry is also posted on the signaling thread as
     * its own timeout, so removing one means removing it from both places.
     */
    private final List<RequestRunnable> requestRunnableList = new ArrayList<>();
    /**
     * Set from the first server message that carries a session field while none is stored, added
     * to every later request, and cleared by closeSocket so the next connection records a new one.
     */
    private String sessionId = null;
    /**
     * Every candidate connection with its own state; entries are found by checking whether the URI
     * host appears inside a hostWithPrefix string.
     */
    private Map<WebSocketClient, ConnectionState> sockets = new HashMap<>();
    /**
     * Kept as a single instance so removeCallback can cancel the pending heartbeat before a new
     * one is scheduled or the room is left.
     */
    private final Runnable pingRunnable = this::sendPingInternal;

    /**
     * Timeout task for one sent request; it runs only if no matching response removed it within
     * SIGNALING_REQUEST_TIMEOUT.
     */
    private class RequestRunnable implements Runnable {
        private final JSONObject request;
        private final long timestamp;

        RequestRunnable(JSONObject request) {
            this.request = request;
            // Monotonic uptime; it is reported as the request time next to a receive time also
            // taken from uptimeMillis, so the two can be subtracted.
            timestamp = SystemClock.uptimeMillis();
        }

        JSONObject getRequest() {
            return request;
        }

        long getTimestampMonotonic() {
            return timestamp;
        }

        @Override
        public void run() {
            HiCloudLog.w(TAG, "timeout response for message:" + request);
            // Removed before onTimeout so that a resend, which saves the message again, leaves one
            // entry instead of two.
            requestRunnableList.remove(this);
            onTimeout(request);
        }
    }

    /**
     * Wall-clock time of the last leave request, reported with the close time through onUserLeave;
     * reset to 0 on each new connect.
     */
    private long leaveRequestTime;

    /**
     * Creates the dedicated signaling thread that every later posted task runs on.
     */
    HiCloudSignalingClient(SignalingEvents events) {
        this.events = events;
        signalingThread = new HiCloudThreadHelper(TAG);
        dnsClient = new HiCloudDnsClient();
    }

    /**
     * Appends the port to both ip and domain here, so connectToRoomInternal gets ready "host:port"
     * strings, for example domain "a" and port 443 become "a:443"; the token and signature are
     * left out of the log.
     */
    public void connectToRoom(String reqId, String ip, int port, boolean secure, String path,
                              boolean use_domain, String domain, String tokenId,
                              String signature, String[] extraHost, int privateId,
                              final int videoClarityMode, int deviceType, final int role, final String nickName) {
        HiCloudLog.d(TAG, "connectToRoom: reqId:" + reqId + ",ip:" + ip + ",port:" + port + ",secure:" + secure + ",path:" + path +
                ",use_domain:" + use_domain + ",domain:" + domain + ",deviceType:" + deviceType + ",role:" + role + ",nickName:" + nickName + ",extraHost:" + Arrays.toString(extraHost));
        signalingThread.postRunnable(() -> connectToRoomInternal(use_domain, domain + ":" + port,
                ip + ":" + port, path, secure, tokenId, signature, extraHost, privateId, videoClarityMode, deviceType, role, nickName));
    }

    public void leaveRoom(final String meetingId, final String userId) {
        signalingThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "leaveRoom: meetingId:" + meetingId + ",userId:" + userId);
            // The heartbeat and all pending timeouts are cancelled first so neither a ping timeout
            // nor an old request timeout can raise onFailed while leaving.
            signalingThread.removeCallback(pingRunnable);
            clearRunnable();
            leaveRequestTime = System.currentTimeMillis();
            // The leave request is sent before the state becomes CLOSING, because
            // sendMessageInternal only sends while CONNECTED; its response then closes the socket,
            // and leftRoom reports the leave.
            if (isConnected()) {
                closeClientInternal(meetingId, userId);
                roomState = ConnectionState.CLOSING;
            } else {
                // Without a live connection there is nothing to send, so the socket is closed at
                // once and closeSocket reports the leave itself when no socket exists.
                closeSocket(true);
            }
        });
    }

    public boolean isConnected() {
        return roomState == ConnectionState.CONNECTED;
    }

    public void dispose() {
        // Posted at the front of the queue and then drops everything queued, so no pending request
        // runs after teardown; closing with leave=false reports no user leave, and nulling events
        // mutes any late callbacks.
        signalingThread.postAtFrontOfQueue(() -> {
            signalingThread.removeAllCallbacks();
            closeSocket(false);
            events = null;
            signalingThread.quitRunnableThread();
        });
    }

    /**
     * Builds a random string by drawing length indices into the 62-character alphabet; length 10
     * gives 10 characters, and uniqueness is not checked.
     */
    private String getUniqueId(int length) {
        String base = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Sends only while the room is CONNECTED and a socket is chosen, and saves every sent message,
     * heartbeats included, with a timeout; messages dropped for a wrong state are not saved and so
     * never time out.
     */
    private void sendMessageInternal(JSONObject message, boolean log) {
        if (log) {
            HiCloudLog.d(TAG, "sendMessageInternal:" + message);
        }
        if (isConnected()) {
            try {
                if (socket != null) {
                    socket.send(message.toString());
                    saveRequest(message);
                }
            } catch (WebsocketNotConnectedException e) {
                // A send on a socket the library already sees as closed is escalated to a session
                // failure.
                onFailed("socket disconnect");
            }
        } else {
            HiCloudLog.w(TAG, "signaling state wrong, can not send message to server:" + message);
        }
    }

    private void sendMessageInternal(JSONObject message) {
        sendMessageInternal(message, true);
    }

    /**
     * Used for join, which carries the token and signature, and for the frequent heartbeat.
     */
    private void sendMessageInternalWithoutLog(JSONObject message) {
        sendMessageInternal(message, false);
    }

    /**
     * Builds and sends the leave request; any response to it is handled by parseLeaveResponse
     * through the saved-request path.
     */
    private void closeClientInternal(String meetingId, String userId) {
        try {
            JSONObject content = new JSONObject();
            content.put(CONTENT_MEETING_ID, meetingId);
            content.put(CONTENT_USER_ID, userId);
            JSONObject request = packRequest(API_LEAVE, content);
            sendMessageInternal(request);
        } catch (JSONException e) {
            notifyRequestPackingError(API_LEAVE, e.getMessage());
        }
    }

    /**
     * With leave=true and a live socket the state becomes CLOSING so the close callback reports a
     * user leave; with leave=false the state is kept (ERROR after onFailed), so leftRoom reports
     * nothing more.
     */
    private void closeSocket(boolean leave) {
        HiCloudLog.d(TAG, "closeSocket: " + socket + ",leave:" + leave + ",roomState:" + roomState);
        if (socket != null) {
            if (leave) {
                roomState = ConnectionState.CLOSING;
            }
            socket.close();
            // Only the field is cleared; the socket stays in the sockets map so leftRoom can still
            // match its close callback.
            socket = null;
        } else {
            // With no socket there will be no close callback, so the state is set to CLOSED and a
            // requested leave is reported right away.
            roomState = ConnectionState.CLOSED;
            if (leave) {
                onUserLeave(leaveRequestTime, System.currentTimeMillis());
                HiCloudLog.w(TAG, "closeSocket already done");
            }
        }
        sessionId = null;
    }

    /**
     * Closes every candidate and empties the map; close callbacks that arrive afterwards find no
     * matching host in leftRoom and only try to update a state that no longer exists.
     */
    private void clearClients() {
        for (WebSocketClient socket : sockets.keySet()) {
            HiCloudLog.d(TAG, "clearClients: " + socket.getURI().getHost() + ":" + socket.getReadyState());
            socket.close();
        }
        sockets.clear();
        socket = null;
    }

    public void updateName(final String name) {
        HiCloudLog.d(TAG, "updateName, name:" + name);
        signalingThread.postRunnable(() -> {
            try {
                JSONObject content = new JSONObject();
                content.put(CONTENT_NAME, name);
                JSONObject request = packRequest(API_UPDATE_NAME, content);
                sendMessageInternal(request);
            } catch (JSONException e) {
                notifyRequestPackingError(API_UPDATE_NAME, e.getMessage());
            }
        });
    }

    /**
     * Reads the mode from the original request, not the server reply, so the listener learns the
     * mode this client asked for.
     */
    private void parseClarityModeResponse(JSONObject request) throws JSONException {
        JSONObject content = request.getJSONObject(KEY_CONTENT);
        int videoClarityMode = content.getInt(CONTENT_VIDEO_CLARITY_MODE);
        if (events != null) {
            events.onVideoClarityModeSet(videoClarityMode);
        }
    }

    /**
     * Notifications carry the mode directly in content; getInt throws when it is missing, which
     * ends in a channel error.
     */
    private void parseClarityModeNotification(JSONObject notification) throws JSONException {
        int videoClarityMode = notification.getInt(CONTENT_VIDEO_CLARITY_MODE);
        HiCloudLog.d(TAG, "parseClarityModeNotification videoClarityMode:" + videoClarityMode);
        if (events != null) {
            events.onVideoClarityModeSet(videoClarityMode);
        }
    }

    /**
     * Only logs; a name change reaches the listener through the separate name-updated
     * notification.
     */
    private void parseUpdateNameResponse(JSONObject request) throws JSONException {
        JSONObject content = request.getJSONObject(KEY_CONTENT);
        String nickName = content.optString(CONTENT_NAME, "");
        HiCloudLog.i(TAG, "parseUpdateNameResponse: " + request + ",nickName:" + nickName);
    }

    private void parseNameUpdatedNotification(JSONObject notification) throws JSONException {
        String userId = notification.getString(CONTENT_USER_ID);
        String nickName = notification.optString(CONTENT_NAME, "");
        HiCloudLog.d(TAG, "parseNameUpdatedNotification, userId:" + userId + ",nickName:" + nickName);
        if (events != null) {
            events.onNameUpdated(userId, nickName);
        }
    }

    /**
     * The copy is made from the serialized text so removing the password affects only the log
     * line; meetingID, userID and reuse are required, while maxVideoBw and privateID default to 0
     * when absent.
     */
    private void parseJoinResponse(JSONObject response) throws JSONException {
        // The TURN password is kept out of the log
        JSONObject loggedResponse = new JSONObject(response.toString());
        loggedResponse.remove(CONTENT_TURN_PASSWORD);
        HiCloudLog.i(TAG, "parseJoinResponse: " + loggedResponse);
        String meetingId = response.getString(CONTENT_MEETING_ID);
        String userId = response.getString(CONTENT_USER_ID);
        int maxVideoBW = response.optInt(CONTENT_MAX_VIDEO_BANDWIDTH);
        int privateID = response.optInt(CONTENT_PRIVATEID);
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        boolean reuse = response.getBoolean(CONTENT_REUSE);
        // STUN is added first with empty credentials and TURN second with any given user and
        // password; an empty URL string adds no server, so the list can be empty.
        if (response.has(CONTENT_STUN_URL)) {
            String stunServer = response.getString(CONTENT_STUN_URL);
            if (!TextUtils.isEmpty(stunServer)) {
                PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(stunServer)
                        .setUsername("").setPassword("")
                        .setTlsAlpnProtocols(new ArrayList<>())
                        .setTlsEllipticCurves(new ArrayList<>())
                        .createIceServer();
                iceServers.add(iceServer);
            }
        }
        if (response.has(CONTENT_TURN_URL)) {
            String turnServer = response.getString(CONTENT_TURN_URL);
            if (!TextUtils.isEmpty(turnServer)) {
                String username = "";
                if (response.has(CONTENT_TURN_USER)) {
                    username = response.getString(CONTENT_TURN_USER);
                }
                String credential = "";
                if (response.has(CONTENT_TURN_PASSWORD)) {
                    credential = response.getString(CONTENT_TURN_PASSWORD);
                }
                PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(turnServer)
                        .setUsername(username).setPassword(credential)
                        .setTlsAlpnProtocols(new ArrayList<>())
                        .setTlsEllipticCurves(new ArrayList<>())
                        .createIceServer();
                iceServers.add(iceServer);
            }
        }
        // Every user entry is kept, even one that parseRemoteUser only partly filled after
        // reporting an error.
        List<HiCloudStreamInfo> streamInfo = new ArrayList<>();
        if (response.has(CONTENT_ROOM_USERS)) {
            JSONArray userArray = response.getJSONArray(CONTENT_ROOM_USERS);
            for (int i = 0; i < userArray.length(); i++) {
                JSONObject userObj = userArray.getJSONObject(i);
                HiCloudStreamInfo info = parseRemoteUser(userObj);
                streamInfo.add(info);
            }
        }
        // The clarity mode, when present, is reported before onConnectedToRoom, and the remote
        // user list follows it.
        if (events != null) {
            if (response.has(CONTENT_VIDEO_CLARITY_MODE)) {
                events.onVideoClarityModeSet(response.getInt(CONTENT_VIDEO_CLARITY_MODE));
            }
            events.onConnectedToRoom(meetingId, userId, maxVideoBW, privateID, iceServers, reuse);
            events.onRemoteUsers(streamInfo);
        }
    }

    /**
     * deviceType defaults to -1 and the nickname to an empty string when the server leaves them
     * out.
     */
    private void parseJoinNotification(JSONObject notification) throws JSONException {
        String userId = notification.getString(CONTENT_USER_ID);
        int deviceType = notification.optInt(CONTENT_DEVICE_TYPE, -1);
        String nickName = notification.optString(CONTENT_NAME, "");
        HiCloudLog.i(TAG, "parseJoinNotification: " + notification + ",userId:" + userId + ",nickName:" + nickName + ",deviceType:" + deviceType);
        if (events != null) {
            HiCloudStreamInfo userInfo = new HiCloudStreamInfo();
            userInfo.setLocal(false);
            userInfo.setUserId(userId);
            userInfo.setNickName(nickName);
            userInfo.setDeviceType(deviceType);
            events.onRemoteUser(userInfo);
        }
    }

    /**
     * getInt makes the interval mandatory; a missing value is reported as a channel error and no
     * new heartbeat is scheduled.
     */
    private int parseHeartBeatResponse(JSONObject response) throws JSONException {
        HiCloudLog.v(TAG, "parseHeartBeatResponse: " + response);
        return response.getInt("interval");
    }

    /**
     * Closes with leave=true, which sets CLOSING; the leave callback fires later from leftRoom
     * with leaveRequestTime, not with the times passed here.
     */
    private void parseLeaveResponse(JSONObject response, long requestTime, long responseTime) {
        HiCloudLog.i(TAG, "parseLeaveResponse:" + response);
        closeSocket(true);
    }

    /**
     * meetingID must be present even though only the userID reaches the listener.
     */
    private void parseLeaveNotification(JSONObject notification) throws JSONException {
        HiCloudLog.i(TAG, "parseLeaveNotification: " + notification);
        String meetingId = notification.getString(CONTENT_MEETING_ID);
        String userId = notification.getString(CONTENT_USER_ID);
        if (events != null) {
            events.onRemoteUserLeave(userId);
        }
    }

    /**
     * publishID is the server-assigned ID and label is the local stream ID sent in the publish
     * request, so the listener can map one to the other.
     */
    private void parsePublishResponse(JSONObject response, long requestTime, long responseTime) throws JSONException {
        HiCloudLog.i(TAG, "parsePublishResponse: " + response);
        String publishId = response.getString(CONTENT_STREAM_PUBLISH_ID);
        String label = response.getString(CONTENT_STREAM_LABEL);
        if (events != null) {
            events.onPublish(label, publishId, requestTime, responseTime);
        }
    }

    private void parseRemoteStreamAddedNotification(JSONObject notification) throws JSONException {
        HiCloudLog.i(TAG, "parseRemoteStreamAddedNotification: " + notification);
        String userId = notification.getString(CONTENT_USER_ID);
        JSONObject stream = notification.getJSONObject(CONTENT_STREAM);
        // parseRemoteStream returns null after reporting its own error, in which case no stream is
        // added.
        HiCloudStreamParameters parameters = parseRemoteStream(stream);
        if (parameters != null) {
            if (events != null) {
                events.onAddStream(userId, parameters);
            }
        }
    }

    /**
     * An empty publishID becomes a channel error; a missing one throws and is reported as an
     * illegal response.
     */
    private void parseUnPublishResponse(JSONObject response, long requestTime, long responseTime) throws JSONException {
        HiCloudLog.i(TAG, "parseUnPublishResponse: " + response);
        String publishId = response.getString(CONTENT_STREAM_PUBLISH_ID);

        if (!TextUtils.isEmpty(publishId)) {
            if (events != null) {
                events.onUnPublish(publishId, requestTime, responseTime);
            }
        } else {
            notifyError("bad response parameters for unpublish command");
        }
    }

    /**
     * Both IDs must be non-empty, but only the publishID is forwarded.
     */
    private void parseRemoteStreamRemovedNotification(JSONObject notification) throws JSONException {
        HiCloudLog.i(TAG, "parseRemoteStreamRemovedNotification: " + notification);
        String userId = notification.getString(CONTENT_USER_ID);
        String publishId = notification.getString(CONTENT_STREAM_PUBLISH_ID);
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(publishId)) {
            if (events != null) {
                events.onRemoveStream(publishId);
            }
        } else {
            notifyError("bad parameters for user stream removed notification");
        }
    }

    private void parseSubscribeResponse(JSONObject response, JSONObject request, long requestTime, long responseTime) throws JSONException {
        HiCloudLog.i(TAG, "parseSubscribeResponse: " + response);
        String publishId = response.getString(CONTENT_STREAM_PUBLISH_ID);
        String subscribeId = response.getString(CONTENT_STREAM_SUBSCRIBE_ID);

        if (!TextUtils.isEmpty(publishId) && !TextUtils.isEmpty(subscribeId)) {
            // The layer index comes from the original subscribe request because the response does
            // not echo it back.
            int layerIndex = request.getJSONObject(KEY_CONTENT).getInt(CONTENT_LAYER_INDEX);
            if (events != null) {
                events.onSubscribe(publishId, subscribeId, layerIndex, requestTime, responseTime);
            }
        } else {
            notifyError("bad response parameters for subscribe command");
        }
    }

    private void parseUnSubscribeResponse(JSONObject response, long requestTime, long responseTime) throws JSONException {
        HiCloudLog.i(TAG, "parseUnSubscribeResponse: " + response);
        String subscribeId = response.getString(CONTENT_STREAM_SUBSCRIBE_ID);

        if (!TextUtils.isEmpty(subscribeId)) {
            if (events != null) {
                events.onUnSubscribe(subscribeId, requestTime, responseTime);
            }
        } else {
            notifyError("bad response parameters for unsubscribe command");
        }
    }

    /**
     * Responses only need a streamID; notifications must be of type answer, ready or failed and
     * must carry an sdp field for all three, though only answer forwards it.
     */
    private void parseNegotiateMessage(JSONObject content, boolean isResponse) throws JSONException {
        HiCloudLog.i(TAG, "parseNegotiateMessage: isResponse:" + isResponse + ",content:" + content);
        // response does not need parameters
        String streamId = content.getString(CONTENT_STREAM_ID);
        if (TextUtils.isEmpty(streamId)) {
            notifyError("bad notify parameters for negotiate command");
        } else {
            if (!isResponse) {
                String userId = content.getString(CONTENT_USER_ID);
                String type = content.getString(KEY_NEGOTIATE_TYPE);
                if ((!CONTENT_NEGOTIATE_TYPE_ANSWER.equals(type)
                        && !CONTENT_NEGOTIATE_TYPE_READY.equals(type)) && !CONTENT_NEGOTIATE_TYPE_FAIL.equals(type)) {
                    notifyError("unknown broadcast negotiation type:" + type);
                } else {
                    String sdp = content.getString(CONTENT_STREAM_SDP);
                    if (events != null) {
                        switch (type) {
                            case CONTENT_NEGOTIATE_TYPE_ANSWER:
                                events.onRemoteDescription(userId, streamId, sdp);
                                break;
                            case CONTENT_NEGOTIATE_TYPE_READY:
                                events.onStreamReady(userId, streamId);
                                break;
                            case CONTENT_NEGOTIATE_TYPE_FAIL:
                                events.onStreamFail(userId, streamId);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The response must contain both mute flags, but when the original request is found its flags
     * replace them; the final false marks the change as local rather than remote.
     */
    private void parseUpdateResponse(JSONObject response, JSONObject request, long requestTime, long responseTime) throws JSONException {
        HiCloudLog.i(TAG, "parseUpdateResponse: " + response + " for " + request);
        String streamId = response.getString(CONTENT_STREAM_ID);
        boolean muteVideo = response.getBoolean(CONTENT_VIDEO_MUTE);
        boolean muteAudio = response.getBoolean(CONTENT_AUDIO_MUTE);
        if (request != null) {
            JSONObject content = request.getJSONObject(KEY_CONTENT);
            muteVideo = content.getBoolean(CONTENT_VIDEO_MUTE);
            muteAudio = content.getBoolean(CONTENT_AUDIO_MUTE);
        }

        if (!TextUtils.isEmpty(streamId)) {
            if (events != null) {
                events.onUpdateStreamAttributes(streamId, muteAudio, muteVideo, false, requestTime, responseTime);
            }
        } else {
            notifyError("bad response parameters for update response");
        }
    }

    private void parseUpdateInfoResponse(JSONObject content, JSONObject request) {
        HiCloudLog.i(TAG, "parseUpdateInfoResponse: " + content + " for " + request);
        // do nothing
    }

    /**
     * The two one-element arrays act as out parameters. act is a bit mask: app text is copied when
     * the APP bit is set, and the rtc part is parsed as a nested JSON string whose screen index
     * selects a ScreenEvent by position when it is in range.
     */
    private void parseStreamInfo(String info, @NonNull String[] appInfo, @NonNull ScreenEvent[] screenEvents) {
        String app = null;
        try {
            JSONObject infoObject = new JSONObject(info);
            int act = infoObject.getInt(CONTENT_UPDATE_ACTION);
            app = infoObject.optString(CONTENT_DATA_OWNER_APP);
            // New version server
            if ((StreamUpdateAction.APP.getId() & act) != 0) {
                appInfo[0] = app;
            }
            String rtc = infoObject.optString(CONTENT_DATA_OWNER_RTC);
            if (!TextUtils.isEmpty(rtc) && (StreamUpdateAction.RTC.getId() & act) != 0) {
                JSONObject rtcObject = new JSONObject(rtc);
                int eventIndex = rtcObject.getInt(CONTENT_SCREEN_EVENT);
                if (eventIndex >= 0 && eventIndex < ScreenEvent.values().length) {
                    screenEvents[0] = ScreenEvent.values()[eventIndex];
                }
            }
            HiCloudLog.d(TAG, "parseStreamInfo, app:" + app + ",screenEvent:" + screenEvents[0]);
        } catch (JSONException e) {
            if (app == null) {
                // Multi-versions support adaption. Old version only has one append info without json
                appInfo[0] = info;
            }
            HiCloudLog.d(TAG, "parseStreamInfo,old version appInfo:" + info);
        }
    }

    /**
     * Sends one onUpdateStreamInfo per stream entry, each info string decoded separately; a bad
     * entry throws and stops the remaining entries.
     */
    private void parseUpdateInfoNotification(JSONObject content) throws JSONException {
        HiCloudLog.i(TAG, "parseUpdateInfoNotification: " + content);
        JSONArray streams = content.getJSONArray(CONTENT_STREAMS);
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            String streamId = stream.getString(CONTENT_STREAM_PUBLISH_ID);
            String info = stream.getString(CONTENT_VIDEO_INFO);
            String[] appInfo = new String[1];
            ScreenEvent[] event = new ScreenEvent[1];
            parseStreamInfo(info, appInfo, event);
            if (events != null) {
                events.onUpdateStreamInfo(streamId, appInfo[0], event[0]);
            }
        }
    }

    /**
     * Responses to this client's own net-status update are only checked for the required fields;
     * peer notifications are forwarded.
     */
    private void parseNetStatus(JSONObject content, boolean isResponse) throws JSONException {
        HiCloudLog.i(TAG, "parseNetStatus: " + content + ",isResponse:" + isResponse);
        String streamId = content.getString(CONTENT_STREAM_ID);
        boolean status = content.getBoolean(CONTENT_NET_STATUS);
        if (!isResponse) {
            if (events != null) {
                events.onStreamNetStatus(streamId, status);
            }
        }
    }

    /**
     * The role comes from the original request; without a matching saved request nothing is
     * reported.
     */
    private void parseRole(JSONObject response, JSONObject request) throws JSONException {
        HiCloudLog.i(TAG, "parseRole: " + response);
        if (request != null) {
            int role = request.getJSONObject(KEY_CONTENT).getInt(CONTENT_ROLE);
            SignalingEvents events = this.events;
            if (events != null) {
                events.onRoleSwitched(role);
            }
        }
    }

    private void parseKickNotification(JSONObject notification) throws JSONException {
        HiCloudLog.i(TAG, "parseKickNotification: " + notification);
        int kickSponsor = notification.getInt(CONTENT_KICK_TYPE);
        // When no sponsor uid is given the listener receives "system", and an empty IP.
        String userId = notification.optString(CONTENT_KICK_SPONSOR_UID, "system");
        String userIp = notification.optString(CONTENT_KICK_SPONSOR_IP, "");
        int reason = notification.getInt(CONTENT_KICK_CODE);
        String detail = notification.optString(CONTENT_KICK_DETAIL);
        if (events != null) {
            events.onKicked(kickSponsor, reason, detail, userId, userIp);
        }
    }

    /**
     * A successful response only checks for a non-empty streamID; nothing reaches the listener.
     */
    private void parseUpdateSubscribedLayerResponse(JSONObject content) throws JSONException {
        HiCloudLog.i(TAG, "parseUpdateSubscribedLayerResponse: " + content);
        String streamId = content.getString(CONTENT_STREAM_ID);

        if (TextUtils.isEmpty(streamId)) {
            notifyError("bad response parameters for updateLayer command");
        }
    }

    private void parseStreamUpdateNotification(JSONObject notification) throws JSONException {
        HiCloudLog.i(TAG, "parseStreamUpdateNotification: " + notification);
        String publishId = notification.getString(CONTENT_STREAM_PUBLISH_ID);
        boolean muteVideo = notification.getBoolean(CONTENT_VIDEO_MUTE);
        boolean muteAudio = notification.getBoolean(CONTENT_AUDIO_MUTE);

        if (!TextUtils.isEmpty(publishId)) {
            if (events != null) {
                // Marked as remote (true), with zero request and response times, since no local
                // request is involved.
                events.onUpdateStreamAttributes(publishId, muteAudio, muteVideo, true, 0, 0);
            }
        } else {
            notifyError("bad response parameters for streamUpdated notification");
        }
    }

    /**
     * Unknown types are only logged; dataType must be present even though it is not forwarded, and
     * a broadcast leaves both flags false.
     */
    private void parseMessageNotification(JSONObject notification) throws JSONException {
        HiCloudLog.i(TAG, "parseMessageNotification: " + notification);
        String userId = notification.getString(CONTENT_USER_ID);
        String msgType = notification.getString(KEY_MESSAGE_TYPE);
        if (!CONTENT_MESSAGE_TYPE_MULTICAST.equals(msgType)
                && !CONTENT_MESSAGE_TYPE_BROADCAST.equals(msgType)
                && !CONTENT_MESSAGE_TYPE_UNICAST.equals(msgType)) {
            HiCloudLog.w(TAG, "parseMessageNotification unknown message Type:" + msgType);
        } else {
            String dataType = notification.getString(CONTENT_MESSAGE_DATA_TYPE);
            String data = notification.getString(CONTENT_MESSAGE_DATA);
            boolean isMultiCast;
            boolean isUniCast;
            switch (msgType) {
                case CONTENT_MESSAGE_TYPE_MULTICAST:
                    isMultiCast = true;
                    isUniCast = false;
                    break;
                case CONTENT_MESSAGE_TYPE_UNICAST:
                    isMultiCast = false;
                    isUniCast = true;
                    break;
                default:
                    isMultiCast = false;
                    isUniCast = false;
                    break;
            }
            if (events != null) {
                events.onUserMessage(userId, isUniCast, isMultiCast, data);
            }
        }
    }

    private void parseLayerReqChangedNotification(JSONObject notification) throws JSONException {
        String streamId = notification.getString(CONTENT_STREAM_ID);
        // Converts the server's 0-based index into a layer count, for example layerIndex 0 becomes
        // 1 and 2 becomes 3.
        int layerIndex = notification.getInt(CONTENT_LAYER_INDEX) + 1;
        HiCloudLog.d(TAG, "parseLayerReqChangedNotification: " + streamId + " " + layerIndex);
        if (events != null) {
            events.onMaxEncodedLayer(streamId, layerIndex);
        }
    }

    /**
     * Removes the entry from the list and from the thread queue so the timeout cannot fire after
     * its response has arrived.
     */
    private void removeRequestRunnable(RequestRunnable runnable) {
        requestRunnableList.remove(runnable);
        signalingThread.removeCallback(runnable);
    }

    private void clearRunnable() {
        for (RequestRunnable runnable : requestRunnableList) {
            signalingThread.removeCallback(runnable);
        }
        requestRunnableList.clear();
    }

    /**
     * Linear search for the entry whose name and request ID both match; on a match its uptime
     * timestamp goes into requestTime[0] and its timeout is cancelled, otherwise requestTime[0]
     * stays 0 and null is returned, for example after the request has already timed out.
     */
    private JSONObject removeSavedRequest(String name, String requestId, Long[] requestTime) {
        // find the command object
        if (!name.equalsIgnoreCase(API_SEND_HEART_BEAT)) {
            HiCloudLog.d(TAG, "removeSavedRequest:" + name + ",requestId:" + requestId + " size:" + requestRunnableList.size());
        }
        requestTime[0] = 0L;
        JSONObject command = null;
        for (int i = 0; i < requestRunnableList.size(); i++) {
            RequestRunnable requestRunnable = requestRunnableList.get(i);
            try {
                JSONObject cmd = requestRunnable.getRequest();
                String nm = cmd.getString(KEY_NAME);
                String rId = cmd.getString(KEY_REQUEST_ID);
                if (nm.equals(name) && rId.equals(requestId)) {
                    command = cmd;
                    requestTime[0] = requestRunnable.getTimestampMonotonic();
                    removeRequestRunnable(requestRunnable);
                    break;
                }
            } catch (JSONException e) {
                // A malformed saved request is reported but the search carries on with the next
                // entry.
                notifyError("illegal request:" + e);
            }
        }
        return command;
    }

    /**
     * The timeout is posted as the same runnable object that is kept in the list, so
     * removeRequestRunnable and clearRunnable can cancel it.
     */
    private void saveRequest(JSONObject request) {
        RequestRunnable requestRunnable = new RequestRunnable(request);
        requestRunnableList.add(requestRunnable);
        signalingThread.postRunnableDelayed(requestRunnable, SIGNALING_REQUEST_TIMEOUT);
    }

    /**
     * For responses the saved request is found first, which cancels its timeout; a non-zero result
     * code, except 10200 for publish, skips normal parsing and routes the error: publish uses its
     * label, subscribe uses its publishID unless the code is 10400, and other requests use
     * streamID only for 10701.
     */
    private void parseServerMessageContent(@NonNull JSONObject content, String name, long timestamp, String requestId, boolean response) {
        long receivedTime = SystemClock.uptimeMillis();
        JSONObject request = null;
        long requestTime = 0;
        try {
            boolean parse = true;
            if (response) {
                Long[] in = new Long[1];
                request = removeSavedRequest(name, requestId, in);
                requestTime = in[0];
                // Every response, successful ones included, must carry a result object with a
                // code; notifications skip this check.
                JSONObject result = content.getJSONObject(KEY_RESULT);
                int code = result.getInt(KEY_RESULT_CODE);
                if (code != ERROR_OK && !(name.equals(API_PUBLISH) && code == ERROR_ALREADY_PUBLISH)) {
                    parse = false;
                    String streamId = null;
                    JSONObject sendContent = request.getJSONObject(KEY_CONTENT);
                    if (name.equals(API_PUBLISH)) {
                        streamId = sendContent.getString(CONTENT_STREAM_LABEL);
                    } else {
                        // For example a subscribe failing with 10701 takes the publishID branch,
                        // while one failing with 10400 falls through, matches no stream and
                        // becomes a generic channel error.
                        if (name.equals(API_SUBSCRIBE) && code != ERROR_SUBSCRIBE_FAILED_NO_PUBLISH) {
                            streamId = sendContent.getString(CONTENT_STREAM_PUBLISH_ID);
                        } else {
                            if (code == ERROR_STREAM_NOT_FOUND) {
                                streamId = sendContent.getString(CONTENT_STREAM_ID);
                            }
                        }
                    }
                    String failedMessage = result.getString(KEY_RESULT_DETAIL);
                    if (streamId != null) {
                        if (events != null) {
                            events.onServerError(streamId, code, failedMessage);
                        }
                    } else {
                        notifyError(failedMessage);
                    }
                }
            }
            if (parse) {
                switch (name) {
                    case API_SEND_HEART_BEAT:
                        int interval = parseHeartBeatResponse(content);
                        // A positive interval replaces any pending heartbeat with a new one after
                        // that delay; zero or a negative value leaves no heartbeat scheduled.
                        if (interval > 0) {
                            signalingThread.removeCallback(pingRunnable);
                            signalingThread.postRunnableDelayed(pingRunnable, interval);
                        }
                        break;
                    case API_PUBLISH:
                        parsePublishResponse(content, requestTime, receivedTime);
                        break;
                    case API_SUBSCRIBE:
                        parseSubscribeResponse(content, request, requestTime, receivedTime);
                        break;
                    case API_UNSUBSCRIBE:
                        parseUnSubscribeResponse(content, requestTime, receivedTime);
                        break;
                    case API_UPDATE:
                        parseUpdateResponse(content, request, requestTime, receivedTime);
                        break;
                    case API_NEGOTIATE:
                        parseNegotiateMessage(content, response);
                        break;
                    case API_JOIN:
                        parseJoinResponse(content);
                        // The first heartbeat is sent at once after join, which starts the loop
                        // that each ping response then keeps going.
                        sendPingInternal();
                        break;
                    case API_LEAVE:
                        parseLeaveResponse(content, requestTime, receivedTime);
                        break;
                    case API_STREAM_ADDED:
                        parseRemoteStreamAddedNotification(content);
                        break;
                    case API_STREAM_REMOVED:
                        parseRemoteStreamRemovedNotification(content);
                        break;
                    case API_UNPUBLISH:
                        parseUnPublishResponse(content, requestTime, receivedTime);
                        break;
                    case API_USER_LEFT:
                        parseLeaveNotification(content);
                        break;
                    case API_STREAM_UPDATED:
                        parseStreamUpdateNotification(content);
                        break;
                    case API_USER_JOINED:
                        parseJoinNotification(content);
                        break;
                    case API_UPDATE_LAYER:
                        parseUpdateSubscribedLayerResponse(content);
                        break;
                    case API_NET_STATUS_CHANGED:
                    case API_UPDATE_NET_STATUS:
                        parseNetStatus(content, response);
                        break;
                    case API_LAYER_REQ_CHANGED:
                        parseLayerReqChangedNotification(content);
                        break;
                    case API_SWITCH_ROLE:
                        parseRole(content, request);
                        break;
                    case API_KICKED:
                        parseKickNotification(content);
                        break;
                    case API_MESSAGE:
                        // The server's reply to this client's own message is ignored; only
                        // incoming messages from peers are parsed.
                        if (!response) parseMessageNotification(content);
                        break;
                    case API_UPDATE_INFO:
                        parseUpdateInfoResponse(content, request);
                        break;
                    case API_INFO_UPDATED:
                        parseUpdateInfoNotification(content);
                        break;
                    case API_ROOM_UPDATED_NOTIFICATION:
                        parseClarityModeNotification(content);
                        break;
                    case API_UPDATE_CLARITY_MODE:
                        // The mode and the name are read from the original request, so nothing
                        // happens when it can no longer be found.
                        if (request != null) {
                            parseClarityModeResponse(request);
                        }
                        break;
                    case API_UPDATE_NAME:
                        if (request != null) {
                            parseUpdateNameResponse(request);
                        }
                        break;
                    case API_NAME_UPDATED:
                        parseNameUpdatedNotification(content);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            // Any missing or mistyped field in a handler lands here and is reported with the full
            // content.
            notifyRequestPackingError(name, "illegal response:" + content + ",e:" + e);
        }
    }

    /**
     * Only response and notify messages are parsed, and both must carry a stamp and a requestID;
     * the first message with a session field, while none is stored, sets and reports the session
     * ID.
     */
    private void parseServerMessage(String message) {
        try {
            JSONObject msg = new JSONObject(message);
            String name = msg.getString(KEY_NAME);
            String type = msg.getString(KEY_TYPE);
            if (!TYPE_RESPONSE.equals(type) && !TYPE_NOTIFY.equals(type)) {
                HiCloudLog.w(TAG, "parseServerMessage unknown server message type:" + type);
            } else {
                long timestamp = msg.getLong(KEY_TIMESTAMP);
                String requestId = msg.getString(KEY_REQUEST_ID);
                if (TextUtils.isEmpty(sessionId) && msg.has(KEY_SESSION_ID)) {
                    sessionId = msg.getString(KEY_SESSION_ID);
                    if (events != null) {
                        events.onMeetingSessionOpened(sessionId);
                    }
                }
                // The join response carries TURN credentials and is logged separately
                if (!name.equalsIgnoreCase(API_SEND_HEART_BEAT) && !API_JOIN.equals(name)) {
                    HiCloudLog.d(TAG, message);
                }
                JSONObject content = msg.getJSONObject(KEY_CONTENT);
                parseServerMessageContent(content, name, timestamp, requestId, TYPE_RESPONSE.equals(type));
            }
        } catch (JSONException | NullPointerException e) {
            notifyError("illegal server message format:" + message);
        }
    }

    private void notifyError(String errorMessage) {
        if (events != null) {
            events.onChannelError(errorMessage);
        }
    }

    private void notifyRequestPackingError(String requestName, String errorMessage) {
        if (events != null) {
            // For example a packing error "x" on join yields "internal error(x) to make command:
            // join".
            events.onChannelError("internal error(" + errorMessage + ") to make command: " + requestName);
        }
    }

    /**
     * The session field is added only once a session ID is known, and content is left out when
     * null, as it is for the heartbeat.
     */
    private JSONObject packRequest(String requestName, JSONObject content) throws JSONException {
        JSONObject request = new JSONObject();
        request.put(KEY_NAME, requestName);
        request.put(KEY_REQUEST_ID, getUniqueId(SIGNALING_REQUEST_ID_LENGTH));
        request.put(KEY_TYPE, TYPE_REQUEST);
        request.put(KEY_TIMESTAMP, System.currentTimeMillis());
        if (sessionId != null) {
            request.put(KEY_SESSION_ID, sessionId);
        }
        if (content != null) {
            request.put(KEY_CONTENT, content);
        }
        return request;
    }

    /**
     * A null KeyStore makes the factory use the platform's default trust store; null is returned
     * when the algorithm or store is not available.
     */
    public TrustManager[] platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            HiCloudLog.e(TAG, "platformTrustManager:" + e);
            return null;
        }
    }

    /**
     * Builds a TLS context over the platform trust managers, where a null array passed to
     * SSLContext.init means the default ones; returns null when the context cannot be created.
     */
    private SocketFactory getCertificateFactory() {
        SSLSocketFactory sslFactory = null;
        TrustManager[] trustManagers = platformTrustManager();
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            sslFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            HiCloudLog.e(TAG, "getCertificateFactory:" + e);
        }
        return sslFactory;
    }

    /**
     * For example ["SSLv3","TLSv1","TLSv1.1","TLSv1.2","TLSv1.3"] becomes ["TLSv1.2","TLSv1.3"],
     * and ["TLSv1"] becomes ["TLSv1.2"].
     */
    private void setSSLParameters(@NonNull SSLParameters sslParameters) {
        // Drop legacy protocols and make sure TLSv1.2 is enabled
        List<String> protocols = new ArrayList<>(Arrays.asList(sslParameters.getProtocols()));
        protocols.remove("SSLv3");
        protocols.remove("TLSv1");
        protocols.remove("TLSv1.1");
        if (!protocols.contains("TLSv1.2")) {
            protocols.add("TLSv1.2");
        }
        sslParameters.setProtocols(protocols.toArray(new String[0]));
        HiCloudLog.i(TAG, "setSSLParameters protocols:" + Arrays.asList(sslParameters.getProtocols()));
    }

    /**
     * Asks dnsClient first and falls back to the raw host, which InetAddress then treats as a
     * literal address or a system DNS lookup; it returns null on failure, and the resolver lambda
     * turns that into UnknownHostException.
     */
    private InetAddress resolveDns(String host) {
        InetAddress ad = null;
        String ip = dnsClient.resolveHost(host, 31);
        if (ip == null) {
            ip = host;
        }
        try {
            ad = InetAddress.getByName(ip);
            HiCloudLog.i(TAG, "resolve:" + host + ":" + ad.getHostAddress());
        } catch (UnknownHostException e) {
            // ignored
            return ad;
        }

        try {
            // When the HostName of the address obtained above is empty, rebuild the address from its IPv4 bytes.
            if (TextUtils.isEmpty(ad.toString().split("/")[0])) {
                if (!TextUtils.isEmpty(ad.getHostAddress())) {
                    String[] ips = ad.getHostAddress().split("\\.");
                    byte[] ipAddr = new byte[]{(byte) Integer.parseInt(ips[0]), (byte) Integer.parseInt(ips[1]),
                            (byte) Integer.parseInt(ips[2]), (byte) Integer.parseInt(ips[3])};
                    ad = InetAddress.getByAddress("", ipAddr);
                    HiCloudLog.i(TAG, "resolve addr:" + ad.toString() + ", from:" + Arrays.toString(ipAddr));
                }
            }
        } catch (Throwable e) {
            HiCloudLog.e(TAG, "resolve addr error:" + e);
        }
        // The address actually used is passed to the listener through onSignalingServer.
        reportServerIp(ad.getHostAddress());
        return ad;
    }

    /**
     * Runs for each candidate whose handshake completed; the first one while no socket is chosen
     * and the room is neither closing nor closed becomes the room socket and sends join, and any
     * other is closed and marked CLOSING.
     */
    private void joinRoom(String hostWithPrefix, String host, boolean secure, String tokenId, String signature, int privateId, int videoClarityMode, int deviceType, int role, String nickName) {
        signalingThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "joinRoom socket:" + socket + ", total socket:" + sockets.size() + ",roomState:" + roomState);
            if (socket == null && roomState != ConnectionState.CLOSING && roomState != ConnectionState.CLOSED) {
                socket = findClientByHost(hostWithPrefix);
                roomState = ConnectionState.CONNECTED;
                setWebSocketState(socket, roomState);
                joinRoomInternal(tokenId, signature, host, secure, privateId, videoClarityMode, deviceType, role, nickName);
            } else {
                WebSocketClient client = findClientByHost(hostWithPrefix);
                if (client != null) {
                    client.close();
                    setWebSocketState(client, ConnectionState.CLOSING);
                }
            }
        });
    }

    /**
     * Only the connection whose map entry is CONNECTED is parsed; messages from the other
     * candidates are dropped, with a warning only once the room is connected.
     */
    private void receivedMessage(String hostWithPrefix, String message) {
        signalingThread.postRunnable(() -> {
            if (isHostConnected(hostWithPrefix)) {
                parseServerMessage(message);
            } else {
                if (roomState == ConnectionState.CONNECTED) {
                    HiCloudLog.w(TAG, "receivedMessage from another BMCS, ignore:" + message);
                }
            }
        });
    }

    /**
     * For the room socket, a close while CLOSING completes a leave and any other unexpected close
     * fails the session unless it is already CLOSED or ERROR; all candidates are then cleared. A
     * losing candidate only has its entry set to CLOSED.
     */
    private void leftRoom(String hostWithPrefix, int code, String reason, boolean remote) {
        signalingThread.postRunnable(() -> {
            HiCloudLog.i(TAG, "leftRoom code:" + code + ",reason:" + reason + ",remote:" + remote);
            if (isHostConnected(hostWithPrefix)) {
                HiCloudLog.i(TAG, "leftRoom:" + roomState + ",socket:" + socket);
                if (roomState == ConnectionState.CLOSING) {
                    onUserLeave(leaveRequestTime, System.currentTimeMillis());
                } else {
                    if (roomState != ConnectionState.CLOSED && roomState != ConnectionState.ERROR) {
                        onFailed("code:" + code + "," + reason);
                    }
                }
                clearClients();
                roomState = ConnectionState.CLOSED;
            } else {
                if (roomState != ConnectionState.CLOSED) {
                    setWebSocketState(hostWithPrefix, ConnectionState.CLOSED);
                }
            }
        });
    }

    private boolean isHostConnected(@NonNull String hostWithPrefix) {
        boolean used = false;
        for (Map.Entry<WebSocketClient, ConnectionState> entry : sockets.entrySet()) {
            WebSocketClient socketClient = entry.getKey();
            if (socketClient == null) {
                HiCloudLog.w(TAG, "nullable WebSocketClient found");
                continue;
            }
            URI uri = socketClient.getURI();
            if (uri != null) {
                if (hostWithPrefix.contains(uri.getHost())) {
                    used = entry.getValue() == ConnectionState.CONNECTED;
                    break;
                }
            }
        }
        return used;
    }

    /**
     * Uses the same host-substring match as isHostConnected, for callbacks that only know the URL
     * string.
     */
    private void setWebSocketState(String hostWithPrefix, ConnectionState state) {
        for (WebSocketClient s : sockets.keySet()) {
            if (s == null) continue;
            URI uri = s.getURI();
            if (uri != null) {
                if (hostWithPrefix.contains(uri.getHost())) {
                    sockets.put(s, state);
                    break;
                }
            }
        }
    }

    private void setWebSocketState(WebSocketClient client, ConnectionState state) {
        if (client != null && state != null) {
            sockets.put(client, state);
        } else {
            HiCloudLog.w(TAG, "setWebSocketState:" + client + ",state:" + state);
        }
    }

    /**
     * True when every entry is ERROR or CLOSED, and also for an empty map, so a connect attempt
     * that registered no client at all counts as all failed.
     */
    private boolean allClientError() {
        boolean error = true;
        for (ConnectionState s : sockets.values()) {
            if (s != ConnectionState.ERROR && s != ConnectionState.CLOSED) {
                error = false;
                break;
            }
        }
        return error;
    }

    private WebSocketClient findClientByHost(String hostWithPrefix) {
        WebSocketClient webSocketClient = null;
        for (WebSocketClient s : sockets.keySet()) {
            URI uri = s.getURI();
            if (uri != null) {
                if (hostWithPrefix.contains(uri.getHost())) {
                    webSocketClient = s;
                    break;
                }
            }
        }
        return webSocketClient;
    }

    private void connectToRoomInternal(boolean use_domain, String domain, String host, String path, boolean secure, String tokenId, String signature, String[] extraHost, int privateId, final int videoClarityMode, int deviceType, int role, String nickName) {
        String hostPath = "";
        if (use_domain) {
            hostPath = domain + path;
        } else {
            hostPath = host + path;
        }
        String hostWithPrefix = "";
        if (secure) {
            hostWithPrefix = WSS_PREFIX + hostPath;
        } else {
            hostWithPrefix = WS_PREFIX + hostPath;
        }
        hostWithPrefix = HostReplaceUtil.processUrl(hostWithPrefix);
        if (roomState == ConnectionState.CONNECTING || roomState == ConnectionState.CONNECTED) {
            HiCloudLog.w(TAG, "roomState: " + roomState);
            return;
        }
        // Old candidates are closed and forgotten before the new attempt so their late callbacks
        // no longer match an entry.
        clearClients();
        roomState = ConnectionState.CONNECTING;
        leaveRequestTime = 0;
        connectToRoomInternal(hostWithPrefix, host, secure, tokenId, signature, privateId, videoClarityMode, deviceType, role, nickName);
        // Extra hosts are used as given, with no port added, and every candidate sends the same
        // "ip:port" host value in its join.
        List<String> extras = removeDuplicatedHost(use_domain ? domain : host, extraHost);
        for (String extra : extras) {
            String extraHostWithPrefix;
            if (secure) {
                extraHostWithPrefix = WSS_PREFIX + extra + path;
            } else {
                extraHostWithPrefix = WS_PREFIX + extra + path;
            }
            extraHostWithPrefix = HostReplaceUtil.processUrl(extraHostWithPrefix);
            connectToRoomInternal(extraHostWithPrefix, host, secure, tokenId, signature, privateId, videoClarityMode, deviceType, role, nickName);
        }
        // Each client is registered as CONNECTING before it connects, so this only fires when
        // every attempt threw before registering or has already failed.
        if (allClientError()) {
            onFailed("no signaling connection could be started");
        }
    }

    /**
     * Drops extras equal to the primary and repeats, keeping first-seen order; for example primary
     * "a:1" with ["a:1","b:2","b:2"] gives ["b:2"], and a null array gives an empty list.
     */
    private List<String> removeDuplicatedHost(String host, String[] extraHost) {
        List<String> hosts = new ArrayList<>();
        if (extraHost != null) {
            for (String extra : extraHost) {
                if (!TextUtils.equals(extra, host) && !hosts.contains(extra)) {
                    hosts.add(extra);
                }
            }
        }
        return hosts;
    }

    /**
     * Creates one candidate client with the 10 s connect timeout; all of its callbacks post onto
     * the signaling thread through methods keyed by hostWithPrefix. Any exception, such as a bad
     * URI, is only logged, and if it happens before registration the candidate never appears in
     * the map.
     */
    private void connectToRoomInternal(String hostWithPrefix, String host, boolean secure, String tokenId, String signature, int privateId, final int videoClarityMode, int deviceType, int role, String nickName) {
        try {
            boolean supportSSLVerify;
            // The library's own SSL parameter setup is only applied from API 24 on
            supportSSLVerify = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
            HiCloudLog.i(TAG, "will connect to:" + hostWithPrefix);
            WebSocketClient s = new WebSocketClient(new URI(hostWithPrefix), new Draft_6455(),
                    null, SIGNALING_REQUEST_TIMEOUT) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    HiCloudLog.i(TAG, "onOpen:" + hostWithPrefix);
                    // Below API 24 the host name is checked by hand after the handshake: the
                    // socket must be an SSLSocket whose session passes the default
                    // HostnameVerifier for the URI host, or the candidate goes down the error
                    // path.
                    if (secure && !supportSSLVerify) {
                        Socket openedSocket = getSocket();
                        if (!(openedSocket instanceof SSLSocket) || !HttpsURLConnection.getDefaultHostnameVerifier()
                                .verify(getURI().getHost(), ((SSLSocket) openedSocket).getSession())) {
                            HiCloudSignalingClient.this.onError(hostWithPrefix, "hostname verification failed");
                            return;
                        }
                    }
                    // The early return above means a candidate that fails this check never reaches
                    // joinRoom.
                    HiCloudSignalingClient.this.joinRoom(hostWithPrefix, host, secure, tokenId, signature, privateId, videoClarityMode, deviceType, role, nickName);
                }

                @Override
                public void onMessage(String message) {
                    HiCloudSignalingClient.this.receivedMessage(hostWithPrefix, message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    HiCloudSignalingClient.this.leftRoom(hostWithPrefix, code, reason, remote);
                }

                @Override
                public void onError(Exception e) {
                    HiCloudLog.i(TAG, "onError:" + e + " for " + hostWithPrefix);
                    HiCloudSignalingClient.this.onError(hostWithPrefix, e.getMessage());
                }

                @Override
                protected void onSetSSLParameters(SSLParameters sslParameters) {
                    // The library's own parameter setup is applied only on API 24 and later, while
                    // the protocol filtering below always runs.
                    if (supportSSLVerify) {
                        super.onSetSSLParameters(sslParameters);
                    }
                    HiCloudSignalingClient.this.setSSLParameters(sslParameters);
                }

                @Override
                public void onClosing(int code, String reason, boolean remote) {
                    super.onClosing(code, reason, remote);
                    HiCloudLog.i(TAG, "onClosing, code:" + code + ",reason:" + reason + ",remote:" + remote + " " + hostWithPrefix);

                }
            };
            // Registered before connect so the map holds this candidate even if its error callback
            // arrives quickly.
            setWebSocketState(s, ConnectionState.CONNECTING);
            // Every connection resolves through resolveDns instead of the library's default
            // lookup.
            s.setDnsResolver(uri -> {
                InetAddress address = resolveDns(uri.getHost());
                if (address == null) {
                    throw new UnknownHostException(uri.getHost());
                }
                return address;
            });
            if (secure) {
                s.setSocketFactory(getCertificateFactory());
            }
            // Zero turns off the library's lost-connection check; liveness then depends on the
            // ping request and its timeout.
            s.setConnectionLostTimeout(0);
            s.connect();
        } catch (Exception e) {
            HiCloudLog.e(TAG, "connectToRoomInternal: " + e);
        }
    }

    private void reportServerIp(String ip) {
        if (events != null) {
            events.onSignalingServer(ip);
        }
    }

    /**
     * Sent without logging because the content carries the token and signature; the clarity mode
     * goes under the "quality" key.
     */
    private void joinRoomInternal(String tokenId, String signature, String host, boolean secure, int privateId, final int mode, int deviceType, int role, String nickName) {
        try {
            JSONObject content = new JSONObject();
            content.put(CONTENT_TOKEN_ID, tokenId);
            content.put(CONTENT_HOST, host);
            content.put(CONTENT_SECURE, secure);
            content.put(CONTENT_SIGNATURE, signature);
            content.put(CONTENT_PRIVATEID, privateId);
            content.put(CONTENT_DEVICE_TYPE, deviceType);
            content.put(CONTENT_VIDEO_CLARITY_MODE, mode);
            content.put(CONTENT_ROLE, role);
            content.put(CONTENT_NAME, nickName);
            JSONObject request = packRequest(API_JOIN, content);
            sendMessageInternalWithoutLog(request);
        } catch (JSONException e) {
            notifyRequestPackingError(API_JOIN, e.getMessage());
        }
    }

    /**
     * Fills the user step by step; on a JSON error it reports a channel error and still returns
     * the partly filled object. streams is required, while subStreams is optional and replaces any
     * existing subscriptions when present.
     */
    private HiCloudStreamInfo parseRemoteUser(JSONObject userObj) {
        HiCloudStreamInfo remoteConnectionInfo = new HiCloudStreamInfo();
        try {
            String userId = userObj.getString(CONTENT_USER_ID);
            int deviceType = userObj.optInt(CONTENT_DEVICE_TYPE, -1);
            String nickName = userObj.optString(CONTENT_NAME, "");
            HiCloudLog.i(TAG, "parseRemoteUser userId:" + userId + ",deviceType:" + deviceType + ",nickName:" + nickName);
            remoteConnectionInfo.setUserId(userId);
            remoteConnectionInfo.setDeviceType(deviceType);
            remoteConnectionInfo.setNickName(nickName);
            JSONArray streams = userObj.getJSONArray(CONTENT_STREAMS);
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                HiCloudStreamParameters parameters = parseRemoteStream(stream);
                if (parameters != null) {
                    remoteConnectionInfo.addParameters(parameters);
                }
            }
            JSONArray subStreams = userObj.optJSONArray(CONTENT_STREAMS_SUBSCRIPTION);
            if (subStreams != null) {
                HiCloudLog.i(TAG, "subStreams:" + subStreams);
                remoteConnectionInfo.clearSubscriptions();
                for (int i = 0; i < subStreams.length(); i++) {
                    JSONObject stream = subStreams.getJSONObject(i);
                    Pair<String, String> subscribedRemoteStream = parseSubscribedRemoteStream(stream);
                    if (subscribedRemoteStream != null) {
                        remoteConnectionInfo.addSubscription(subscribedRemoteStream);
                    }
                }
            }
        } catch (JSONException e) {
            notifyError("illegal remote users information");
        }
        return remoteConnectionInfo;
    }

    /**
     * A disabled track counts as muted without reading its mute flag, since || stops early; for
     * example audio=false gives audioMute=true even when muteAudio is absent. Any other missing
     * required field reports an error and returns null.
     */
    private HiCloudStreamParameters parseRemoteStream(JSONObject streamObj) {
        try {
            boolean audio = streamObj.getBoolean(CONTENT_AUDIO_ENABLE);
            boolean video = streamObj.getBoolean(CONTENT_VIDEO_ENABLE);
            boolean audioMute = !audio || streamObj.getBoolean(CONTENT_AUDIO_MUTE);
            boolean videoMute = !video || streamObj.getBoolean(CONTENT_VIDEO_MUTE);
            String publishId = streamObj.getString(CONTENT_STREAM_PUBLISH_ID);
            String streamLabel = streamObj.getString(CONTENT_STREAM_LABEL);
            String type = streamObj.getString(CONTENT_STREAM_TYPE);
            String videoInfo = null;
            ScreenEvent screenEvent = null;
            if (streamObj.has(CONTENT_VIDEO_INFO)) {
                String info = streamObj.getString(CONTENT_VIDEO_INFO);
                String[] appInfo = new String[1];
                ScreenEvent[] event = new ScreenEvent[1];
                parseStreamInfo(info, appInfo, event);
                videoInfo = appInfo[0];
                screenEvent = event[0];
            }
            boolean isMain;
            switch (type) {
                case CONTENT_STREAM_TYPE_SCREEN:
                    isMain = false;
                    break;
                case CONTENT_STREAM_TYPE_CAMERA:
                default:
                    isMain = true;
                    break;
            }
            boolean weak = streamObj.optBoolean(CONTENT_NET_STATUS, false);
            // A missing layerIndex defaults to -1, so after the +1 below the remote request layer
            // count is 0.
            int layerRequestIndex = streamObj.optInt(CONTENT_LAYER_INDEX, -1);
            HiCloudLog.i(TAG, "parseRemoteStream: " + streamObj + ",audioMute:" + audioMute + ",videoMute:" + videoMute + ",isMain:" + isMain + ",weak:" + weak);
            List<VideoLayerInfo> layerInfo = new ArrayList<>();
            JSONArray layers = streamObj.getJSONArray(CONTENT_LAYERS);
            for (int i = 0; i < layers.length(); i++) {
                VideoLayerInfo info = VideoLayerInfo.builder();
                JSONObject layer = layers.getJSONObject(i);
                // The layer index comes from the server's value, not from the position in the
                // array.
                info.layerIndex = layer.getInt(CONTENT_LAYER_INDEX);
                info.videoParameter.width = layer.getInt(CONTENT_LAYER_WIDTH);
                info.videoParameter.height = layer.getInt(CONTENT_LAYER_HEIGHT);
                info.videoParameter.fps = layer.getInt(CONTENT_LAYER_FPS);
                info.targetBitrate = layer.getInt(CONTENT_LAYER_BPS);
                layerInfo.add(info);
            }
            HiCloudStreamParameters parameters = new HiCloudStreamParameters(publishId);
            parameters.setAudioEnable(audio);
            parameters.setVideoEnable(video);
            parameters.setAudioMute(audioMute);
            parameters.setVideoMute(videoMute);
            parameters.setMainStream(isMain);
            parameters.setPublishId(publishId);
            parameters.setVideoLayers(layerInfo);
            parameters.setVideoInfo(videoInfo);
            if (screenEvent != null) {
                parameters.setScreenEvent(screenEvent);
            }
            if (weak) {
                parameters.setNetQualityLocal(HiCloudRTCBase.NetworkQuality.Vbad);
            }
            parameters.setRemoteRequestLayers(layerRequestIndex + 1);
            return parameters;
        } catch (JSONException e) {
            notifyError("illegal remote user stream information");
            return null;
        }
    }

    /**
     * Requires all the listed fields to be present but returns only the publish and subscribe IDs;
     * the mute, enable and layer values are only logged.
     */
    private Pair<String, String> parseSubscribedRemoteStream(JSONObject streamObj) {
        try {
            boolean audio = streamObj.getBoolean(CONTENT_AUDIO_ENABLE);
            boolean video = streamObj.getBoolean(CONTENT_VIDEO_ENABLE);
            boolean audioMute = streamObj.getBoolean(CONTENT_AUDIO_MUTE);
            boolean videoMute = streamObj.getBoolean(CONTENT_VIDEO_MUTE);
            String publishId = streamObj.getString(CONTENT_STREAM_PUBLISH_ID);
            String subscribeId = streamObj.getString(CONTENT_STREAM_SUBSCRIBE_ID);
            int layerIndex = streamObj.getInt(CONTENT_LAYER_INDEX);
            HiCloudLog.i(TAG, "parseSubscribedRemoteStream: " + streamObj + ",audioMute:" + audioMute + ",videoMute:" + videoMute + ",publishId:" + publishId + ",subscribeId:" + subscribeId + ",layerIndex:" + layerIndex);
            return new Pair<>(publishId, subscribeId);
        } catch (JSONException e) {
            notifyError("illegal subscription information");
            return null;
        }
    }

    /**
     * Chooses the type from the recipient count: 0 gives broadcast, 1 unicast, 2 or more
     * multicast; toUsers is iterated, so it must not be null, and userList is sent even when
     * empty.
     */
    private void sendMessageInternal(String userId, List<String> toUsers, String type, String message) {
        try {
            JSONObject content = new JSONObject();
            content.put(CONTENT_USER_ID, userId);
            JSONArray users = new JSONArray();
            for (String user : toUsers) {
                users.put(user);
            }
            content.put(CONTENT_MESSAGE_USER_LIST, users);
            if (toUsers.isEmpty()) {
                content.put(KEY_MESSAGE_TYPE, CONTENT_MESSAGE_TYPE_BROADCAST);
            } else if (toUsers.size() == 1) {
                content.put(KEY_MESSAGE_TYPE, CONTENT_MESSAGE_TYPE_UNICAST);
            } else {
                content.put(KEY_MESSAGE_TYPE, CONTENT_MESSAGE_TYPE_MULTICAST);
            }
            content.put(CONTENT_MESSAGE_DATA_TYPE, type);
            content.put(CONTENT_MESSAGE_DATA, message);
            JSONObject request = packRequest(API_MESSAGE, content);
            sendMessageInternal(request);
        } catch (JSONException e) {
            notifyRequestPackingError(API_MESSAGE, e.getMessage());
        }
    }

    /**
     * Runs on the caller's thread; inside this class it is called only from the signaling thread,
     * by pingRunnable and after join. A ping without a response within the timeout fails the
     * session through onTimeout.
     */
    public void sendPingInternal() {
        try {
            JSONObject request = packRequest(API_SEND_HEART_BEAT, null);
            sendMessageInternalWithoutLog(request);
        } catch (JSONException e) {
            notifyRequestPackingError(API_SEND_HEART_BEAT, e.getMessage());
        }
    }

    public void sendMessageTo(final String userId, final List<String> toUsers, final String message) {
        // Always tags the data as app-owned, using the same key text as the app part of stream
        // info.
        signalingThread.postRunnable(() -> sendMessageInternal(userId, toUsers, CONTENT_DATA_OWNER_APP, message));
    }

    /**
     * Both enable flags are always sent as true and the caller's audio and video flags become mute
     * flags (muted = !flag); layers are numbered by list position, so a list of three gives
     * indices 0, 1 and 2.
     */
    public void sendPublish(final String localUserId, final String streamId, final String appInfo,
                            final ScreenEvent event, final boolean isMainStream, final boolean video,
                            final boolean audio, final int maxVideoBw, final int minVideoBw,
                            final List<VideoLayerInfo> layerInfo) {
        signalingThread.postRunnable(() -> {
            try {
                JSONObject content = new JSONObject();
                content.put(CONTENT_USER_ID, localUserId);
                content.put(CONTENT_MIN_VIDEO_BANDWIDTH, minVideoBw);
                content.put(CONTENT_MAX_VIDEO_BANDWIDTH, maxVideoBw);
                content.put(CONTENT_STREAM_LABEL, streamId);
                content.put(CONTENT_STREAM_TYPE, isMainStream ? CONTENT_STREAM_TYPE_CAMERA : CONTENT_STREAM_TYPE_SCREEN);
                content.put(CONTENT_AUDIO_ENABLE, true);
                content.put(CONTENT_VIDEO_ENABLE, true);
                content.put(CONTENT_VIDEO_MUTE, !video);
                content.put(CONTENT_AUDIO_MUTE, !audio);
                // The info string is built only when there is app text or a screen event, and
                // always with the APP action.
                if (!TextUtils.isEmpty(appInfo) || event != null) {
                    content.put(CONTENT_VIDEO_INFO, makeStreamInfo(event, appInfo, StreamUpdateAction.APP));
                }
                JSONArray layers = new JSONArray();
                for (int i = 0; i < layerInfo.size(); i++) {
                    VideoLayerInfo param = layerInfo.get(i);
                    JSONObject layer = new JSONObject();
                    layer.put(CONTENT_LAYER_INDEX, i);
                    layer.put(CONTENT_LAYER_WIDTH, param.videoParameter.width);
                    layer.put(CONTENT_LAYER_HEIGHT, param.videoParameter.height);
                    layer.put(CONTENT_LAYER_FPS, param.videoParameter.fps);
                    layer.put(CONTENT_LAYER_BPS, param.targetBitrate);
                    layers.put(layer);
                }
                content.put(CONTENT_LAYERS, layers);
                JSONObject request = packRequest(API_PUBLISH, content);
                sendMessageInternal(request);
            } catch (JSONException e) {
                notifyRequestPackingError(API_PUBLISH, e.getMessage());
            }
        });
    }

    public void sendUnPublish(final String userId, final String publishId) {
        signalingThread.postRunnable(() -> {
            try {
                JSONObject content = new JSONObject();
                content.put(CONTENT_USER_ID, userId);
                content.put(CONTENT_STREAM_PUBLISH_ID, publishId);
                JSONObject request = packRequest(API_UNPUBLISH, content);
                sendMessageInternal(request);
            } catch (JSONException e) {
                notifyRequestPackingError(API_UNPUBLISH, e.getMessage());
            }
        });
    }

    /**
     * Reads the parameter's IDs and flags on the caller's thread at call time, so later changes to
     * that object do not alter the queued request.
     */
    public void sendSubscribe(final String userId, final int maxVideoBw,
                              final HiCloudStreamParameters parameter, final int layerIndex) {
        String publishId = parameter.getPublishId();
        boolean videoEnable = parameter.isVideoEnable();
        boolean audioEnable = parameter.isAudioEnable();
        boolean videoMute = parameter.getLocalVideoMuteStatus();
        boolean audioMute = parameter.getLocalAudioMuteStatus();
        signalingThread.postRunnable(() -> {
            try {
                JSONObject content = new JSONObject();
                content.put(CONTENT_USER_ID, userId);
                content.put(CONTENT_STREAM_PUBLISH_ID, publishId);
                content.put(CONTENT_MAX_VIDEO_BANDWIDTH, maxVideoBw);
                content.put(CONTENT_VIDEO_ENABLE, videoEnable);
                content.put(CONTENT_AUDIO_ENABLE, audioEnable);
                content.put(CONTENT_VIDEO_MUTE, videoMute);
                content.put(CONTENT_AUDIO_MUTE, audioMute);
                // Kept in the request so parseSubscribeResponse can read it back when the response
                // arrives.
                content.put(CONTENT_LAYER_INDEX, layerIndex);
                JSONObject request = packRequest(API_SUBSCRIBE, content);
                sendMessageInternal(request);
            } catch (JSONException e) {
                notifyRequestPackingError(API_SUBSCRIBE, e.getMessage());
            }
        });
    }

    public void sendUpdateSubscribedLayer(final String userId, final String subscribeId, final int layerIndex) {
        signalingThread.postRunnable(() -> {
            try {
                JSONObject content = new JSONObject();
                content.put(CONTENT_USER_ID, userId);
                // The subscribe ID travels under the generic streamID key, which is also what the
                // response check reads.
                content.put(CONTENT_STREAM_ID, subscribeId);
                content.put(CONTENT_LAYER_INDEX, layerIndex);
                JSONObject request = packRequest(API_UPDATE_LAYER, content);
                sendMessageInternal(request);
            } catch (JSONException e) {
                notifyRequestPackingError(API_UPDATE_LAYER, e.getMessage());
            }
        });
    }

    /**
     * Packing errors are only logged here rather than sent to the listener, and onTimeout drops
     * this request instead of resending it.
     */
    public void setVideoOption(final int mode) {
        HiCloudLog.d(TAG, "setVideoOption mode:" + mode);
        signalingThread.postRunnable(() -> {
            try {
                JSONObject content = new JSONObject();
                content.put(CONTENT_VIDEO_CLARITY_MODE, mode);
                JSONObject request = packRequest(API_UPDATE_CLARITY_MODE, content);
                sendMessageInternal(request);
            } catch (JSONException e) {
                if (events != null) {
                    HiCloudLog.d(TAG, "sendUpdateRoom request error : " + e);
                }
            }
        });
    }

    public void sendUnSubscribe(final String userId, final String subscribeId) {
        signalingThread.postRunnable(() -> {
            try {
                JSONObject content = new JSONObject();
                content.put(CONTENT_USER_ID, userId);
                content.put(CONTENT_STREAM_SUBSCRIBE_ID, subscribeId);
                JSONObject request = packRequest(API_UNSUBSCRIBE, content);
                sendMessageInternal(request);
            } catch (JSONException e) {
                notifyRequestPackingError(API_UNSUBSCRIBE, e.getMessage());
            }
        });
    }

    /**
     * Connection state is checked before the client is marked ERROR, because marking it first
     * would make the room socket look disconnected; the session fails only when the room socket
     * errors or no candidate is left usable.
     */
    private void onError(String hostWithPrefix, String errorMessage) {
        signalingThread.postRunnable(() -> {
            WebSocketClient client = findClientByHost(hostWithPrefix);
            boolean connected = isHostConnected(hostWithPrefix);
            if (client != null) {
                setWebSocketState(client, ConnectionState.ERROR);
                client.close();
            }
            if (connected || allClientError()) {
                onFailed(errorMessage);
                clearClients();
            }
        });
    }

    private void onUserLeave(long requestTime, long responseTime) {
        if (events != null) {
            events.onUserLeave(requestTime, responseTime);
        }
    }

    private void feedbackDisconnect(String des) {
        if (events != null) {
            events.onChannelDisconnect(des);
        }
    }

    /**
     * Re-posts itself when called off the signaling thread; outside a leave or close it reports
     * the disconnect, sets ERROR and closes with leave=false, so the later close callback does not
     * report a user leave.
     */
    private void onFailed(String des) {
        if (!signalingThread.isCurrent()) {
            signalingThread.postRunnable(() -> onFailed(des));
            return;
        }
        HiCloudLog.d(TAG, "onFailed:" + des);
        if (roomState != ConnectionState.CLOSING && roomState != ConnectionState.CLOSED) {
            feedbackDisconnect(des);
            roomState = ConnectionState.ERROR;
            closeSocket(false);
        }
    }

    /**
     * Ping and join timeouts fail the session, a leave timeout force-closes as a leave, an
     * updateRoom timeout is dropped, and any other request is resent unchanged with the same
     * request ID, getting a fresh 10 s timeout each time while still connected.
     */
    private void onTimeout(JSONObject message) {
        HiCloudLog.d(TAG, "onTimeout:" + message);
        try {
            String name = message.getString(KEY_NAME);
            boolean retry = API_SEND_HEART_BEAT.equals(name) || API_JOIN.equals(name);
            boolean resend = !API_UPDATE_CLARITY_MODE.equals(name);
            boolean forceClose = API_LEAVE.equals(name);
            if (retry) {
                onFailed("socket timeout");
            } else {
                if (forceClose) {
                    closeSocket(true);
                } else {
                    if (resend) {
                        sendMessageInternal(message);
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * rengo selects a renegotiation offer instead of a first offer; both carry the SDP as the only
     * extra parameter.
     */
    public void sendOfferSdp(final String userId, final String streamId, final String sdp,
                             final boolean rengo) {
        negotiate(userId, streamId, rengo ? CONTENT_NEGOTIATE_TYPE_RENEGO : CONTENT_NEGOTIATE_TYPE_OFFER,
                sdp);
    }

    /**
     * Offer and renego expect exactly one parameter (the SDP); candidate expects three: the
     * candidate, its mid and its m-line index as decimal text. With a wrong count the issue is
     * only logged and the sdp field stays an empty string.
     */
    private void negotiate(final String userId, final String streamId, final String type,
                           final String... params) {
        signalingThread.postRunnable(() -> {
            try {
                JSONObject content = new JSONObject();
                content.put(CONTENT_USER_ID, userId);
                content.put(CONTENT_STREAM_ID, streamId);
                content.put(KEY_NEGOTIATE_TYPE, type);
                String sdp = "";
                switch (type) {
                    case CONTENT_NEGOTIATE_TYPE_OFFER:
                    case CONTENT_NEGOTIATE_TYPE_RENEGO:
                        if (params != null && params.length == 1) {
                            sdp = params[0];
                        } else {
                            HiCloudLog.w(TAG, "negotiate: wrong sdp parameters:" + params + ",params.length:" + (params != null ? params.length : 0));
                        }
                        break;
                    case CONTENT_NEGOTIATE_TYPE_CANDIDATE:
                        if (params != null && params.length == 3) {
                            sdp = params[0];
                            content.put(CONTENT_STREAM_SDP_MID, params[1]);
                            // A non-numeric index throws NumberFormatException, which the catch
                            // below reports as a packing error, and no request is sent.
                            content.put(CONTENT_STREAM_SDP_MLINE_INDEX, Integer.parseInt(params[2]));
                        } else {
                            HiCloudLog.w(TAG, "negotiate: wrong candidate parameters:" + params + ",params.length:" + (params != null ? params.length : 0));
                        }
                        break;
                    default:
                        HiCloudLog.w(TAG, "negotiate: unknown type:" + type);
                        notifyError("internal error to make negotiate command:  for type " + type);
                        break;
                }
                content.put(CONTENT_STREAM_SDP, sdp);
                JSONObject request = packRequest(API_NEGOTIATE, content);
                sendMessageInternal(request);
            } catch (JSONException | NumberFormatException e) {
                notifyRequestPackingError(API_NEGOTIATE, e.getMessage());
            }
        });
    }

    /**
     * The order of the arguments is changed here so the candidate text becomes the first
     * parameter, as negotiate expects.
     */
    public void sendLocalIceCandidate(final String userId, final String streamId, final String mid, final String mline_index, final String candidate) {
        negotiate(userId, streamId, CONTENT_NEGOTIATE_TYPE_CANDIDATE, candidate, mid, mline_index);
    }

    /**
     * The mute flags sent here are what parseUpdateResponse reports once the matching response
     * arrives.
     */
    public void updateStreamAttributes(final String userId, final String streamId, final boolean muteAudio,
                                       final boolean muteVideo) {
        signalingThread.postRunnable(() -> {
            try {
                JSONObject content = new JSONObject();
                content.put(CONTENT_USER_ID, userId);
                content.put(CONTENT_STREAM_ID, streamId);
                content.put(CONTENT_VIDEO_MUTE, muteVideo);
                content.put(CONTENT_AUDIO_MUTE, muteAudio);
                JSONObject request = packRequest(API_UPDATE, content);
                sendMessageInternal(request);
            } catch (JSONException e) {
                notifyRequestPackingError(API_UPDATE, e.getMessage());
            }
        });
    }

    /**
     * For example a screen event, app text "x" and the APP action give {"act":APP
     * id,"rtc":"{\"screen\":event id}","app":"x"}; rtc is nested as a string, which is how
     * parseStreamInfo reads it back. Returns null if building fails.
     */
    public String makeStreamInfo(ScreenEvent screenEvent, String appSideInfo, StreamUpdateAction action) {
        String built = null;
        try {
            JSONObject infoBuilt = new JSONObject();
            if (action != null) {
                infoBuilt.put(CONTENT_UPDATE_ACTION, action.getId());
            }
            if (screenEvent != null) {
                JSONObject eventInfo = new JSONObject();
                eventInfo.put(CONTENT_SCREEN_EVENT, screenEvent.getId());
                infoBuilt.put(CONTENT_DATA_OWNER_RTC, eventInfo.toString());
            }
            if (!TextUtils.isEmpty(appSideInfo)) {
                infoBuilt.put(CONTENT_DATA_OWNER_APP, appSideInfo);
            }
            built = infoBuilt.toString();
            HiCloudLog.d(TAG, "makeStreamInfo: " + built);
        } catch (JSONException e) {
            HiCloudLog.w(TAG, "makeStreamInfo exception: " + e);
        }
        return built;
    }

    /**
     * Each map entry becomes a publishID and info pair sent as-is; the map is read when the posted
     * task runs, not at call time, and a null or empty map only logs a warning.
     */
    void updateUserDefinedStreamInfo(Map<String, String> map) {
        if (map != null && map.size() > 0) {
            signalingThread.postRunnable(() -> {
                try {
                    JSONObject content = new JSONObject();
                    JSONArray streamInfos = new JSONArray();
                    Set<Map.Entry<String, String>> entries = map.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        JSONObject streamInfo = new JSONObject();
                        streamInfo.put(CONTENT_STREAM_PUBLISH_ID, entry.getKey());
                        streamInfo.put(CONTENT_VIDEO_INFO, entry.getValue());
                        streamInfos.put(streamInfo);
                    }
                    content.put(CONTENT_STREAMS, streamInfos);
                    JSONObject request = packRequest(API_UPDATE_INFO, content);
                    sendMessageInternal(request);
                } catch (JSONException e) {
                    notifyRequestPackingError(API_UPDATE_INFO, e.getMessage());
                }
            });
        } else {
            HiCloudLog.w(TAG, "updateUserDefinedStreamInfo: no info to be updated");
        }
    }

    public void updateNetStatus(String userId, String publishId, boolean weak) {
        signalingThread.postRunnable(() -> {
            try {
                JSONObject content = new JSONObject();
                content.put(CONTENT_USER_ID, userId);
                // The publish ID travels under the streamID key; the response goes through
                // parseNetStatus, which only checks it.
                content.put(CONTENT_STREAM_ID, publishId);
                content.put(CONTENT_NET_STATUS, weak);
                JSONObject request = packRequest(API_UPDATE_NET_STATUS, content);
                sendMessageInternal(request);
            } catch (JSONException e) {
                notifyRequestPackingError(API_UPDATE_NET_STATUS, e.getMessage());
            }
        });
    }

    /**
     * The role requested here is read back from the saved request by parseRole when the response
     * arrives.
     */
    public void switchRole(int role) {
        signalingThread.postRunnable(() -> {
            try {
                JSONObject content = new JSONObject();
                content.put(CONTENT_ROLE, role);
                JSONObject request = packRequest(API_SWITCH_ROLE, content);
                sendMessageInternal(request);
            } catch (JSONException e) {
                notifyRequestPackingError(API_SWITCH_ROLE, e.getMessage());
            }
        });
    }
}
