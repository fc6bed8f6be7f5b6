package com.dalsanor.skywebrtc;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Settings of the call servers (filled at login) and the signalling messages sent to the HLCS
 * server. Each message is a JSON object with the fields of
 * {@link com.dalsanor.skywebrtc.entity.BusiIMInfoBean}: msgType, sig, ts, and fromUserId and
 * fromUserName of this user. msgType {@link #TO_SERVER} asks the server itself, which answers with
 * msgType "WsOpToClient": a create with "newpeer", an offer with "answer", a grab or free with
 * "groupopt", a disconnect with "disconnectack"; sig + "ack" with a failure code reports a create,
 * offer, grab or free that failed. msgType {@link #TO_CLIENT} goes on to the user or room named
 * in the message, who gets it with the same msgType and sig (ring, accept, reject, cancel, leave,
 * destroy, changeaudio, monitorack).
 */
public class MessUtils {
    private static final String TAG = "MessUtils";

    public static final String TO_SERVER = "WsOpToServer";
    public static final String TO_CLIENT = "WsOpServerDoToClient";

    /** The logged-in user. */
    public static String UserId = "";
    public static String UserName = "";

    /** HLCS signalling server: host:port for ws:// (CUSTOM_IP) or wss:// (CUSTOM_IPS) and their URLs. */
    public static boolean isWSS = false;
    public static boolean isDNS = false;
    public static String CUSTOM_IP = "";
    public static String CUSTOM_IPS = "";
    public static String CUSTOM_WS = "";
    public static String CUSTOM_WSS = "";
    public static String hlcs_server = "";
    public static String hlcs_port = "";

    /** Room RTC server (host:port), its service credentials and this user's room. */
    public static String jhk_server_port = "";
    public static boolean jhkDNS = false;
    public static String serviceId = "";
    public static String serviceKey = "";
    public static String jhk_roomId = "";

    /** Group audio engine: unified-plan SDP, capture sample rate, RTCP mode of senders. */
    public static boolean UNIFIED_PLAN = true;
    public static int VoipSampleRate = 16000;
    public static int sendInterval = 0;
    /** The room engine's own audio processing (option 103 of the factory). */
    public static boolean isJhk3A = false;
    /** Dump captured PCM to /sdcard/MyApp (debugging). */
    public static boolean isRecordPcm = false;

    /**
     * "ptt" for a talk group (12 digits starting with 88 or 77), otherwise "voice".
     */
    public static String getCallType(String targetId) {
        if (targetId != null && targetId.length() == 12
                && (targetId.startsWith("88") || targetId.startsWith("77"))) {
            return "ptt";
        }
        return "voice";
    }

    /**
     * The message as an object of the class, or null when the text is no JSON of it.
     */
    public static Object jsonToObject(Class<?> cls, String json) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            Log.i(TAG, "jsonToObject " + e.getMessage());
            return null;
        }
    }

    public static String generateDisconnectSig() {
        return build(TO_SERVER, "disconnect");
    }

    /** A one-to-one call (voice) without groups or members. */
    public static String generateCreateSig(String toUserId, String toUserName, String audioOnly, String callType) {
        return build(TO_SERVER, "create", "toUserId", toUserId, "toUserName", toUserName,
                "audioOnly", audioOnly, "callType", callType);
    }

    public static String generateCreateSig(String toUserId, String toUserName, String audioOnly, String callType,
                                           List<String> groups, List<String> memberList) {
        return build(TO_SERVER, "create", "toUserId", toUserId, "toUserName", toUserName,
                "audioOnly", audioOnly, "callType", callType, "groups", groups, "memberList", memberList);
    }

    /** Invites one more user into the running group; needCall says whether to ring them. */
    public static String generateCreateSig(String toUserId, String toUserName, String audioOnly, String callType,
                                           List<String> groups, String needCall) {
        return build(TO_SERVER, "create", "toUserId", toUserId, "toUserName", toUserName,
                "audioOnly", audioOnly, "callType", callType, "groups", groups, "needCall", needCall);
    }

    public static String generateTempCreateSig(String audioOnly, String callType, List<String> memberList, String audioRecord) {
        return build(TO_SERVER, "create", "audioOnly", audioOnly, "callType", callType,
                "memberList", memberList, "audioRecord", audioRecord);
    }

    public static String generateMeetingCreateSig(String audioOnly, String callType, List<String> groups) {
        return build(TO_SERVER, "create", "audioOnly", audioOnly, "callType", callType, "groups", groups);
    }

    public static String generateOfferSdp(String fromUserId, String fromUserName, String sdp, String roomId,
                                          String peerId, String audioOnly, String callType) {
        return build(TO_SERVER, "offer", "fromUserId", fromUserId, "fromUserName", fromUserName, "sdp", sdp,
                "roomId", roomId, "peerId", peerId, "audioOnly", audioOnly, "callType", callType);
    }

    /** Tells the server that this user's media joined the room. */
    public static String generateJoinFinish(String callType, String roomId) {
        return build(TO_SERVER, "joinfinish", "callType", callType, "roomId", roomId);
    }

    public static String generateGrab(String groupId, String groupName) {
        return build(TO_SERVER, "grab", "groupId", groupId, "groupName", groupName);
    }

    public static String generateFree(String groupId, String groupName) {
        return build(TO_SERVER, "free", "groupId", groupId, "groupName", groupName);
    }

    public static String generateRing(String toUserId, String toUserName, String roomId) {
        return build(TO_CLIENT, "ring", "toUserId", toUserId, "toUserName", toUserName, "roomId", roomId);
    }

    public static String generateAccept(String toUserId, String toUserName, String roomId) {
        return build(TO_CLIENT, "accept", "toUserId", toUserId, "toUserName", toUserName, "roomId", roomId);
    }

    /** reason: the ordinal of {@link EnumType.CallEndReason}. */
    public static String generateReject(String toUserId, String toUserName, String reason, String roomId) {
        return build(TO_CLIENT, "reject", "toUserId", toUserId, "toUserName", toUserName,
                "reason", reason, "roomId", roomId);
    }

    public static String generateConferenceReject(String callType, String toUserId, String toUserName, String reason, String roomId) {
        return build(TO_CLIENT, "reject", "callType", callType, "toUserId", toUserId, "toUserName", toUserName,
                "reason", reason, "roomId", roomId);
    }

    public static String generateCancelCall(String toUserId, String toUserName, String roomId) {
        return build(TO_CLIENT, "cancel", "toUserId", toUserId, "toUserName", toUserName, "roomId", roomId);
    }

    /** reason: the ordinal of {@link EnumType.CallEndReason}. */
    public static String generateLeave(String toUserId, String toUserName, String roomId, String reason) {
        return build(TO_CLIENT, "leave", "toUserId", toUserId, "toUserName", toUserName,
                "roomId", roomId, "reason", reason);
    }

    /** Closes the group for all its members. */
    public static String generateDesTroy(String toUserId, String roomId) {
        return build(TO_CLIENT, "destroy", "toUserId", toUserId, "roomId", roomId);
    }

    /** Asks the other side to go on with audio only. */
    public static String generateChangeAudio(String toUserId, String toUserName, String roomId) {
        return build(TO_CLIENT, "changeaudio", "toUserId", toUserId, "toUserName", toUserName, "roomId", roomId);
    }

    /** Answers a "monitor" request of toUserId with a result code ("000000": accepted). */
    public static String generateMonitorAck(String roomId, String toUserId, String code) {
        return build(TO_CLIENT, "monitorack", "roomId", roomId, "toUserId", toUserId, "code", code);
    }

    /**
     * The message with its head and the given name/value pairs; null values are left out, lists
     * become arrays.
     */
    private static String build(String msgType, String sig, Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            json.put("msgType", msgType);
            json.put("sig", sig);
            json.put("ts", String.valueOf(System.currentTimeMillis()));
            json.put("fromUserId", UserId);
            json.put("fromUserName", UserName);
            for (int i = 0; i < pairs.length; i += 2) {
                Object value = pairs[i + 1];
                json.put((String) pairs[i], value instanceof List ? new JSONArray((List<?>) value) : value);
            }
            return json.toString();
        } catch (JSONException e) {
            Log.e(TAG, "build " + sig, e);
            return null;
        }
    }
}
