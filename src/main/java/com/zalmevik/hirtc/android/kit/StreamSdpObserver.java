/*
 * Relays WebRTC's SDP callbacks to a BaseStream. A created description goes to stream.setSdp
 * together with this observer, and both create and set failures go to reportSdpError. Only an
 * observer built with answer true reacts to a successful set: it marks the answer as set and then
 * applies configured stream settings.
 */
package com.zalmevik.hirtc.android.kit;

import com.zalmevik.configuration.HiCloudConfiguration;

import java.util.List;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class StreamSdpObserver implements SdpObserver {

    private final BaseStream stream;
    private final boolean answer;

    StreamSdpObserver(BaseStream stream, boolean answer) {
        this.stream = stream;
        this.answer = answer;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        stream.setSdp(this, sessionDescription);
    }

    @Override
    public void onSetSuccess() {
        // Configuration is read from the shared instance on each answer set. Encoding parameters
        // go only to local streams, and which list applies depends on whether the stream is the
        // main one.
        if (this.answer) {
            this.stream.answerSet();
            HiCloudConfiguration configuration = HiCloudConfiguration.sharedInstance();

            // Set simple audio report interval for stream.
            int simpleAudioInterval = configuration.getIntegerParameter("m_svi");
            this.stream.setSimpleAudioInterval(simpleAudioInterval);

            // Set video encoding parameters
            if (this.stream instanceof LocalStream) {
                List<VideoEncodingParameter> encodingParameters = configuration.getEncodingParameters(this.stream.isMainStream());
                ((LocalStream)this.stream).setVideoEncodeParameters(encodingParameters);
            }
        }
    }

    @Override
    public void onCreateFailure(String error) {
        this.stream.reportSdpError(error);
    }

    @Override
    public void onSetFailure(String error) {
        this.stream.reportSdpError(error);
    }

}
