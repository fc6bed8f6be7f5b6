package com.zalmevik.hirtc.android.kit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second room member, speaking the kit's signalling by hand: token, join, publish, offer. */
public class RemoteUser {
    private final LinkedBlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();
    private WebSocketClient socket;
    private String userId;
    private int requests;

    public void join(String roomServer, String room, String userId) throws Exception {
        this.userId = userId;
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + roomServer + "/token?serviceId=svc&serviceKey=key&userId="
                + userId + "&role=presenter&room=" + room).openConnection();
        Map<String, String> token = new HashMap<>();
        try (InputStream in = http.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            for (String line : out.toString("UTF-8").split("\n")) {
                String[] kv = line.split("=", 2);
                token.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        socket = new WebSocketClient(new URI("ws://127.0.0.1:" + token.get("port") + token.get("path"))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                try {
                    inbox.add(new JSONObject(message));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        socket.connectBlocking(5, TimeUnit.SECONDS);
        request("join", new JSONObject().put("id", token.get("tokenId")).put("signature", token.get("signature"))
                .put("dType", 2).put("name", userId));
    }

    /** Publishes a camera stream with one audio and one video track; returns its publish id. */
    public String publish(String label) throws Exception {
        JSONObject layer = new JSONObject().put("layerIndex", 0).put("width", 640).put("height", 360)
                .put("frameRate", 15).put("targetBw", 500);
        JSONObject reply = request("publish", new JSONObject().put("userID", userId).put("label", label)
                .put("type", "camera").put("audio", true).put("video", true).put("muteAudio", false)
                .put("muteVideo", false).put("layers", new JSONArray().put(layer)));
        String publishId = reply.getJSONObject("content").getString("publishID");
        String sdp = "v=0\r\no=- 7 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=sendonly\r\na=rtpmap:111 opus/48000/2\r\n"
                + "a=ssrc:11 msid:" + label + " " + label + "_a\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=sendonly\r\na=rtpmap:96 H264/90000\r\n"
                + "a=ssrc:22 msid:" + label + " " + label + "_v\r\n";
        request("negotiate", new JSONObject().put("userID", userId).put("streamID", publishId).put("type", "offer")
                .put("sdp", sdp));
        return publishId;
    }

    public void leave() throws Exception {
        request("leave", new JSONObject().put("userID", userId));
        socket.closeBlocking();
    }

    private JSONObject request(String name, JSONObject content) throws Exception {
        String id = "r" + (++requests);
        socket.send(new JSONObject().put("name", name).put("requestID", id).put("type", "request")
                .put("stamp", System.currentTimeMillis()).put("content", content).toString());
        while (true) {
            JSONObject msg = inbox.poll(5, TimeUnit.SECONDS);
            if (msg == null) {
                throw new AssertionError("no answer to " + name);
            }
            if (id.equals(msg.optString("requestID"))) {
                return msg;
            }
        }
    }
}
