package hisense.phone.monitor.stream.sender.rtmp;

import android.os.Handler;
import android.os.Looper;

import hisense.phone.monitor.stream.packer.Packer;
import hisense.phone.monitor.stream.packer.flv.FlvPacker;
import hisense.phone.monitor.stream.sender.Sender;
import hisense.phone.monitor.utils.SopCastLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Publishes the FLV tags of RtmpPacker to an RTMP server (rtmp://host[:port]/app/stream).
 * connect() does the handshake, connect, createStream and publish on its own thread and reports
 * through OnSenderListener on the main thread. start() then sends every queued tag as an RTMP
 * audio or video message, and stop() closes the connection. When the queue backs up, inter frames
 * are dropped and onNetBad is reported; a drained queue reports onNetGood.
 */
public class RtmpSender implements Sender {
    private static final String TAG = "RtmpSender";
    private static final int DEFAULT_PORT = 1935;
    private static final int HANDSHAKE_SIZE = 1536;
    private static final int TIMEOUT_MS = 5000;
    private static final int MSG_SET_CHUNK_SIZE = 1;
    private static final int MSG_USER_CONTROL = 4;
    private static final int MSG_AUDIO = 8;
    private static final int MSG_VIDEO = 9;
    private static final int MSG_DATA_AMF0 = 18;
    private static final int MSG_COMMAND_AMF0 = 20;
    private static final int QUEUE_BAD = 60;
    private static final int QUEUE_GOOD = 5;
    private static final long NET_REPORT_MS = 2000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public interface OnSenderListener {
        void onConnecting();
        void onConnected();
        void onDisConnected();
        void onPublishFail();
        void onNetGood();
        void onNetBad();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<byte[]>();
    private OnSenderListener mListener;
    private String mAddress;
    private int mChunkSize = 128;
    private int mInChunkSize = 128;
    private int mWidth;
    private int mHeight;
    private int mSampleRate;
    private int mSampleSize;
    private boolean mStereo;

    private volatile Socket mSocket;
    private OutputStream mOut;
    private DataInputStream mIn;
    private int mStreamId;
    private volatile boolean mConnected;
    private volatile boolean mSending;
    private Thread mSendThread;
    private long mLastNetReport;

    private final Map<Integer, ChunkState> mInChunks = new HashMap<Integer, ChunkState>();

    private static class ChunkState {
        int timestamp;
        int length;
        int type;
        int streamId;
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
    }

    private static class Message {
        final int type;
        final byte[] body;

        Message(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    public void setAddress(String url) {
        mAddress = url;
    }

    /**
     * Chunk size this side sends with, announced to the server after the handshake.
     */
    public void setRxChunksSize(int size) {
        if (size > 0) {
            mChunkSize = size;
        }
    }

    public void setVideoParams(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setAudioParams(int sampleRate, int sampleSize, boolean isStereo) {
        mSampleRate = sampleRate;
        mSampleSize = sampleSize;
        mStereo = isStereo;
    }

    public void setSenderListener(OnSenderListener listener) {
        mListener = listener;
    }

    public void connect() {
        final String address = mAddress;
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onConnecting();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = doConnect(address);
                if (result == 0) {
                    notifyListener(0);
                } else {
                    closeSocket();
                    notifyListener(result);
                }
            }
        }, "RtmpSender-connect").start();
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * 0 when publishing, 1 when the server could not be reached or the connection failed, 2 when
     * the server refused to publish the stream.
     */
    private synchronized int doConnect(String address) {
        closeSocket();
        String app;
        String stream;
        String tcUrl;
        String host;
        int port;
        try {
            URI uri = URI.create(address);
            host = uri.getHost();
            port = uri.getPort() > 0 ? uri.getPort() : DEFAULT_PORT;
            String path = uri.getRawPath();
            if (!"rtmp".equalsIgnoreCase(uri.getScheme()) || host == null || path == null) return 1;
            path = path.startsWith("/") ? path.substring(1) : path;
            int slash = path.indexOf('/');
            if (slash <= 0 || slash == path.length() - 1) return 1;
            app = path.substring(0, slash);
            stream = path.substring(slash + 1);
            if (uri.getRawQuery() != null) stream = stream + "?" + uri.getRawQuery();
            tcUrl = "rtmp://" + host + ":" + port + "/" + app;
        } catch (RuntimeException e) {
            SopCastLog.e(TAG, "bad address " + address);
            return 1;
        }
        try {
            mSocket = new Socket();
            mSocket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            mSocket.setSoTimeout(TIMEOUT_MS);
            mSocket.setTcpNoDelay(true);
            mOut = mSocket.getOutputStream();
            mIn = new DataInputStream(mSocket.getInputStream());
            mInChunks.clear();
            mInChunkSize = 128;
            handshake();

            ByteArrayOutputStream size = new ByteArrayOutputStream();
            FlvPacker.writeInt(size, mChunkSize, 4);
            writeMessage(2, MSG_SET_CHUNK_SIZE, 0, 0, size.toByteArray());

            ByteArrayOutputStream cmd = command("connect", 1);
            cmd.write(3);
            amfProperty(cmd, "app", app);
            amfProperty(cmd, "type", "nonprivate");
            amfProperty(cmd, "flashVer", "FMLE/3.0 (compatible; FMSc/1.0)");
            amfProperty(cmd, "tcUrl", tcUrl);
            FlvPacker.writeInt(cmd, 9, 3);
            writeMessage(3, MSG_COMMAND_AMF0, 0, 0, cmd.toByteArray());
            if (!"_result".equals(waitCommand(1))) return 1;

            ByteArrayOutputStream release = command("releaseStream", 2);
            release.write(5);
            FlvPacker.amfString(release, stream);
            writeMessage(3, MSG_COMMAND_AMF0, 0, 0, release.toByteArray());
            ByteArrayOutputStream fcPublish = command("FCPublish", 3);
            fcPublish.write(5);
            FlvPacker.amfString(fcPublish, stream);
            writeMessage(3, MSG_COMMAND_AMF0, 0, 0, fcPublish.toByteArray());
            ByteArrayOutputStream create = command("createStream", 4);
            create.write(5);
            writeMessage(3, MSG_COMMAND_AMF0, 0, 0, create.toByteArray());
            Object[] created = waitCommandValues(4);
            if (!"_result".equals(created[0]) || !(created[3] instanceof Double)) return 1;
            mStreamId = ((Double) created[3]).intValue();

            ByteArrayOutputStream publish = command("publish", 5);
            publish.write(5);
            FlvPacker.amfString(publish, stream);
            FlvPacker.amfString(publish, "live");
            writeMessage(4, MSG_COMMAND_AMF0, 0, mStreamId, publish.toByteArray());
            String code = waitStatus();
            if (!"NetStream.Publish.Start".equals(code)) {
                SopCastLog.e(TAG, "publish refused: " + code);
                return 2;
            }

            ByteArrayOutputStream meta = new ByteArrayOutputStream();
            FlvPacker.amfString(meta, "@setDataFrame");
            byte[] onMeta = FlvPacker.metaData(mWidth, mHeight, 0, mSampleRate, mSampleSize, mStereo);
            meta.write(onMeta, 0, onMeta.length);
            writeMessage(4, MSG_DATA_AMF0, 0, mStreamId, meta.toByteArray());
            mSocket.setSoTimeout(0);
            mConnected = true;
            startReader();
            return 0;
        } catch (IOException e) {
            SopCastLog.e(TAG, "connect failed: " + e.getMessage());
            return 1;
        }
    }

    private void handshake() throws IOException {
        byte[] c1 = new byte[HANDSHAKE_SIZE];
        new Random().nextBytes(c1);
        int time = (int) (System.currentTimeMillis() / 1000);
        c1[0] = (byte) (time >>> 24);
        c1[1] = (byte) (time >>> 16);
        c1[2] = (byte) (time >>> 8);
        c1[3] = (byte) time;
        c1[4] = 0;
        c1[5] = 0;
        c1[6] = 0;
        c1[7] = 0;
        byte[] c0c1 = new byte[HANDSHAKE_SIZE + 1];
        c0c1[0] = 3;
        System.arraycopy(c1, 0, c0c1, 1, HANDSHAKE_SIZE);
        mOut.write(c0c1);
        mOut.flush();
        int s0 = mIn.readUnsignedByte();
        if (s0 != 3) throw new IOException("unsupported RTMP version " + s0);
        byte[] s1 = new byte[HANDSHAKE_SIZE];
        mIn.readFully(s1);
        byte[] s2 = new byte[HANDSHAKE_SIZE];
        mIn.readFully(s2);
        mOut.write(s1);
        mOut.flush();
    }

    private static ByteArrayOutputStream command(String name, int transaction) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FlvPacker.amfString(out, name);
        FlvPacker.amfNumber(out, transaction);
        return out;
    }

    private static void amfProperty(ByteArrayOutputStream out, String key, String value) {
        FlvPacker.amfKey(out, key);
        FlvPacker.amfString(out, value);
    }

    /**
     * One message as chunks: a type 0 header on the first, type 3 headers on the rest.
     */
    private synchronized void writeMessage(int csid, int type, int timestamp, int streamId, byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(body.length + 32);
        boolean extended = timestamp >= 0xffffff;
        out.write(csid & 0x3f);
        FlvPacker.writeInt(out, extended ? 0xffffff : timestamp, 3);
        FlvPacker.writeInt(out, body.length, 3);
        out.write(type);
        out.write(streamId & 0xff);
        out.write((streamId >>> 8) & 0xff);
        out.write((streamId >>> 16) & 0xff);
        out.write((streamId >>> 24) & 0xff);
        if (extended) FlvPacker.writeInt(out, timestamp, 4);
        int pos = 0;
        while (true) {
            int len = Math.min(mChunkSize, body.length - pos);
            out.write(body, pos, len);
            pos += len;
            if (pos >= body.length) break;
            out.write(0xc0 | (csid & 0x3f));
            if (extended) FlvPacker.writeInt(out, timestamp, 4);
        }
        mOut.write(out.toByteArray());
        mOut.flush();
    }

    private Message readMessage() throws IOException {
        while (true) {
            int b = mIn.readUnsignedByte();
            int fmt = b >>> 6;
            int csid = b & 0x3f;
            if (csid == 0) csid = 64 + mIn.readUnsignedByte();
            else if (csid == 1) csid = 64 + mIn.readUnsignedByte() + (mIn.readUnsignedByte() << 8);
            ChunkState state = mInChunks.get(csid);
            if (state == null) {
                state = new ChunkState();
                mInChunks.put(csid, state);
            }
            int ts = 0;
            if (fmt <= 2) ts = readInt(3);
            if (fmt <= 1) {
                state.length = readInt(3);
                state.type = mIn.readUnsignedByte();
            }
            if (fmt == 0) {
                state.streamId = Integer.reverseBytes(mIn.readInt());
            }
            if (ts == 0xffffff) ts = mIn.readInt();
            if (fmt <= 2) state.timestamp = fmt == 0 ? ts : state.timestamp + ts;
            int remaining = state.length - state.payload.size();
            byte[] chunk = new byte[Math.min(remaining, mInChunkSize)];
            mIn.readFully(chunk);
            state.payload.write(chunk, 0, chunk.length);
            if (state.payload.size() >= state.length) {
                byte[] body = state.payload.toByteArray();
                state.payload.reset();
                if (state.type == MSG_SET_CHUNK_SIZE && body.length >= 4) {
                    mInChunkSize = ((body[0] & 0x7f) << 24) | ((body[1] & 0xff) << 16)
                            | ((body[2] & 0xff) << 8) | (body[3] & 0xff);
                    continue;
                }
                return new Message(state.type, body);
            }
        }
    }

    private int readInt(int bytes) throws IOException {
        int v = 0;
        for (int i = 0; i < bytes; i++) v = (v << 8) | mIn.readUnsignedByte();
        return v;
    }

    private String waitCommand(int transaction) throws IOException {
        return (String) waitCommandValues(transaction)[0];
    }

    /**
     * Reads messages until the _result or _error of the transaction; returns its first four
     * AMF values.
     */
    private Object[] waitCommandValues(int transaction) throws IOException {
        while (true) {
            Message m = readMessage();
            handleControl(m);
            if (m.type != MSG_COMMAND_AMF0) continue;
            Object[] values = decodeAmf(m.body, 4);
            if (("_result".equals(values[0]) || "_error".equals(values[0]))
                    && values[1] instanceof Double && ((Double) values[1]).intValue() == transaction) {
                return values;
            }
        }
    }

    /** The info code of the next onStatus, or the name of an error reply. */
    private String waitStatus() throws IOException {
        while (true) {
            Message m = readMessage();
            handleControl(m);
            if (m.type != MSG_COMMAND_AMF0) continue;
            Object[] values = decodeAmf(m.body, 4);
            if ("onStatus".equals(values[0])) {
                Object info = values[3];
                if (info instanceof Map) return String.valueOf(((Map<?, ?>) info).get("code"));
                return null;
            }
            if ("_error".equals(values[0])) return "_error";
        }
    }

    /** Answers a ping request (user control event 6) with a ping response (7). */
    private void handleControl(Message m) throws IOException {
        if (m.type == MSG_USER_CONTROL && m.body.length >= 6 && m.body[0] == 0 && m.body[1] == 6) {
            byte[] pong = m.body.clone();
            pong[1] = 7;
            writeMessage(2, MSG_USER_CONTROL, 0, 0, pong);
        }
    }

    /** Decodes up to count AMF0 values: numbers, booleans, strings, objects, ECMA arrays, null. */
    static Object[] decodeAmf(byte[] data, int count) {
        Object[] out = new Object[count];
        int[] pos = {0};
        for (int i = 0; i < count && pos[0] < data.length; i++) {
            out[i] = decodeValue(data, pos);
        }
        return out;
    }

    private static Object decodeValue(byte[] d, int[] pos) {
        int type = d[pos[0]++] & 0xff;
        switch (type) {
            case 0: {
                long bits = 0;
                for (int i = 0; i < 8; i++) bits = (bits << 8) | (d[pos[0]++] & 0xff);
                return Double.longBitsToDouble(bits);
            }
            case 1:
                return d[pos[0]++] != 0;
            case 2:
                return decodeString(d, pos);
            case 3:
            case 8: {
                if (type == 8) pos[0] += 4;
                Map<String, Object> map = new HashMap<String, Object>();
                while (pos[0] + 2 < d.length) {
                    String key = decodeString(d, pos);
                    if (key.isEmpty() && (d[pos[0]] & 0xff) == 9) {
                        pos[0]++;
                        break;
                    }
                    map.put(key, decodeValue(d, pos));
                }
                return map;
            }
            default:
                return null;
        }
    }

    private static String decodeString(byte[] d, int[] pos) {
        int len = ((d[pos[0]] & 0xff) << 8) | (d[pos[0] + 1] & 0xff);
        String s = new String(d, pos[0] + 2, len, UTF8);
        pos[0] += 2 + len;
        return s;
    }

    /** Keeps reading what the server sends while publishing; a closed socket ends the session. */
    private void startReader() {
        final Socket socket = mSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (mSocket == socket) {
                        handleControl(readMessage());
                    }
                } catch (IOException e) {
                    if (mSocket == socket && mConnected) {
                        SopCastLog.e(TAG, "connection lost: " + e.getMessage());
                        mConnected = false;
                        notifyListener(1);
                    }
                }
            }
        }, "RtmpSender-reader").start();
    }

    @Override
    public synchronized void start() {
        if (mSending) return;
        mQueue.clear();
        mSending = true;
        mSendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        }, "RtmpSender-send");
        mSendThread.start();
    }

    @Override
    public void onData(byte[] data, int type) {
        if (!mSending || data == null || data.length < FlvPacker.FLV_TAG_HEADER_SIZE) return;
        int queued = mQueue.size();
        if (queued > QUEUE_BAD && type == Packer.INTER_FRAME) {
            reportNet(false);
            return;
        }
        mQueue.offer(data);
        if (queued < QUEUE_GOOD) reportNet(true);
    }

    private void reportNet(final boolean good) {
        long now = System.currentTimeMillis();
        if (now - mLastNetReport < NET_REPORT_MS) return;
        mLastNetReport = now;
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                if (good) mListener.onNetGood();
                else mListener.onNetBad();
            }
        });
    }

    private void sendLoop() {
        while (mSending) {
            byte[] tag;
            try {
                tag = mQueue.poll(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (tag == null || !mConnected) continue;
            int type = tag[0] & 0x1f;
            int size = ((tag[1] & 0xff) << 16) | ((tag[2] & 0xff) << 8) | (tag[3] & 0xff);
            int timestamp = ((tag[7] & 0xff) << 24) | ((tag[4] & 0xff) << 16) | ((tag[5] & 0xff) << 8) | (tag[6] & 0xff);
            if (type != MSG_AUDIO && type != MSG_VIDEO || size + FlvPacker.FLV_TAG_HEADER_SIZE > tag.length) continue;
            byte[] body = new byte[size];
            System.arraycopy(tag, FlvPacker.FLV_TAG_HEADER_SIZE, body, 0, size);
            try {
                writeMessage(type == MSG_AUDIO ? 5 : 6, type, timestamp, mStreamId, body);
            } catch (IOException e) {
                if (mConnected) {
                    mConnected = false;
                    notifyListener(1);
                }
            }
        }
    }

    @Override
    public void stop() {
        mSending = false;
        Thread t = mSendThread;
        mSendThread = null;
        if (t != null) {
            t.interrupt();
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mQueue.clear();
        mConnected = false;
        closeSocket();
    }

    private void closeSocket() {
        Socket s = mSocket;
        mSocket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 0 connected, 1 disconnected, 2 publish refused. */
    private void notifyListener(final int result) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                if (result == 0) mListener.onConnected();
                else if (result == 2) mListener.onPublishFail();
                else mListener.onDisConnected();
            }
        });
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }
}
