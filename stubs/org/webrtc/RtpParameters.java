/* Stand-in for the WebRTC Java layer (org.webrtc): its media engine is native and not rebuilt here; only the members this project calls. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public static class Encoding {
        public String rid;
        public boolean active = true;
        public Integer maxBitrateBps;
        public Integer minBitrateBps;
        public Integer maxFramerate;
        public Integer numTemporalLayers;
        public Double scaleResolutionDownBy;
        public Long ssrc;
        /** The customised build's encoder choice for this layer. */
        public int encoderType;

        Encoding(String rid, long ssrc) {
            this.rid = rid;
            this.ssrc = ssrc;
        }

        Encoding copy() {
            Encoding e = new Encoding(rid, ssrc);
            e.active = active;
            e.maxBitrateBps = maxBitrateBps;
            e.minBitrateBps = minBitrateBps;
            e.maxFramerate = maxFramerate;
            e.numTemporalLayers = numTemporalLayers;
            e.scaleResolutionDownBy = scaleResolutionDownBy;
            e.encoderType = encoderType;
            return e;
        }
    }

    public final String transactionId;
    public final List<Encoding> encodings;

    RtpParameters(String transactionId, List<Encoding> encodings) {
        this.transactionId = transactionId;
        this.encodings = encodings;
    }

    static RtpParameters copyOf(String transactionId, List<Encoding> encodings) {
        List<Encoding> copy = new ArrayList<>();
        for (Encoding e : encodings) {
            copy.add(e.copy());
        }
        return new RtpParameters(transactionId, copy);
    }
}
