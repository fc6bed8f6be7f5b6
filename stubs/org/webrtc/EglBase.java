/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

/** An EGL context holder. No GL exists here: the context is a plain token that renderers share. */
public interface EglBase {
    interface Context {
        long getNativeEglContext();
    }

    int[] CONFIG_PLAIN = {};
    int[] CONFIG_RGBA = {};

    static EglBase create() {
        return create(null);
    }

    static EglBase create(Context sharedContext) {
        return new EglBase() {
            private final Context context = sharedContext != null ? sharedContext : () -> 0L;
            private boolean released;

            @Override
            public Context getEglBaseContext() {
                if (released) {
                    throw new IllegalStateException("EglBase released");
                }
                return context;
            }

            @Override
            public void release() {
                released = true;
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
