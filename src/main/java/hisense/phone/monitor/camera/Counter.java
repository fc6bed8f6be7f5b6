package hisense.phone.monitor.camera;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot gate: the camera callback counts it, the opener waits for it.
 */
public class Counter {
    private final CountDownLatch latch = new CountDownLatch(1);

    public void count() {
        latch.countDown();
    }

    /**
     * Waits up to timeoutMs; true when count() was called.
     */
    public boolean await(long timeoutMs) {
        try {
            return latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
