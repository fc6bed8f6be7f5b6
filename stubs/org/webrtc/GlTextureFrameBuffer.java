/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import java.util.concurrent.atomic.AtomicInteger;

/** A texture-backed frame buffer. Without GL the ids are handed out by a counter. */
public class GlTextureFrameBuffer {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int pixelFormat;
    private int frameBufferId;
    private int textureId;
    private int width;
    private int height;

    public GlTextureFrameBuffer(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid size: " + width + "x" + height);
        }
        if (textureId == 0) {
            textureId = NEXT_ID.getAndIncrement();
            frameBufferId = NEXT_ID.getAndIncrement();
        }
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    public void release() {
        textureId = 0;
        frameBufferId = 0;
        width = 0;
        height = 0;
    }
}
