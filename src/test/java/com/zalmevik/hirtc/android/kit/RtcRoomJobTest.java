package com.zalmevik.hirtc.android.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.hirtc.android.kit.engine.HiCloudSurfaceView;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import servers.room.RoomServer;

/** The RTC kit's room job against the room server stand-in, then its error paths. */
@RunWith(RobolectricTestRunner.class)
// Native graphics for the whole class: a rotated bitmap has no pixels in the legacy mode, and one
// sandbox keeps the RTC kit's native library in one class loader.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RtcRoomJobTest {
    private RoomServer server;
    private IHiCloudRTCEngine engine;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new RoomServer(Collections.singletonMap("svc", "key"));
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        // a microphone delivers 10 ms of silence per 10 ms, as a device does
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                return readIn(sizeInBytes);
            }

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return readIn(sizeInBytes);
            }
        });
        engine = IHiCloudRTCEngine.sharedInstance(RuntimeEnvironment.getApplication());
        engine.addCallback((HiCloudRTCEventHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HiCloudRTCEventHandler.class}, (proxy, method, args) -> {
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
        engine.setParameter("n_rs", server.getRoomServerAddress());
    }

    @After
    public void tearDown() throws Exception {
        IHiCloudRTCEngine.destroyInstance();
        server.stop();
        ShadowAudioRecord.clearSource();
    }

    private static int readIn(int sizeInBytes) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sizeInBytes;
    }

    private void await(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // the kit's delayed work (retries, timeouts) waits on the emulated clock: keep it near real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            assertTrue("timed out waiting for " + what + "; events: " + events, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        await(what, condition, 10000);
    }

    private int count(String prefix) {
        int n = 0;
        for (String e : events) {
            n += e.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    private boolean seen(String prefix) {
        return count(prefix) > 0;
    }

    private boolean received(String name, String userId) {
        for (JsonObject request : server.getReceived()) {
            if (name.equals(request.get("name").getAsString()) && request.has("content")
                    && userId.equals(request.getAsJsonObject("content").get("userID").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject aliceStream() {
        List<JsonObject> streams = server.roomState("room1").get("alice");
        return streams == null || streams.isEmpty() ? null : streams.get(0);
    }

    @Test
    public void roomJob() throws Exception {
        engine.enterRoom("svc", "room1", "alice", "key");
        await("room entered", () -> seen("onEnterRoom"));

        // a second user joins and publishes: seen as remote user, its stream subscribed
        RemoteUser bob = new RemoteUser();
        bob.join(server.getRoomServerAddress(), "room1", "bob");
        bob.publish("bobcam");
        await("bob seen", () -> seen("onUserJoin[bob]") && seen("onUserAudioAvailable[bob, true]"));
        engine.startRemoteAudio("bob");
        await("bob subscribed and negotiated", () -> received("subscribe", "alice") && received("negotiate", "alice"));

        // local audio: started, published, then muted, as the signalling shows
        engine.startLocalAudio();
        await("microphone opened", () -> seen("onAudioRecordStart[true]"));
        await("audio published", () -> aliceStream() != null && !aliceStream().get("muteAudio").getAsBoolean());
        engine.muteLocalAudio(true);
        await("audio muted", () -> aliceStream().get("muteAudio").getAsBoolean());

        // custom video: frames are taken, previewed and the video is published
        engine.enableCustomVideoCapture(true);
        engine.startLocalPreview(new HiCloudSurfaceView(RuntimeEnvironment.getApplication()));
        engine.publishLocalVideo("");
        awaitFirstLocalFrame();
        await("video published", () -> !aliceStream().get("muteVideo").getAsBoolean());

        engine.exitRoom();
        await("room left", () -> seen("onExitRoom") && !server.roomState("room1").containsKey("alice"));
        bob.leave();
    }

    @Test
    public void configurationRulesAndDnsHostReplacement() throws Exception {
        // tokens now name the signalling server by a domain only the kit's DNS settings know
        server.setSignalingDomain("rtc.room.test");
        engine.setParameter("n_dns_el", "rtc.room.test:127.0.0.1");
        engine.setParameter("n_type", 5);
        await("bad values refused", () -> seen("onError[ERR_UNSUPPORTED_PARAM, n_dns_el]")
                && seen("onError[ERR_UNSUPPORTED_PARAM, n_type]"));
        engine.setParameter("n_dns_el", "[\"rtc.room.test:127.0.0.1\"]");
        await("domain list taken", () -> seen("onParameterAvailable[n_dns_el]"));

        engine.enterRoom("svc", "room1", "alice", "key");
        await("room entered through the replaced host", () -> seen("onEnterRoom"));
        engine.setParameter("n_rs", "127.0.0.1:1");
        await("room server fixed while in the room", () -> seen("onError[ERR_NOT_ALLOWED_DYNAMIC_PARAM, n_rs]"));
    }

    @Test
    public void badTokenIsReportedThenRetried() throws Exception {
        engine.enterRoom("svc", "room1", "alice", "wrong");
        await("token refused", () -> seen("onError[ERR_ROOM_REQUEST_TOKEN_ERROR"));
        assertFalse(seen("onEnterRoom"));
        server.putServiceKey("svc", "wrong");
        await("entered on retry", () -> seen("onEnterRoom"), 15000);
        assertEquals(1, count("onError[ERR_ROOM_REQUEST_TOKEN_ERROR"));
    }

    @Test
    public void closedSignallingIsReconnected() throws Exception {
        engine.enterRoom("svc", "room1", "alice", "key");
        await("room entered", () -> seen("onEnterRoom"));
        server.dropConnections();
        await("connection lost", () -> seen("onConnectionLost"));
        await("connection recovered", () -> seen("onConnectionRecovery")
                && server.roomState("room1").containsKey("alice"), 15000);
        assertEquals(1, count("onEnterRoom"));
    }

    @Test
    public void cameraList() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        HiCloudRTCBase.IDeviceCollection cameras = engine.getCameraDevicesList();
        assertEquals(2, cameras.getCount());
        assertFalse(cameras.isFront(0));
        assertTrue(cameras.isFront(1));
    }

    @Test
    public void watermarkOnCustomVideo() throws Exception {
        int[] firstPixels = markedLuma(0, 0, HiCloudRTCBase.VideoRotation.Rotation_0, 0, 0, 47, 63);
        // white blended over the top-left corner of a black frame, the rest left as it was
        assertEquals(235, firstPixels[0]);
        assertEquals(16, firstPixels[1]);
    }

    @Test
    public void watermarkNearTheRightEdgeStaysInItsRows() throws Exception {
        // 0.9 of 64 is x = 57: of the 8-wide mark only columns 57..63 fit, nothing spills into the next row
        int[] luma = markedLuma(0.9, 0, HiCloudRTCBase.VideoRotation.Rotation_0, 0, 63, 1, 0);
        assertEquals(235, luma[0]);
        assertEquals(16, luma[1]);
    }

    @Test
    public void rotatedWatermarkStaysInTheFrame() throws Exception {
        // at 90 degrees x is taken from the right edge, 64 - 57 - 8 = -1: the mark starts at column 0 of row 24
        int[] luma = markedLuma(0.9, 0.5, HiCloudRTCBase.VideoRotation.Rotation_90, 24, 0, 23, 63);
        assertEquals(235, luma[0]);
        assertEquals(16, luma[1]);
    }

    /** Luma at (row1, col1) and (row2, col2) of the first frame the preview shows with a white 8x8 mark. */
    private int[] markedLuma(double x, double y, HiCloudRTCBase.VideoRotation rotation, int row1, int col1, int row2, int col2)
            throws Exception {
        AtomicReference<int[]> luma = new AtomicReference<>();
        HiCloudSurfaceView preview = new HiCloudSurfaceView(RuntimeEnvironment.getApplication()) {
            @Override
            public void onFrame(org.webrtc.VideoFrame frame) {
                org.webrtc.VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
                luma.compareAndSet(null, new int[]{i420.getDataY().get(i420.getStrideY() * row1 + col1) & 0xff,
                        i420.getDataY().get(i420.getStrideY() * row2 + col2) & 0xff});
                i420.release();
                super.onFrame(frame);
            }
        };
        Bitmap mark = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.WHITE);
        engine.enableCustomVideoCapture(true);
        engine.setWaterMark(HiCloudRTCBase.VideoStreamType.Main, mark, x, y);
        engine.startLocalPreview(preview);
        int[] sent = {0};
        await("marked frame shown", () -> {
            HiCloudRTCBase.VideoFrame frame = blackFrame(sent[0]++);
            frame.rotation = rotation;
            engine.sendCustomVideoData(frame);
            return luma.get() != null;
        });
        return luma.get();
    }

    @Test
    public void statisticsPollingEndsAtStop() throws Exception {
        AtomicInteger polls = new AtomicInteger();
        CountDownLatch[] marker = {new CountDownLatch(1)};
        HiCloudStatistics statistics = new HiCloudStatistics(new HiCloudStatistics.StatisticsHook() {
            @Override
            public void onSimpleAudioStatsReport(String userId, boolean isMainStream, double audioLevel) {
                marker[0].countDown();
            }

            @Override
            public void getSimpleAudioStats() {
            }

            @Override
            public void onStatistics(HiCloudRTCStats stats) {
            }

            @Override
            public void getStatistics() {
                polls.incrementAndGet();
            }
        });
        statistics.startStatistics(1000);
        await("first poll", () -> polls.get() > 0);
        statistics.stopStatistics();
        // a volume report queued behind the stop tells when the statistics thread has handled it
        statistics.onAudioVolumeReport("alice", true, 0);
        assertTrue(marker[0].await(10, TimeUnit.SECONDS));
        int pollsAtStop = polls.get();
        // the clock passes the next periods: the poll pending at the stop must not run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        marker[0] = new CountDownLatch(1);
        statistics.onAudioVolumeReport("alice", true, 0);
        assertTrue(marker[0].await(10, TimeUnit.SECONDS));
        assertEquals(pollsAtStop, polls.get());
        statistics.dispose();
    }

    @Test
    public void customVideoKeptWhenCameraApiChanges() throws Exception {
        // the app's own video is chosen, then the camera API setting is changed
        engine.enableCustomVideoCapture(true);
        engine.setParameter("v_camera2", true);
        engine.startLocalPreview(new HiCloudSurfaceView(RuntimeEnvironment.getApplication()));
        awaitFirstLocalFrame();
    }

    @Test
    public void previewGoesOnWhenMattingIsTurnedOffUnderWatermark() throws Exception {
        AtomicInteger shown = new AtomicInteger();
        HiCloudSurfaceView preview = new HiCloudSurfaceView(RuntimeEnvironment.getApplication()) {
            @Override
            public void onFrame(org.webrtc.VideoFrame frame) {
                shown.incrementAndGet();
                super.onFrame(frame);
            }
        };
        engine.enableCustomVideoCapture(true);
        engine.setWaterMark(HiCloudRTCBase.VideoStreamType.Main, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0, 0);
        engine.startLocalPreview(preview);
        awaitFirstLocalFrame();
        // matting was never on: turning it off removes a processor that is not in the chain
        engine.setPortraitMattingEnable(false);
        int before = shown.get();
        int[] sent = {1000};
        await("preview goes on", () -> {
            engine.sendCustomVideoData(blackFrame(sent[0]++));
            return shown.get() >= before + 10;
        });
    }

    /** Frames keep coming, as from a live source, until the preview shows one: those sent before the preview is joined are lost. */
    private void awaitFirstLocalFrame() throws InterruptedException {
        int[] sent = {0};
        await("first local frame", () -> {
            engine.sendCustomVideoData(blackFrame(sent[0]++));
            return seen("onFirstLocalVideoFrame[64, 48");
        });
    }

    private static HiCloudRTCBase.VideoFrame blackFrame(int index) {
        HiCloudRTCBase.VideoFrame frame = new HiCloudRTCBase.VideoFrame();
        frame.width = 64;
        frame.height = 48;
        frame.videoFormat = HiCloudRTCBase.VideoPixelFormat.I420;
        frame.timestamp = index * 66L;
        frame.rotation = HiCloudRTCBase.VideoRotation.values()[0];
        frame.data = ByteBuffer.allocateDirect(64 * 48 * 3 / 2);
        for (int i = 0; i < 64 * 48; i++) {
            frame.data.put(i, (byte) 16);
        }
        for (int i = 64 * 48; i < frame.data.capacity(); i++) {
            frame.data.put(i, (byte) 128);
        }
        return frame;
    }
}
