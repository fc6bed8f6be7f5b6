/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts references and runs the release callback when the last one is dropped. */
class RefCountDelegate implements RefCounted {
    private final AtomicInteger refCount = new AtomicInteger(1);
    private final Runnable releaseCallback;

    RefCountDelegate(Runnable releaseCallback) {
        this.releaseCallback = releaseCallback;
    }

    @Override
    public void retain() {
        if (refCount.incrementAndGet() < 2) {
            throw new IllegalStateException("retain() called on an object with refcount < 1");
        }
    }

    @Override
    public void release() {
        int count = refCount.decrementAndGet();
        if (count < 0) {
            throw new IllegalStateException("release() called on an object with refcount < 1");
        }
        if (count == 0 && releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
