package hisense.phone.monitor;

import static hisense.phone.monitor.MonitorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.Looper;

import hisense.phone.monitor.camera.CameraHolder;
import hisense.phone.monitor.camera.CameraListener;
import hisense.phone.monitor.camera.exception.CameraNotSupportException;
import hisense.phone.monitor.stream.packer.Packer;
import hisense.phone.monitor.stream.packer.flv.FlvPacker;
import hisense.phone.monitor.stream.packer.rtmp.RtmpPacker;
import hisense.phone.monitor.stream.sender.rtmp.RtmpSender;
import hisense.phone.monitor.ui.CameraLivingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * FLV and RTMP packing, and the failures the camera service reacts to.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorPackingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        com.serenegiant.utils.ContextUtil.init(app);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(CameraHolder.class, "sHolder", null);
    }

    private static class Packets implements Packer.OnPacketListener, Packer.OnRecordPacketListener {
        final List<byte[]> data = new ArrayList<byte[]>();
        final List<Integer> types = new ArrayList<Integer>();
        int recorded;

        @Override public void onPacket(byte[] packet, int type) {
            data.add(packet);
            types.add(type);
        }

        @Override public void onRecordPacket(byte[] packet, int type) {
            recorded++;
        }
    }

    private static int timestamp(byte[] tag) {
        return ((tag[7] & 0xff) << 24) | ((tag[4] & 0xff) << 16) | ((tag[5] & 0xff) << 8) | (tag[6] & 0xff);
    }

    @Test
    public void flvPackerStartsAtAKeyFrameWithHeadersAndLengthPrefixedNalUnits() {
        FlvPacker packer = new FlvPacker();
        packer.initVideoParams(640, 480, 15);
        Packets out = new Packets();
        packer.setPacketListener(out);
        packer.start();
        byte[] config = concat(SPS, PPS);
        packer.onVideoData(buffer(config), info(config.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG));
        packer.onVideoData(buffer(frame(false, 100)), info(100, 1_000_000, 0));
        packer.onAudioData(buffer(new byte[50]), info(50, 1_000_000, 0));
        assertTrue(out.data.isEmpty());

        byte[] key = frame(true, 300);
        packer.onVideoData(buffer(key), info(key.length, 2_000_000, MediaCodec.BUFFER_FLAG_SYNC_FRAME));
        packer.onVideoData(buffer(frame(false, 120)), info(120, 2_066_000, 0));
        assertEquals(Arrays.asList(Packer.HEADER, Packer.FIRST_VIDEO, Packer.KEY_FRAME, Packer.INTER_FRAME), out.types);

        byte[] header = out.data.get(0);
        assertEquals("FLV", new String(header, 0, 3));
        assertEquals(18, header[13]);
        assertTrue(new String(header, 0, header.length, java.nio.charset.StandardCharsets.ISO_8859_1).contains("onMetaData"));

        byte[] avc = out.data.get(1);
        assertEquals(9, avc[0]);
        assertEquals(0x17, avc[11]);
        assertEquals(0, avc[12]);
        assertEquals(1, avc[16]);
        assertEquals(SPS.length - 4, avc[23]);
        assertEquals(0x67, avc[24]);

        byte[] keyTag = out.data.get(2);
        assertEquals(0, timestamp(keyTag));
        assertEquals(0x17, keyTag[11]);
        assertEquals(1, keyTag[12]);
        int nalLength = ((keyTag[16] & 0xff) << 24) | ((keyTag[17] & 0xff) << 16) | ((keyTag[18] & 0xff) << 8) | (keyTag[19] & 0xff);
        assertEquals(key.length - 4, nalLength);
        assertEquals(0x65, keyTag[20]);
        int size = ((keyTag[1] & 0xff) << 16) | ((keyTag[2] & 0xff) << 8) | (keyTag[3] & 0xff);
        assertEquals(keyTag.length, 11 + size + 4);
        assertEquals(66, timestamp(out.data.get(3)));
        assertEquals(0x27, out.data.get(3)[11]);
    }

    @Test
    public void rtmpPackerSendsHeadersAgainAfterRestartAndRecordsOnlyWhenEnabled() {
        RtmpPacker packer = new RtmpPacker();
        Packets out = new Packets();
        packer.setPacketListener(out);
        packer.setRecordPacketListener(out);
        byte[] config = concat(SPS, PPS);
        packer.onVideoData(buffer(config), info(config.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG));
        packer.onAudioData(buffer(AAC_CONFIG), info(2, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG));
        packer.start();
        packer.onVideoData(buffer(frame(true, 200)), info(200, 5_000_000, MediaCodec.BUFFER_FLAG_SYNC_FRAME));
        packer.onAudioData(buffer(new byte[40]), info(40, 5_020_000, 0));
        assertEquals(Arrays.asList(Packer.FIRST_VIDEO, Packer.FIRST_AUDIO, Packer.KEY_FRAME, Packer.AUDIO), out.types);
        assertEquals((byte) 0xAF, out.data.get(1)[11]);
        assertEquals(0, out.data.get(1)[12]);
        assertEquals(20, timestamp(out.data.get(3)));
        assertEquals(0, out.recorded);

        packer.stop();
        packer.onVideoData(buffer(frame(true, 200)), info(200, 6_000_000, MediaCodec.BUFFER_FLAG_SYNC_FRAME));
        assertEquals(4, out.types.size());
        packer.enableRecordAndSend(true);
        packer.start();
        packer.onVideoData(buffer(frame(true, 200)), info(200, 7_000_000, MediaCodec.BUFFER_FLAG_SYNC_FRAME));
        assertEquals(Arrays.asList(Packer.FIRST_VIDEO, Packer.FIRST_AUDIO, Packer.KEY_FRAME), out.types.subList(4, 7));
        assertEquals(0, timestamp(out.data.get(6)));
        assertEquals(3, out.recorded);
    }

    @Test
    public void rtmpConnectFailuresAreReported() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String[] addresses = {"rtmp://127.0.0.1:19350/live", "rtmp://127.0.0.1:" + closedPort + "/live/s",
                "rtmp://127.0.0.1:19350/nosuchapp/s"};
        for (String address : addresses) {
            final CountDownLatch disconnected = new CountDownLatch(1);
            RtmpSender sender = new RtmpSender();
            sender.setSenderListener(new MonitorJobsTest.RecordingListener() {
                @Override public void onDisConnected() { disconnected.countDown(); }
            });
            sender.setAddress(address);
            sender.connect();
            MonitorJobsTest.awaitOnMainLooper(disconnected);
            assertFalse(address, sender.isConnected());
        }
    }

    @Test
    public void publishingAStreamTwiceFails() throws Exception {
        String url = "rtmp://127.0.0.1:19350/live/twice" + System.nanoTime();
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch refused = new CountDownLatch(1);
        RtmpSender first = new RtmpSender();
        first.setSenderListener(new MonitorJobsTest.RecordingListener() {
            @Override public void onConnected() { connected.countDown(); }
        });
        first.setAddress(url);
        first.connect();
        MonitorJobsTest.awaitOnMainLooper(connected);

        RtmpSender second = new RtmpSender();
        second.setSenderListener(new MonitorJobsTest.RecordingListener() {
            @Override public void onPublishFail() { refused.countDown(); }
        });
        second.setAddress(url);
        second.connect();
        MonitorJobsTest.awaitOnMainLooper(refused);
        first.stop();
    }

    @Test
    public void cameraFailuresAreReported() throws Exception {
        CameraLivingView view = new CameraLivingView(app);
        view.init();
        final int[] failure = {0};
        view.setCameraOpenListener(new CameraListener() {
            @Override public void onOpenSuccess() { }
            @Override public void onOpenFail(int error) { failure[0] = error; }
            @Override public void onCameraChange() { }
            @Override public void onCameraFrame(byte[] glFrameByte, int w, int h, int[] oriByte) { }
        });
        CameraHolder.instance().setUseCameraApi(1, 0);
        view.openCamera(new SurfaceTexture(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraListener.CAMERA_NOT_SUPPORT, failure[0]);
        assertEquals(CameraHolder.State.INIT, CameraHolder.instance().getState());

        CameraHolder.instance().setUseCameraApi(2, 0);
        try {
            CameraHolder.instance().openCamera();
            fail();
        } catch (CameraNotSupportException expected) {
        }
        CameraHolder.instance().setUseCameraApi(1, 0);
    }

    @Test
    public void startWithoutSenderIsReportedAsAnError() {
        CameraLivingView view = new CameraLivingView(app);
        view.init();
        final int[] error = {0};
        view.setLivingStartListener(new CameraLivingView.LivingStartListener() {
            @Override public void startError(int e) { error[0] = e; }
            @Override public void startSuccess() { error[0] = -1; }
        });
        view.setPacker(new RtmpPacker());
        view.start(false);
        assertEquals(CameraLivingView.NO_SENDER, error[0]);
        view.setSender(new RtmpSender());
        view.setRTMPFormatCheck(false);
        error[0] = 0;
        view.start(false);
        assertEquals(0, error[0]);
    }
}
