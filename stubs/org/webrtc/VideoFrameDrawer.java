/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import android.graphics.Matrix;

/** Draws a frame into the current GL frame buffer; there is no GL here, so nothing is drawn. */
public class VideoFrameDrawer {
    public void drawFrame(VideoFrame frame, RendererCommon.GlDrawer drawer, Matrix additionalRenderMatrix) {
    }

    public void release() {
    }
}
