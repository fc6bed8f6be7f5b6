/*
 * Stand-in for the RTC room server and its signalling server (the vendor's media servers are not
 * rebuilt). The token endpoint (GET /token on the room server address) checks the service key,
 * issues a signed token for one user in one room, and answers in key=value lines; the WebSocket
 * signalling endpoint takes that token in "join" and answers join, ping, publish, unpublish,
 * subscribe, unsubscribe, negotiate, update, leave and message, relaying users and streams
 * between the clients of a room. It stands in for the media server too: an offer is answered at
 * once, a subscriber's answer carrying the tracks the publisher offered. No media is relayed.
 */
package servers.room;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class RoomServer {
    static final int ERROR_OK = 0;
    static final int ERROR_BAD_TOKEN = 401;
    static final int ERROR_SUBSCRIBE_FAILED_NO_PUBLISH = 10400;
    static final int ERROR_STREAM_NOT_FOUND = 10701;
    static final String PATH = "/signaling";

    private final Map<String, String> serviceKeys;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger counter = new AtomicInteger(1);
    private final Map<String, String[]> tokens = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    /** Every request the signalling endpoint received, in order, for whoever watches the server. */
    private final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private HttpServer tokenServer;
    private Signaling signaling;
    private volatile String signalingDomain;

    static class Stream {
        String publishId;
        String userId;
        JsonObject attributes;
        String offer;
    }

    static class User {
        final String userId;
        WebSocket conn;
        int privateId;
        JsonObject info = new JsonObject();
        final Map<String, Stream> streams = new LinkedHashMap<>();
        final Map<String, Stream> subscriptions = new HashMap<>();

        User(String userId) {
            this.userId = userId;
        }
    }

    static class Room {
        final String name;
        final Map<String, User> users = new LinkedHashMap<>();

        Room(String name) {
            this.name = name;
        }
    }

    /** serviceKeys: the key each service id must present to get a token. */
    public RoomServer(Map<String, String> serviceKeys) {
        this.serviceKeys = new java.util.concurrent.ConcurrentHashMap<>(serviceKeys);
    }

    /** Registers (or replaces) the key of a service. */
    public void putServiceKey(String serviceId, String serviceKey) {
        serviceKeys.put(serviceId, serviceKey);
    }

    public void start() throws IOException, InterruptedException {
        signaling = new Signaling(new InetSocketAddress("127.0.0.1", 0));
        signaling.setReuseAddr(true);
        signaling.start();
        signaling.started.await();
        tokenServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tokenServer.createContext("/token", exchange -> {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String[] answer = issueToken(query);
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        tokenServer.start();
    }

    public void stop() throws InterruptedException {
        if (tokenServer != null) {
            tokenServer.stop(0);
        }
        if (signaling != null) {
            signaling.stop(1000);
        }
    }

    /** host:port of the token endpoint, the kit's room server setting. */
    public String getRoomServerAddress() {
        return "127.0.0.1:" + tokenServer.getAddress().getPort();
    }

    /** When set, tokens name the signalling server by this domain instead of its IP address. */
    public void setSignalingDomain(String domain) {
        signalingDomain = domain;
    }

    public int getSignalingPort() {
        return signaling.getPort();
    }

    public List<JsonObject> getReceived() {
        return received;
    }

    /** Closes every signalling connection, as a server restart or a network loss would. */
    public void dropConnections() {
        for (WebSocket conn : signaling.getConnections()) {
            conn.closeConnection(1006, "dropped");
        }
    }

    /** The users now in a room and, per user, the attributes of their published streams. */
    public synchronized Map<String, List<JsonObject>> roomState(String room) {
        Map<String, List<JsonObject>> state = new LinkedHashMap<>();
        Room r = rooms.get(room);
        if (r != null) {
            for (User user : r.users.values()) {
                List<JsonObject> streams = new ArrayList<>();
                for (Stream stream : user.streams.values()) {
                    streams.add(stream.attributes.deepCopy());
                }
                state.put(user.userId, streams);
            }
        }
        return state;
    }

    private synchronized String[] issueToken(Map<String, String> query) {
        String serviceId = query.getOrDefault("serviceId", "");
        String key = serviceKeys.get(serviceId);
        if (key == null || !key.equals(query.get("serviceKey"))) {
            return new String[]{"403", "code=" + ERROR_BAD_TOKEN + "\nerr=invalid service id or key\n"};
        }
        String room = query.getOrDefault("room", "");
        String user = query.getOrDefault("userId", "");
        if (room.isEmpty() || user.isEmpty()) {
            return new String[]{"400", "code=400\nerr=room and user required\n"};
        }
        String tokenId = randomHex(8);
        String signature = randomHex(16);
        tokens.put(tokenId, new String[]{signature, room, user});
        String domain = signalingDomain;
        return new String[]{"200", "code=0\nerr=\nhost=127.0.0.1\nport=" + getSignalingPort() + "\nssl=0\npath=" + PATH
                + "\nuseDomain=" + (domain != null ? 1 : 0) + "\ndomain=" + (domain != null ? domain : "127.0.0.1")
                + "\ntokenId=" + tokenId + "\nsignature=" + signature + "\nextraHosts=\n"};
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private class Signaling extends WebSocketServer {
        final java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);

        Signaling(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            received.add(request);
            handle(conn, request);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            connectionClosed(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    private static JsonObject result(int code, String detail) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("detail", detail);
        return result;
    }

    private void send(WebSocket conn, String name, String type, String requestId, JsonObject content) {
        if (conn == null || !conn.isOpen()) {
            return;
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("name", name);
        msg.addProperty("requestID", requestId);
        msg.addProperty("type", type);
        msg.addProperty("stamp", System.currentTimeMillis());
        String session = conn.getAttachment();
        if (session != null) {
            msg.addProperty("session", session);
        }
        msg.add("content", content);
        conn.send(msg.toString());
    }

    private void respond(WebSocket conn, JsonObject request, JsonObject content, int code, String detail) {
        content.add("result", result(code, detail));
        send(conn, request.get("name").getAsString(), "response", request.get("requestID").getAsString(), content);
    }

    private void notifyOthers(Room room, String exceptUser, String name, JsonObject content) {
        for (User user : room.users.values()) {
            if (!user.userId.equals(exceptUser)) {
                send(user.conn, name, "notify", randomHex(5), content.deepCopy());
            }
        }
    }

    private User userOf(WebSocket conn, Room[] room) {
        for (Room r : rooms.values()) {
            for (User u : r.users.values()) {
                if (u.conn == conn) {
                    room[0] = r;
                    return u;
                }
            }
        }
        return null;
    }

    private static String str(JsonObject content, String key) {
        JsonElement e = content.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private synchronized void handle(WebSocket conn, JsonObject request) {
        String name = request.get("name").getAsString();
        JsonObject content = request.has("content") ? request.getAsJsonObject("content") : new JsonObject();
        if ("join".equals(name)) {
            join(conn, request, content);
            return;
        }
        Room[] roomHolder = new Room[1];
        User user = userOf(conn, roomHolder);
        if (user == null) {
            respond(conn, request, new JsonObject(), ERROR_BAD_TOKEN, "not joined");
            return;
        }
        Room room = roomHolder[0];
        JsonObject reply = content.deepCopy();
        switch (name) {
            case "ping":
                reply.addProperty("interval", 5000);
                respond(conn, request, reply, ERROR_OK, "ok");
                break;
            case "publish": {
                Stream stream = new Stream();
                stream.publishId = "pub" + counter.getAndIncrement();
                stream.userId = user.userId;
                stream.attributes = content.deepCopy();
                stream.attributes.remove("userID");
                stream.attributes.addProperty("publishID", stream.publishId);
                user.streams.put(stream.publishId, stream);
                reply.addProperty("publishID", stream.publishId);
                respond(conn, request, reply, ERROR_OK, "ok");
                JsonObject added = new JsonObject();
                added.addProperty("userID", user.userId);
                added.add("stream", stream.attributes.deepCopy());
                notifyOthers(room, user.userId, "streamAdded", added);
                break;
            }
            case "unpublish": {
                Stream stream = user.streams.remove(str(content, "publishID"));
                if (stream == null) {
                    respond(conn, request, reply, ERROR_STREAM_NOT_FOUND, "stream not found");
                    break;
                }
                respond(conn, request, reply, ERROR_OK, "ok");
                notifyStreamRemoved(room, user, stream);
                break;
            }
            case "subscribe": {
                Stream published = findPublished(room, str(content, "publishID"));
                if (published == null) {
                    respond(conn, request, reply, ERROR_SUBSCRIBE_FAILED_NO_PUBLISH, "no such publication");
                    break;
                }
                String subscribeId = "sub" + counter.getAndIncrement();
                user.subscriptions.put(subscribeId, published);
                reply.addProperty("subscribeID", subscribeId);
                respond(conn, request, reply, ERROR_OK, "ok");
                break;
            }
            case "unsubscribe":
                if (user.subscriptions.remove(str(content, "subscribeID")) == null) {
                    respond(conn, request, reply, ERROR_STREAM_NOT_FOUND, "subscription not found");
                } else {
                    respond(conn, request, reply, ERROR_OK, "ok");
                }
                break;
            case "negotiate":
                negotiate(conn, request, content, user);
                break;
            case "update": {
                String streamId = str(content, "streamID");
                Stream stream = user.streams.get(streamId);
                if (stream == null && !user.subscriptions.containsKey(streamId)) {
                    respond(conn, request, reply, ERROR_STREAM_NOT_FOUND, "stream not found");
                    break;
                }
                respond(conn, request, reply, ERROR_OK, "ok");
                if (stream != null) {
                    stream.attributes.add("muteAudio", content.get("muteAudio"));
                    stream.attributes.add("muteVideo", content.get("muteVideo"));
                    JsonObject updated = new JsonObject();
                    updated.addProperty("publishID", streamId);
                    updated.add("muteAudio", content.get("muteAudio"));
                    updated.add("muteVideo", content.get("muteVideo"));
                    notifyOthers(room, user.userId, "streamUpdated", updated);
                }
                break;
            }
            case "leave":
                respond(conn, request, reply, ERROR_OK, "ok");
                removeUser(room, user);
                break;
            case "message": {
                JsonArray to = content.has("userList") ? content.getAsJsonArray("userList") : new JsonArray();
                respond(conn, request, reply, ERROR_OK, "ok");
                for (User other : room.users.values()) {
                    if (other != user && (to.size() == 0 || to.contains(new com.google.gson.JsonPrimitive(other.userId)))) {
                        send(other.conn, "message", "notify", randomHex(5), content.deepCopy());
                    }
                }
                break;
            }
            default:
                // role, updateRoom, updateName, updateInfo, updateSubLayer, updateNetStat: accepted
                respond(conn, request, reply, ERROR_OK, "ok");
                break;
        }
    }

    private void join(WebSocket conn, JsonObject request, JsonObject content) {
        String[] token = tokens.get(str(content, "id"));
        if (token == null || !token[0].equals(str(content, "signature"))) {
            respond(conn, request, new JsonObject(), ERROR_BAD_TOKEN, "invalid token");
            return;
        }
        Room room = rooms.computeIfAbsent(token[1], Room::new);
        User user = room.users.get(token[2]);
        boolean reuse = user != null;
        if (user == null) {
            user = new User(token[2]);
            user.privateId = counter.getAndIncrement();
            room.users.put(user.userId, user);
        } else if (user.conn != null && user.conn != conn) {
            user.conn.close();
        }
        user.conn = conn;
        user.info.add("dType", content.get("dType"));
        user.info.add("name", content.get("name"));
        conn.setAttachment(randomHex(6));
        JsonObject reply = new JsonObject();
        reply.addProperty("meetingID", room.name);
        reply.addProperty("userID", user.userId);
        reply.addProperty("maxVideoBw", 2000);
        reply.addProperty("privateID", user.privateId);
        reply.addProperty("reuse", reuse);
        JsonArray users = new JsonArray();
        for (User other : room.users.values()) {
            if (other != user) {
                users.add(describe(other));
            }
        }
        reply.add("users", users);
        respond(conn, request, reply, ERROR_OK, "ok");
        if (!reuse) {
            JsonObject joined = user.info.deepCopy();
            joined.addProperty("userID", user.userId);
            notifyOthers(room, user.userId, "userJoined", joined);
        }
    }

    private JsonObject describe(User user) {
        JsonObject obj = user.info.deepCopy();
        obj.addProperty("userID", user.userId);
        JsonArray streams = new JsonArray();
        for (Stream stream : user.streams.values()) {
            streams.add(stream.attributes.deepCopy());
        }
        obj.add("streams", streams);
        return obj;
    }

    private Stream findPublished(Room room, String publishId) {
        for (User u : room.users.values()) {
            Stream s = u.streams.get(publishId);
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    private void negotiate(WebSocket conn, JsonObject request, JsonObject content, User user) {
        String streamId = str(content, "streamID");
        String type = str(content, "type");
        Stream published = user.streams.get(streamId);
        Stream subscribed = user.subscriptions.get(streamId);
        if (published == null && subscribed == null) {
            respond(conn, request, content.deepCopy(), ERROR_STREAM_NOT_FOUND, "stream not found");
            return;
        }
        respond(conn, request, content.deepCopy(), ERROR_OK, "ok");
        if (!"offer".equals(type) && !"renego".equals(type)) {
            return;
        }
        String offer = str(content, "sdp");
        String answer;
        if (published != null) {
            published.offer = offer;
            answer = Sdp.answer(offer, null);
        } else {
            answer = Sdp.answer(offer, subscribed.offer);
        }
        JsonObject answerContent = new JsonObject();
        answerContent.addProperty("userID", user.userId);
        answerContent.addProperty("streamID", streamId);
        answerContent.addProperty("type", "answer");
        answerContent.addProperty("sdp", answer);
        send(conn, "negotiate", "notify", randomHex(5), answerContent);
        JsonObject ready = answerContent.deepCopy();
        ready.addProperty("type", "ready");
        ready.addProperty("sdp", "");
        send(conn, "negotiate", "notify", randomHex(5), ready);
    }

    /** The subscribers keep their subscriptions of the stream until they unsubscribe. */
    private void notifyStreamRemoved(Room room, User user, Stream stream) {
        JsonObject removed = new JsonObject();
        removed.addProperty("userID", user.userId);
        removed.addProperty("publishID", stream.publishId);
        notifyOthers(room, user.userId, "streamRemoved", removed);
    }

    private void removeUser(Room room, User user) {
        for (Stream stream : new ArrayList<>(user.streams.values())) {
            user.streams.remove(stream.publishId);
            notifyStreamRemoved(room, user, stream);
        }
        room.users.remove(user.userId);
        user.conn = null;
        JsonObject left = new JsonObject();
        left.addProperty("meetingID", room.name);
        left.addProperty("userID", user.userId);
        notifyOthers(room, user.userId, "userLeft", left);
    }

    private synchronized void connectionClosed(WebSocket conn) {
        Room[] roomHolder = new Room[1];
        User user = userOf(conn, roomHolder);
        if (user != null) {
            removeUser(roomHolder[0], user);
        }
    }
}
