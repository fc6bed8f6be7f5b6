/*
 * Holds one spatial layer's parameters together with its bitrate bounds and an encoder type.
 */
package com.zalmevik.hirtc.android.kit;

/**
 *  Encoding parameters for a spatial layer.
 */
public class VideoEncodingParameter {

    public VideoSpatialParameter videoParameter;

    public int minBitrate;

    public int maxBitrate;

    public int encoderType;

    /**
     * The constructor is private, so builder is the only way to create an instance, and
     * videoParameter always starts non-null.
     */
    public static VideoEncodingParameter builder() {
        VideoEncodingParameter parameter = new VideoEncodingParameter();
        parameter.videoParameter = new VideoSpatialParameter();
        return parameter;
    }

    private VideoEncodingParameter() { }

    @Override
    public String toString() {
        // Joins the four fields with "-" in declaration order.
        return videoParameter + "-" + minBitrate + "-" + maxBitrate + "-" + encoderType;
    }

}
