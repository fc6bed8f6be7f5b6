/*
 * Plain stand-in for the app's signalling server (HLCS; a server that commands terminals, not
 * rebuilt): a WebSocket endpoint ws://127.0.0.1:port/hl?user_id=<user>. A new connection is
 * greeted with "connectack" code "000000" (the app sends nothing until a first message arrives).
 * A message with msgType "WsOpToServer" is answered with msgType "WsOpToClient" and sig + "ack";
 * a message with msgType "WsOpServerDoToClient" is passed on unchanged to its toUserId, or, with
 * none, to the other users of its roomId. "create" makes the room (its id in the ack) of the
 * sender, toUserId and memberList; an "offer" is also answered with an "answer" that receives what
 * it sends (servers.room.Sdp). No media and no talk-right rules.
 */
package servers.signal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import servers.room.Sdp;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SignalServer extends WebSocketServer {
    static final String TO_SERVER = "WsOpToServer";
    static final String TO_CLIENT = "WsOpServerDoToClient";
    static final String OK = "000000";

    private final Map<String, WebSocket> users = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> rooms = new ConcurrentHashMap<>();
    private final AtomicInteger roomIds = new AtomicInteger(1);
    private final CountDownLatch started = new CountDownLatch(1);

    public SignalServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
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
        System.out.println("ws://127.0.0.1:" + new SignalServer().open() + "/hl?user_id=");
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
        JsonObject ack = new JsonObject();
        ack.addProperty("msgType", "WsOpToClient");
        ack.addProperty("sig", "connectack");
        ack.addProperty("code", OK);
        ack.addProperty("uid", userId);
        ack.addProperty("ts", String.valueOf(System.currentTimeMillis()));
        conn.send(ack.toString());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject msg = JsonParser.parseString(message).getAsJsonObject();
        String type = text(msg, "msgType");
        String from = conn.getAttachment();
        if (TO_SERVER.equalsIgnoreCase(type)) {
            JsonObject ack = msg.deepCopy();
            ack.addProperty("msgType", "WsOpToClient");
            ack.addProperty("sig", text(msg, "sig") + "ack");
            ack.addProperty("code", OK);
            ack.addProperty("uid", from);
            if ("create".equalsIgnoreCase(text(msg, "sig"))) {
                String roomId = String.valueOf(roomIds.getAndIncrement());
                Set<String> members = ConcurrentHashMap.newKeySet();
                members.add(from);
                if (!text(msg, "toUserId").isEmpty()) {
                    members.add(text(msg, "toUserId"));
                }
                if (msg.has("memberList") && msg.get("memberList").isJsonArray()) {
                    for (JsonElement member : msg.getAsJsonArray("memberList")) {
                        members.add(member.getAsString());
                    }
                }
                rooms.put(roomId, members);
                ack.addProperty("roomId", roomId);
            } else if ("disconnect".equalsIgnoreCase(text(msg, "sig"))) {
                users.remove(from, conn);
            }
            conn.send(ack.toString());
            if ("offer".equalsIgnoreCase(text(msg, "sig"))) {
                // The media server's side: an answer receiving what the offer sends.
                JsonObject answer = new JsonObject();
                answer.addProperty("msgType", "WsOpToClient");
                answer.addProperty("sig", "answer");
                answer.addProperty("toUserId", from);
                answer.addProperty("peerId", text(msg, "peerId"));
                answer.addProperty("roomId", text(msg, "roomId"));
                answer.addProperty("callType", text(msg, "callType"));
                answer.addProperty("sdp", Sdp.answer(text(msg, "sdp"), null));
                conn.send(answer.toString());
            }
        } else if (TO_CLIENT.equalsIgnoreCase(type)) {
            String to = text(msg, "toUserId");
            Set<String> room = rooms.get(text(msg, "roomId"));
            if (!to.isEmpty()) {
                sendTo(to, message);
            } else if (room != null) {
                for (String member : room) {
                    if (!member.equals(from)) {
                        sendTo(member, message);
                    }
                }
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String userId = conn.getAttachment();
        if (userId != null) {
            users.remove(userId, conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    private void sendTo(String userId, String message) {
        WebSocket target = users.get(userId);
        if (target != null && target.isOpen()) {
            target.send(message);
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
