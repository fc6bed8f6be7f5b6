package com.example.mediarecordengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives the pre-recorder through its public calls in the order CameraHolder uses them; Robolectric's
 * MediaMuxer writes each sample's bytes to the output file in the order they are muxed.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPrerecordExTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> finished = new CopyOnWriteArrayList<>();
    private final CountDownLatch previewReady = new CountDownLatch(1);
    private final CountDownLatch startFailed = new CountDownLatch(1);
    private final List<String> failed = new CopyOnWriteArrayList<>();
    private CountDownLatch filesFinished;
    private MediaPrerecordEx recorder;
    private int fileNumber;
    private int failingFile;

    @Before
    public void setUp() {
        recorder = new MediaPrerecordEx();
        recorder.init(640, 480);
        recorder.setMediaRecordCallback(new MediaRecordCallback() {
            @Override
            public void onFinishStartPreview() {
                previewReady.countDown();
            }

            @Override
            public String onGetMediaFileName() {
                File dir = ++fileNumber == failingFile ? new File(folder.getRoot(), "missing") : folder.getRoot();
                return new File(dir, "part" + fileNumber + ".mp4").getPath();
            }

            @Override
            public void onFinishMediaRecord(String recordedFilePath) {
                finished.add(recordedFilePath);
                filesFinished.countDown();
            }

            @Override
            public void onFinishMediaRecord(MediaFileInfo recordedFileInfo) {
            }

            @Override
            public MediaFileInfo onGetMediaFileInfo() {
                return null;
            }

            @Override
            public void onStartMediaRecordFailed(String recordedFilePath) {
                failed.add(recordedFilePath);
                startFailed.countDown();
            }

            @Override
            public void onStartMediaRecordFailed(MediaFileInfo recordedFileInfo) {
            }
        });
    }

    @After
    public void tearDown() {
        recorder.stopPreview();
        recorder.uninit();
    }

    private void startPreview(long prerecordUs, long fragmentUs) throws Exception {
        recorder.setPrerecordDuration(prerecordUs);
        recorder.setFragmentDuration(fragmentUs);
        recorder.startPreview();
        recorder.setVideoFormat(MediaFormat.createVideoFormat("video/avc", 640, 480));
        recorder.setAudioFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1));
        assertTrue(previewReady.await(5, TimeUnit.SECONDS));
    }

    private static long now() {
        return System.nanoTime() / 1000;
    }

    private void video(byte[] data, long timeUs, boolean key) {
        recorder.onVideoData(ByteBuffer.wrap(data), info(data, timeUs, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0));
    }

    private void audio(byte[] data, long timeUs) {
        recorder.onAudioData(ByteBuffer.wrap(data), info(data, timeUs, 0));
    }

    private static MediaCodec.BufferInfo info(byte[] data, long timeUs, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, data.length, timeUs, flags);
        return info;
    }

    private static byte[] concat(byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }

    /** Waits until the recorder's loop has muxed the given number of bytes into a file. */
    private void awaitWritten(String name, int length) throws Exception {
        File file = new File(folder.getRoot(), name);
        for (int i = 0; i < 250 && file.length() < length; i++) {
            Thread.sleep(20);
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes();
    }

    @Test
    public void recordsBufferedFramesIntoOneFile() throws Exception {
        filesFinished = new CountDownLatch(1);
        startPreview(6_000_000L, 60_000_000L);
        long t = now();
        video(bytes("V1key"), t, true);
        video(bytes("V2"), t + 1000, false);
        audio(bytes("A1"), t + 500);
        audio(bytes("A2"), t + 900);
        Thread.sleep(200);

        recorder.startRecord();
        awaitWritten("part1.mp4", 11);
        recorder.stopRecord();

        assertTrue(filesFinished.await(5, TimeUnit.SECONDS));
        byte[] written = Files.readAllBytes(new File(finished.get(0)).toPath());
        assertArrayEquals(concat(bytes("V1key"), bytes("V2"), bytes("A1"), bytes("A2")), written);
    }

    @Test
    public void dropsFramesOlderThanThePrerecordWindowUpToAKeyFrame() throws Exception {
        filesFinished = new CountDownLatch(1);
        startPreview(1_000_000L, 60_000_000L);
        long t = now();
        video(bytes("OLDkey"), t - 10_000_000L, true);
        audio(bytes("OLDa"), t - 9_000_000L);
        video(bytes("OLD"), t - 5_000, false);
        video(bytes("NEWkey"), t, true);
        audio(bytes("NEWa"), t + 100);
        Thread.sleep(300);

        recorder.startRecord();
        awaitWritten("part1.mp4", 10);
        Thread.sleep(100);
        recorder.stopRecord();

        assertTrue(filesFinished.await(5, TimeUnit.SECONDS));
        byte[] written = Files.readAllBytes(new File(finished.get(0)).toPath());
        assertArrayEquals(concat(bytes("NEWkey"), bytes("NEWa")), written);
    }

    @Test
    public void keyFramePastTheFragmentEndStartsTheNextFile() throws Exception {
        filesFinished = new CountDownLatch(2);
        startPreview(6_000_000L, 100_000L);
        long t = now();
        video(bytes("K1"), t, true);
        audio(bytes("a1"), t + 10);
        Thread.sleep(200);
        recorder.startRecord();
        awaitWritten("part1.mp4", 4);
        Thread.sleep(150);

        t = now();
        video(bytes("K2"), t, true);
        audio(bytes("a2"), t + 10);
        awaitWritten("part2.mp4", 4);
        recorder.stopRecord();

        assertTrue(filesFinished.await(5, TimeUnit.SECONDS));
        assertEquals(2, finished.size());
        assertArrayEquals(concat(bytes("K1"), bytes("a1")), Files.readAllBytes(new File(finished.get(0)).toPath()));
        assertArrayEquals(concat(bytes("K2"), bytes("a2")), Files.readAllBytes(new File(finished.get(1)).toPath()));
    }

    @Test
    public void nextFileThatCannotBeOpenedIsReportedAsAFailedStart() throws Exception {
        filesFinished = new CountDownLatch(1);
        failingFile = 2;
        startPreview(6_000_000L, 100_000L);
        long t = now();
        video(bytes("K1"), t, true);
        audio(bytes("a1"), t + 10);
        recorder.startRecord();
        awaitWritten("part1.mp4", 4);

        t = now() + 1_000_000L;
        video(bytes("K2"), t, true);
        audio(bytes("a2"), t + 10);

        assertTrue(startFailed.await(5, TimeUnit.SECONDS));
        assertTrue(failed.get(0).endsWith("missing" + File.separator + "part2.mp4"));
        assertTrue(filesFinished.await(5, TimeUnit.SECONDS));
        assertArrayEquals(concat(bytes("K1"), bytes("a1")), Files.readAllBytes(new File(finished.get(0)).toPath()));
    }
}
