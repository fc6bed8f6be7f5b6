/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

/**
 * Texture to I420. The engine reads the texture back through GL; with no GL here the result is
 * a mid-grey I420 frame of the texture's size.
 */
public class YuvConverter {
    private boolean released;

    public VideoFrame.I420Buffer convert(VideoFrame.TextureBuffer textureBuffer) {
        if (released) {
            throw new IllegalStateException("YuvConverter released");
        }
        JavaI420Buffer out = JavaI420Buffer.allocate(textureBuffer.getWidth(), textureBuffer.getHeight(),
                textureBuffer.getVrType());
        fill(out.getDataY(), (byte) 128);
        fill(out.getDataU(), (byte) 128);
        fill(out.getDataV(), (byte) 128);
        return out;
    }

    private static void fill(java.nio.ByteBuffer plane, byte value) {
        while (plane.hasRemaining()) {
            plane.put(value);
        }
    }

    public void release() {
        released = true;
    }
}
