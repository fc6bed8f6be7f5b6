package hisense.phone.monitor;

import static hisense.phone.monitor.MonitorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;

import com.zalmevik.hirtc.android.kit.HiCloudCapture;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;

import hisense.phone.monitor.camera.CameraHolder;
import hisense.phone.monitor.camera.CameraListener;
import hisense.phone.monitor.camera.CameraPicListener;
import hisense.phone.monitor.controller.StreamController;
import hisense.phone.monitor.controller.audio.NormalAudioController;
import hisense.phone.monitor.controller.video.CameraVideoController;
import hisense.phone.monitor.entity.FileEntity;
import hisense.phone.monitor.stream.packer.flv.FlvPacker;
import hisense.phone.monitor.stream.packer.rtmp.RtmpPacker;
import hisense.phone.monitor.stream.sender.local.IFileListener;
import hisense.phone.monitor.stream.sender.local.LocalSender;
import hisense.phone.monitor.stream.sender.rtmp.RtmpSender;
import hisense.phone.monitor.configuration.AudioConfiguration;
import hisense.phone.monitor.configuration.CameraConfiguration;
import hisense.phone.monitor.configuration.VideoConfiguration;
import hisense.phone.monitor.ui.CameraLivingView;
import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.monitor.utils.DocumentUtil;
import hisense.phone.monitor.video.MyRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The jobs of the camera and streaming library, each through its own classes as the app joins
 * them: photo with watermark, local recording, live push to the RTMP server (nginx-rtmp on
 * 127.0.0.1:19350, started by .ci/run), custom frames for the RTC kit, and the settings store.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorJobsTest {
    private static final String RTMP_URL = "rtmp://127.0.0.1:19350/live/";
    private static final String RTMP_STAT = "http://127.0.0.1:19351/stat";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        com.serenegiant.utils.ContextUtil.init(app);
    }

    @After
    public void tearDown() {
        CommonUtils.setWebrtcStatus(0);
        CommonUtils.setNeedAduio(true);
        ReflectionHelpers.setStaticField(CameraHolder.class, "sHolder", null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowNv21YuvImage.class)
    public void cameraOpensAndTakesAPhotoWithWatermark() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraHolder.instance().setUseCameraApi(1, 0);
        CommonUtils.setUserId(app, "8001");
        CommonUtils.setLocationLongitude(app, "120.38");
        CommonUtils.setLocationLatitude(app, "36.07");

        CameraLivingView view = new CameraLivingView(app);
        view.init();
        view.setCameraConfiguration(new CameraConfiguration.Builder().setPreview(640, 480).build());
        final CountDownLatch opened = new CountDownLatch(1);
        view.setCameraOpenListener(new CameraListener() {
            @Override public void onOpenSuccess() { opened.countDown(); }
            @Override public void onOpenFail(int error) { }
            @Override public void onCameraChange() { }
            @Override public void onCameraFrame(byte[] glFrameByte, int w, int h, int[] oriByte) { }
        });
        final AtomicReference<File> photo = new AtomicReference<File>();
        final CountDownLatch taken = new CountDownLatch(1);
        view.setCameraPicListener(new CameraPicListener() {
            @Override public void onTakePicSuccess(Object file, String endTime) { }
            @Override public void onTakePicFail(int error) { }
            @Override public void onTakePic(String path, String name, String endTime, Object file) {
                photo.set((File) file);
                taken.countDown();
            }
            @Override public FileEntity getFilename() { return null; }
            @Override public void onImageAvailable(ImageReader reader) { }
        });

        view.openCamera(new SurfaceTexture(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, opened.getCount());
        assertEquals(CameraHolder.State.PREVIEW, CameraHolder.instance().getState());

        view.takeOneShotPreviewPic();
        Camera camera = ReflectionHelpers.getField(CameraHolder.instance(), "mCameraDevice");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        ShadowCamera shadowCamera = shadowOf(camera);
        shadowCamera.invokePreviewCallback(nv21);
        assertTrue(taken.await(10, TimeUnit.SECONDS));

        File file = photo.get();
        assertTrue(file.getName().startsWith("IMG_000000_") && file.getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(size.width, saved.getWidth());
        // the frame is black; the gray watermark text runs along its bottom edge
        int brightest = 0;
        for (int y = saved.getHeight() - 20; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                brightest = Math.max(brightest, Color.red(saved.getPixel(x, y)));
            }
        }
        assertTrue("watermark text drawn", brightest > 80);
        assertTrue(Color.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) < 30);
        view.release();
    }

    @Test
    public void switchingWithOneCameraKeepsItsPreview() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraHolder.instance().setUseCameraApi(1, 0);
        CameraLivingView view = new CameraLivingView(app);
        view.init();
        view.setCameraConfiguration(new CameraConfiguration.Builder().setPreview(640, 480).build());
        view.openCamera(new SurfaceTexture(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraHolder.State.PREVIEW, CameraHolder.instance().getState());

        assertFalse(view.switchCamera());
        assertEquals(CameraHolder.State.PREVIEW, CameraHolder.instance().getState());
        view.release();
    }

    @Test
    public void localRecordingWritesAnFlvFileAndAsksForItsUpload() throws Exception {
        StreamController controller = newController();
        FlvPacker flvPacker = new FlvPacker();
        flvPacker.initAudioParams(8000, 16, false);
        flvPacker.initVideoParams(640, 480, 15);
        LocalSender localSender = new LocalSender();
        LocalSender.setNomalSave(false);
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        final AtomicReference<Object> recorded = new AtomicReference<Object>();
        localSender.setOnFileListener(fileListener(started, stopped, recorded));
        CommonUtils.setNeedAduio(false);
        controller.enableRecordAndSend(true);
        controller.setRecordAndSend(flvPacker, localSender);
        controller.startLocalRecord();
        drainWorker();
        assertEquals(0, started.getCount());

        feedVideo(controller, 0, 30);
        controller.onAudioEncode(buffer(AAC_CONFIG), info(2, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG));
        controller.onAudioEncode(buffer(new byte[200]), info(200, 40_000, 0));
        controller.stopLocalRecord();
        drainWorker();
        assertEquals(0, stopped.getCount());

        File file = (File) recorded.get();
        assertTrue(file.getName().startsWith("Normal_000000_") && file.getName().endsWith(".flv"));
        byte[] flv = Files.readAllBytes(file.toPath());
        assertEquals('F', flv[0]);
        assertEquals('L', flv[1]);
        assertEquals('V', flv[2]);
        // tags follow the 13-byte header: metadata, AVC and AAC sequence headers, 30 frames, audio
        int pos = 13;
        int tags = 0;
        int audio = 0;
        while (pos < flv.length) {
            int type = flv[pos];
            int size = ((flv[pos + 1] & 0xff) << 16) | ((flv[pos + 2] & 0xff) << 8) | (flv[pos + 3] & 0xff);
            if (type == 8) audio++;
            pos += 11 + size + 4;
            tags++;
        }
        assertEquals(flv.length, pos);
        assertEquals(1 + 1 + 30 + 2, tags);
        assertEquals(2, audio);

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent upload = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.bradalor.hailianphone.START_UPLOAD", upload.getAction());
        assertEquals(file.getName() + "=" + file.getAbsolutePath(), upload.getStringExtra("selectedDirectorFiles"));
    }

    /** Counts the file's start and stop, and keeps the file the recording reports. */
    private static IFileListener fileListener(final CountDownLatch started, final CountDownLatch stopped,
                                              final AtomicReference<Object> recorded) {
        return new IFileListener() {
            @Override public void startRecordFile(String path, String filename, String sctime) {
                if (path != null) started.countDown();
            }
            @Override public void stopRecordFile(String path, String filename, String edtime, Object file) {
                recorded.set(file);
                stopped.countDown();
            }
            @Override public void onStartMediaRecordFailed(Object file) { }
            @Override public void onFinishStartPreview() { }
            @Override public void onStartMediaRecordFailed(String strerr) { }
            @Override public void exceededCapacity(boolean isexceeded) { }
            @Override public FileEntity getFilename() { return null; }
        };
    }

    @Test
    public void anImportantRecordingIsReportedAndUploadedUnderItsNewName() throws Exception {
        StreamController controller = newController();
        LocalSender localSender = new LocalSender();
        LocalSender.setNomalSave(false);
        CommonUtils.setImpMark(app, true);
        final AtomicReference<Object> recorded = new AtomicReference<Object>();
        localSender.setOnFileListener(fileListener(new CountDownLatch(1), new CountDownLatch(1), recorded));
        CommonUtils.setNeedAduio(false);
        controller.enableRecordAndSend(true);
        controller.setRecordAndSend(new FlvPacker(), localSender);
        controller.startLocalRecord();
        drainWorker();
        feedVideo(controller, 0, 30);
        controller.stopLocalRecord();
        drainWorker();

        // the kept file is renamed from Normal_ to IMP_; listener and upload get the new name
        File file = (File) recorded.get();
        assertTrue(file.getName(), file.getName().startsWith("IMP_000000_") && file.exists());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent upload = broadcasts.get(broadcasts.size() - 1);
        assertEquals(file.getName() + "=" + file.getAbsolutePath(), upload.getStringExtra("selectedDirectorFiles"));
    }

    @Test
    public void recordingOnTheTfCardIsUploadedByItsFilePath() throws Exception {
        TfCardDocumentsProvider.root = Files.createTempDirectory("tfcard").toFile();
        Robolectric.setupContentProvider(TfCardDocumentsProvider.class, TfCardDocumentsProvider.AUTHORITY);
        String root = TfCardDocumentsProvider.root.getAbsolutePath();
        Settings.System.putInt(app.getContentResolver(), "memory_location_setting", 1);
        CommonUtils.setDocRootPath(app, root);
        CommonUtils.setDocSavePath(app, root);
        DocumentUtil.saveTreeUri(app, root, DocumentsContract.buildTreeDocumentUri(
                TfCardDocumentsProvider.AUTHORITY, TfCardDocumentsProvider.VOLUME + ":"));
        assertTrue(CommonUtils.checkTFCardEnable());

        StreamController controller = newController();
        FlvPacker flvPacker = new FlvPacker();
        LocalSender localSender = new LocalSender();
        LocalSender.setNomalSave(true);
        CommonUtils.setNeedAduio(false);
        controller.enableRecordAndSend(true);
        controller.setRecordAndSend(flvPacker, localSender);
        controller.startLocalRecord();
        drainWorker();
        feedVideo(controller, 0, 30);
        controller.stopLocalRecord();
        drainWorker();

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent upload = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.bradalor.hailianphone.START_UPLOAD", upload.getAction());
        String[] nameAndPath = upload.getStringExtra("selectedDirectorFiles").split("=");
        File recorded = new File(nameAndPath[1]);
        assertTrue(recorded.getName().startsWith("SOS_000000_"));
        assertEquals(new File(root, "DCIM/Camera/Video/" + recorded.getParentFile().getName()), recorded.getParentFile());
        assertTrue(recorded.length() > 20 * 1024);
    }

    @Test
    public void livePushReachesTheRtmpServer() throws Exception {
        String stream = "monitor" + System.nanoTime();
        StreamController controller = newController();
        RtmpPacker packer = new RtmpPacker();
        packer.initAudioParams(8000, 16, false);
        RtmpSender sender = new RtmpSender();
        sender.setVideoParams(640, 480);
        sender.setAudioParams(8000, 16, false);
        sender.setRxChunksSize(4096);
        final CountDownLatch connected = new CountDownLatch(1);
        sender.setSenderListener(new RecordingListener() {
            @Override public void onConnected() { connected.countDown(); }
        });
        CommonUtils.setNeedAduio(false);
        controller.setPacker(packer);
        controller.setSender(sender);
        sender.setAddress(RTMP_URL + stream);
        sender.connect();
        awaitOnMainLooper(connected);

        controller.firstRtmp();
        drainWorker();
        controller.onAudioEncode(buffer(AAC_CONFIG), info(2, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG));
        feedVideo(controller, 0, 45);
        controller.onAudioEncode(buffer(new byte[300]), info(300, 100_000, 0));

        String stat = "";
        for (int i = 0; i < 50 && !stat.contains("<bw_video>"); i++) {
            Thread.sleep(100);
            stat = streamStat(stream);
        }
        assertTrue(stat, stat.contains("<publishing/>"));
        assertTrue(stat, stat.contains("<width>640</width>"));
        assertTrue(stat, stat.contains("<codec>H264</codec>"));
        assertTrue(bytesIn(stat) > 45 * 900);
        controller.stop();
        for (int i = 0; i < 50 && !streamStat(stream).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("", streamStat(stream));
    }

    @Test
    public void customFramesGoToTheRtcKitWithParameterSetsBeforeKeyFrames() throws Exception {
        IHiCloudRTCEngine engine = IHiCloudRTCEngine.sharedInstance(app);
        engine.enableCustomVideoCapture(true);
        CommonUtils.enableWebrtc(true);
        CommonUtils.setWebrtcStatus(1);
        StreamController controller = newController();
        byte[] config = concat(SPS, PPS);
        byte[] key = frame(true, 1600);
        byte[] inter = frame(false, 900);
        controller.onVideoEncode(buffer(config), info(config.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG));
        controller.onVideoEncode(buffer(key), info(key.length, 0, MediaCodec.BUFFER_FLAG_SYNC_FRAME));
        controller.onVideoEncode(buffer(inter), info(inter.length, 66_666, 0));

        // the engine builds its camera manager on its service thread
        Object cameraManager = ReflectionHelpers.getField(engine, "cameraManager");
        for (int i = 0; i < 100 && cameraManager == null; i++) {
            Thread.sleep(20);
            cameraManager = ReflectionHelpers.getField(engine, "cameraManager");
        }
        HiCloudCapture capture = ReflectionHelpers.callInstanceMethod(cameraManager, "getCapture",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        BlockingQueue<HiCloudRTCBase.VideoFrame> queue = ReflectionHelpers.getField(capture, "frameQueue");
        for (int i = 0; i < 100 && queue.size() < 2; i++) {
            Thread.sleep(20);
        }
        HiCloudRTCBase.VideoFrame first = queue.poll();
        assertEquals(HiCloudRTCBase.VideoPixelFormat.AVC, first.videoFormat);
        assertEquals(640, first.width);
        assertEquals(480, first.height);
        byte[] sent = new byte[first.data.remaining()];
        first.data.get(sent);
        assertArrayEquals(concat(config, key), sent);
        assertEquals(inter.length, queue.poll().data.remaining());
        IHiCloudRTCEngine.destroyInstance();
    }

    @Test
    public void settingsAreStoredAndReadBack() {
        assertEquals("000000", CommonUtils.getFilePartPrefix());
        CommonUtils.setFileSaveString(app, "");
        assertEquals("000000", CommonUtils.getFilePartPrefix());
        CommonUtils.setFileSaveString(app, "A12");
        assertEquals("A12", CommonUtils.getFilePartPrefix());

        assertEquals(5, CommonUtils.getPreDuration(app));
        CommonUtils.setPreDuration(app, 10);
        assertEquals(10, CommonUtils.getPreDuration(app));
        CommonUtils.setLocationDescribe(app, "Qingdao");
        assertEquals("Qingdao", CommonUtils.getLocationDescribe(app));
        CommonUtils.setSpeed(app, 2048L);
        assertEquals(2048L, CommonUtils.getSpeed(app));
        CommonUtils.setPicWidth(1280);
        assertEquals(1280, CommonUtils.getPicWidth());
        assertEquals(1080, CommonUtils.getPicHeight());

        assertFalse(CommonUtils.checkTFCardEnable());
        CommonUtils.setDocSavePath(app, "/storage/1234-5678/DCIM");
        // the TF card is used only when the storage setting says so
        assertFalse(CommonUtils.checkTFCardEnable());

        CommonUtils.enableWebrtc(false);
        CommonUtils.setWebrtcStatus(1);
        assertEquals(0, CommonUtils.getWebrtcStatus());
        CommonUtils.enableWebrtc(true);
        CommonUtils.setWebrtcStatus(1);
        assertEquals(1, CommonUtils.getWebrtcStatus());
    }

    private StreamController newController() {
        MyRenderer renderer = new MyRenderer(new GLSurfaceView(app));
        StreamController controller = new StreamController(new CameraVideoController(renderer), new NormalAudioController());
        controller.setVideoConfiguration(new VideoConfiguration.Builder().setSize(640, 480).build());
        controller.setAudioConfiguration(new AudioConfiguration.Builder().setFrequency(8000).build());
        return controller;
    }

    /** Codec config, then a key frame every 15 frames, 15 fps, 1000 to 1600 bytes each. */
    static void feedVideo(StreamController controller, long startUs, int frames) {
        byte[] config = concat(SPS, PPS);
        controller.onVideoEncode(buffer(config), info(config.length, startUs, MediaCodec.BUFFER_FLAG_CODEC_CONFIG));
        for (int i = 0; i < frames; i++) {
            boolean key = i % 15 == 0;
            byte[] f = frame(key, key ? 1600 : 1000);
            controller.onVideoEncode(buffer(f), info(f.length, startUs + i * 66_666L, key ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0));
        }
    }

    static void awaitOnMainLooper(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 100 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(50, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, latch.getCount());
    }

    /** The stat block of the stream while nginx has it, else "". */
    private static String streamStat(String stream) throws Exception {
        String xml;
        try (InputStream in = new URL(RTMP_STAT).openStream()) {
            xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        int name = xml.indexOf("<name>" + stream + "</name>");
        if (name < 0) return "";
        int end = xml.indexOf("</stream>", name);
        return xml.substring(name, end);
    }

    private static long bytesIn(String stat) {
        int start = stat.indexOf("<bytes_in>") + "<bytes_in>".length();
        return Long.parseLong(stat.substring(start, stat.indexOf("</bytes_in>", start)));
    }

    /** A sender listener that ignores what a test does not wait for. */
    static class RecordingListener implements RtmpSender.OnSenderListener {
        @Override public void onConnecting() { }
        @Override public void onConnected() { }
        @Override public void onDisConnected() { }
        @Override public void onPublishFail() { }
        @Override public void onNetGood() { }
        @Override public void onNetBad() { }
    }
}
