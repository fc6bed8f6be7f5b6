/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

/** Makes video encoders for the engine; the stand-in engine encodes nothing and never asks. */
public interface VideoEncoderFactory {
}
