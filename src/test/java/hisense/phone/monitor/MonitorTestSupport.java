package hisense.phone.monitor;

import android.media.MediaCodec;

import hisense.phone.monitor.utils.SopCastUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Encoder output as the controllers hand it on: Annex B H.264 and AAC buffers. */
final class MonitorTestSupport {
    static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1e, (byte) 0xda, 0x02, (byte) 0x80, (byte) 0xbf, (byte) 0xe5, (byte) 0x84};
    static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    static final byte[] AAC_CONFIG = {0x14, 0x08};

    private MonitorTestSupport() {
    }

    static MediaCodec.BufferInfo info(int size, long ptsUs, int flags) {
        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
        bi.set(0, size, ptsUs, flags);
        return bi;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** One Annex B frame: start code, a NAL header (5 IDR, 1 non-IDR) and size filler bytes. */
    static byte[] frame(boolean key, int size) {
        byte[] f = new byte[size];
        f[3] = 1;
        f[4] = (byte) (key ? 0x65 : 0x41);
        for (int i = 5; i < size; i++) f[i] = (byte) (i * 31);
        return f;
    }

    /** Waits until the stream worker has run what the main thread handed it before. */
    static void drainWorker() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        SopCastUtils.processNotUI(new SopCastUtils.INotUIProcessor() {
            @Override
            public void process() {
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("stream worker stuck");
    }

    static ByteBuffer buffer(byte[] data) {
        return ByteBuffer.wrap(data);
    }
}
