/*
 * Pairs a layer index and a target bitrate with spatial parameters. Because the constructor is
 * private, builder, which fills videoParameter, is the only way to create an instance.
 */
package com.zalmevik.hirtc.android.kit;

public class VideoLayerInfo {
    public VideoSpatialParameter videoParameter;
    public int targetBitrate;
    public int layerIndex;

    public static VideoLayerInfo builder() {
        VideoLayerInfo parameter = new VideoLayerInfo();
        parameter.videoParameter = new VideoSpatialParameter();
        return parameter;
    }

    private VideoLayerInfo() { }


}
