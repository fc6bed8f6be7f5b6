/*
 * Plain stand-in for the app's signalling server (HLCS; a server that commands terminals, not
 * rebuilt): a WebSocket endpoint ws://127.0.0.1:port/hl?user_id=<user>. A new connection is
 * greeted with "connectack" code "000000"; "disconnect" is answered with "disconnectack".
 * Requests (msgType "WsOpToServer") are answered as the app's handlers (socket/SocketManager) wait
 * for them; their acks "createack", "offerack", "graback" and "freeack", which the app reads as
 * failure reports, go out only with a failure code as HelpUtils.dealMessageAck names them:
 * - "create" of a "voice" call (room caller_callee), a "conference" (members in "groups"), a
 *   "tempptt" group (members in "memberList", a new 12-digit group number starting with 77) or a
 *   "ptt" talk group (toUserId; members from the backend store's "pttGroups" or the temporary
 *   groups made here): "newpeer" with callOut "1" to the caller and, but for "ptt", callOut "0"
 *   to each other member online; 100015 when the callee is offline, 100012 for an unknown or
 *   empty group, 100016 when the caller is no member of the talk group.
 * - "offer": an "answer" that receives what the offer sends (servers.room.Sdp); 100014 without SDP.
 * - "grab"/"free" of a group's floor: "groupopt" (type "grab"/"free", the talker in fromUserId
 *   and fromUserName) to the group's members online; 100021 while another member holds the floor,
 *   100022 for a group the user is not in. Leaving the group or the socket frees the floor.
 * A message with msgType "WsOpServerDoToClient" (ring, accept, reject, cancel, leave, destroy,
 * changeaudio, monitorack) goes on to its toUserId or, when that names no user, to the other
 * members of its conference room, with the room's callType added when missing. No media.
 */
package servers.signal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import servers.backend.BackendServer;
import servers.room.Sdp;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SignalServer extends WebSocketServer {
    static final String TO_SERVER = "WsOpToServer";
    static final String TO_CLIENT = "WsOpServerDoToClient";
    static final String OK = "000000";
    static final String GROUP_EMPTY = "100012";
    static final String SDP_FAILED = "100014";
    static final String PEER_OFFLINE = "100015";
    static final String NOT_IN_GROUP = "100016";
    static final String FLOOR_TAKEN = "100021";
    static final String GROUP_UNKNOWN = "100022";

    /** A call's room: its members and what the members' newpeer carried. */
    static class Room {
        final String id;
        final String callType;
        final String name;
        final String ts = String.valueOf(System.currentTimeMillis());
        final Set<String> members = new LinkedHashSet<>();

        Room(String id, String callType, String name) {
            this.id = id;
            this.callType = callType;
            this.name = name;
        }
    }

    /** The backend's store, read (under its lock) for the talk groups' members. */
    private final JsonObject store;
    private final Map<String, WebSocket> users = new ConcurrentHashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    /** Group number to the member holding its floor. */
    private final Map<String, String> floors = new HashMap<>();
    private long groupNumbers = 1;
    private final CountDownLatch started = new CountDownLatch(1);

    /** store: the backend stand-in's store (servers.backend.BackendServer#store). */
    public SignalServer(JsonObject store) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.store = store;
        setReuseAddr(true);
    }

    /** Starts listening and returns the port. */
    public int open() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("signalling server did not start");
        }
        return getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("ws://127.0.0.1:" + new SignalServer(new BackendServer().store()).open() + "/hl?user_id=");
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        int at = resource.indexOf("user_id=");
        String userId = at < 0 ? "" : resource.substring(at + "user_id=".length()).split("&")[0];
        conn.setAttachment(userId);
        users.put(userId, conn);
        JsonObject ack = toClient("connectack");
        ack.addProperty("code", OK);
        ack.addProperty("uid", userId);
        conn.send(ack.toString());
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        JsonObject msg = JsonParser.parseString(message).getAsJsonObject();
        String from = conn.getAttachment();
        String sig = text(msg, "sig").toLowerCase();
        if (TO_SERVER.equalsIgnoreCase(text(msg, "msgType"))) {
            if ("create".equals(sig)) {
                create(conn, from, msg);
            } else if ("offer".equals(sig)) {
                offer(conn, from, msg);
            } else if ("grab".equals(sig)) {
                grab(conn, from, msg);
            } else if ("free".equals(sig)) {
                Set<String> members = members(text(msg, "groupId"));
                if (members == null || !members.contains(from)) {
                    fail(conn, msg, GROUP_UNKNOWN);
                } else {
                    release(from, text(msg, "groupId"));
                }
            } else if ("disconnect".equals(sig)) {
                JsonObject ack = toClient("disconnectack");
                ack.addProperty("code", OK);
                ack.addProperty("uid", from);
                conn.send(ack.toString());
                gone(from, conn);
            }
        } else if (TO_CLIENT.equalsIgnoreCase(text(msg, "msgType"))) {
            relay(from, sig, msg);
        }
    }

    private void create(WebSocket conn, String from, JsonObject msg) {
        String callType = text(msg, "callType");
        String to = text(msg, "toUserId");
        Room room;
        if ("voice".equals(callType)) {
            if (!users.containsKey(to)) {
                fail(conn, msg, PEER_OFFLINE);
                return;
            }
            room = new Room(from + "_" + to, callType, "");
            room.members.add(to);
        } else if ("ptt".equals(callType)) {
            Set<String> members = members(to);
            if (members == null || members.isEmpty()) {
                fail(conn, msg, GROUP_EMPTY);
            } else if (!members.contains(from)) {
                fail(conn, msg, NOT_IN_GROUP);
            } else {
                send(from, newPeer(msg, to, text(msg, "toUserName"), to, "", "1"));
            }
            return;
        } else if ("conference".equals(callType) || "tempptt".equals(callType)) {
            String id = "conference".equals(callType) ? "c" + groupNumbers++ : String.format("77%010d", groupNumbers++);
            room = new Room(id, callType, "conference".equals(callType) ? "" : "\u4E34" + id);
            for (String list : new String[]{"groups", "memberList"}) {
                if (msg.get(list) instanceof JsonArray) {
                    for (JsonElement member : msg.getAsJsonArray(list)) {
                        room.members.add(member.getAsString());
                    }
                }
            }
            room.members.remove(from);
            if (room.members.isEmpty()) {
                fail(conn, msg, GROUP_EMPTY);
                return;
            }
        } else {
            fail(conn, msg, GROUP_EMPTY);
            return;
        }
        rooms.put(room.id, room);
        boolean single = "voice".equals(callType);
        send(from, newPeer(msg, room.id, room.name, single ? to : room.id, room.ts, "1"));
        for (String member : room.members) {
            send(member, newPeer(msg, room.id, room.name, single ? to : room.id, room.ts, "0"));
        }
        room.members.add(from);
    }

    /** A newpeer of the create request msg: the room, who is called (toUserId) and the caller. */
    private static JsonObject newPeer(JsonObject msg, String roomId, String roomName, String to, String ts, String callOut) {
        JsonObject peer = toClient("newpeer");
        for (String key : new String[]{"callType", "audioOnly", "fromUserId", "fromUserName", "toUserName"}) {
            peer.add(key, msg.get(key));
        }
        if (!roomName.isEmpty()) {
            peer.addProperty("toUserName", roomName);
        }
        peer.addProperty("toUserId", to);
        peer.addProperty("roomId", roomId);
        peer.addProperty("callOut", callOut);
        if (!ts.isEmpty()) {
            peer.addProperty("ts", ts);
        }
        return peer;
    }

    private void offer(WebSocket conn, String from, JsonObject msg) {
        if (!text(msg, "sdp").contains("m=")) {
            fail(conn, msg, SDP_FAILED);
            return;
        }
        // The media server's side: an answer receiving what the offer sends.
        JsonObject answer = toClient("answer");
        answer.addProperty("toUserId", from);
        answer.addProperty("peerId", text(msg, "peerId"));
        answer.addProperty("roomId", text(msg, "roomId"));
        answer.addProperty("callType", text(msg, "callType"));
        answer.addProperty("sdp", Sdp.answer(text(msg, "sdp"), null));
        conn.send(answer.toString());
    }

    private void grab(WebSocket conn, String from, JsonObject msg) {
        String group = text(msg, "groupId");
        Set<String> members = members(group);
        if (members == null || !members.contains(from)) {
            fail(conn, msg, GROUP_UNKNOWN);
            return;
        }
        String holder = floors.get(group);
        if (holder != null && !holder.equals(from)) {
            fail(conn, msg, FLOOR_TAKEN);
            return;
        }
        floors.put(group, from);
        tellFloor(members, group, "grab", from, text(msg, "fromUserName"));
    }

    /** Frees the floor of group if user holds it. */
    private void release(String user, String group) {
        if (user.equals(floors.get(group))) {
            floors.remove(group);
            tellFloor(members(group), group, "free", user, "");
        }
    }

    private void tellFloor(Set<String> members, String group, String type, String talker, String talkerName) {
        JsonObject opt = toClient("groupopt");
        opt.addProperty("type", type);
        opt.addProperty("callType", "ptt");
        opt.addProperty("groupId", group);
        opt.addProperty("roomId", group);
        opt.addProperty("fromUserId", talker);
        opt.addProperty("fromUserName", talkerName);
        for (String member : members) {
            send(member, opt);
        }
    }

    private void relay(String from, String sig, JsonObject msg) {
        String to = text(msg, "toUserId");
        Room room = rooms.get(text(msg, "roomId"));
        if (room != null && !msg.has("callType")) {
            msg.addProperty("callType", room.callType);
        }
        if (users.containsKey(to)) {
            send(to, msg);
        } else if (room != null && "conference".equals(room.callType)) {
            for (String member : room.members) {
                if (!member.equals(from)) {
                    send(member, msg);
                }
            }
        }
        if ("leave".equals(sig)) {
            release(from, text(msg, "roomId"));
            release(from, to);
        }
        if (room != null && ("voice".equals(room.callType) || "conference".equals(room.callType))) {
            if ("leave".equals(sig) || "reject".equals(sig)) {
                room.members.remove(from);
            }
            if ("cancel".equals(sig) || "destroy".equals(sig) || room.members.size() < 2) {
                rooms.remove(room.id);
            }
        }
    }

    /** The members of a talk group of the store or a temporary group made here; null if unknown. */
    private Set<String> members(String group) {
        Room room = rooms.get(group);
        if (room != null && "tempptt".equals(room.callType)) {
            return room.members;
        }
        synchronized (store) {
            for (JsonElement e : store.getAsJsonArray("pttGroups")) {
                JsonObject pttGroup = e.getAsJsonObject();
                if (group.equals(text(pttGroup, "groupNum"))) {
                    Set<String> members = new LinkedHashSet<>();
                    for (JsonElement member : pttGroup.getAsJsonArray("members")) {
                        members.add(member.getAsString());
                    }
                    return members;
                }
            }
        }
        return null;
    }

    /** The failure ack of request msg: its sig + "ack" with code. */
    private static void fail(WebSocket conn, JsonObject msg, String code) {
        JsonObject ack = msg.deepCopy();
        ack.addProperty("msgType", "WsOpToClient");
        ack.addProperty("sig", text(msg, "sig") + "ack");
        ack.addProperty("code", code);
        conn.send(ack.toString());
    }

    private static JsonObject toClient(String sig) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msgType", "WsOpToClient");
        msg.addProperty("sig", sig);
        msg.addProperty("ts", String.valueOf(System.currentTimeMillis()));
        return msg;
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String userId = conn.getAttachment();
        if (userId != null) {
            gone(userId, conn);
        }
    }

    /** The user's socket is gone: it is offline and the floors it held are free. */
    private void gone(String userId, WebSocket conn) {
        if (users.remove(userId, conn)) {
            for (String group : new java.util.ArrayList<>(floors.keySet())) {
                release(userId, group);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    private void send(String userId, JsonObject message) {
        WebSocket target = users.get(userId);
        if (target != null && target.isOpen()) {
            target.send(message.toString());
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
