package com.bradalor.hailianphone.call;

import com.bradalor.hailianphone.AppHost;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second user's terminal on the signalling server, speaking the app's protocol by hand. */
class OtherTerminal extends WebSocketClient {
    private final LinkedBlockingQueue<JsonObject> inbox = new LinkedBlockingQueue<>();
    final String id;
    final String name;

    OtherTerminal(int port, String id, String name) throws Exception {
        super(new URI("ws://127.0.0.1:" + port + "/hl?user_id=" + id));
        this.id = id;
        this.name = name;
        connectBlocking(5, TimeUnit.SECONDS);
        next("connectack");
    }

    /** Sends sig from this user with the given name/value pairs (values: strings or lists). */
    void send(String msgType, String sig, Object... pairs) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msgType", msgType);
        msg.addProperty("sig", sig);
        msg.addProperty("ts", String.valueOf(System.currentTimeMillis()));
        msg.addProperty("fromUserId", id);
        msg.addProperty("fromUserName", name);
        for (int i = 0; i < pairs.length; i += 2) {
            msg.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        }
        send(msg.toString());
    }

    /** The next message with sig (others are passed over), while the app's main looper runs. */
    JsonObject next(String sig) throws Exception {
        return AppHost.waitFor(() -> {
            for (JsonObject msg; (msg = inbox.poll()) != null; ) {
                if (sig.equals(msg.get("sig").getAsString())) {
                    return msg;
                }
            }
            return null;
        });
    }

    @Override
    public void onMessage(String message) {
        inbox.add(JsonParser.parseString(message).getAsJsonObject());
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
