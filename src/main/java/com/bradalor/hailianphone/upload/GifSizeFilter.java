package com.bradalor.hailianphone.upload;

/**
 * The picker's GIF size filter of the upload menu: {@link com.bradalor.hailianphone.face.GifSizeFilter}.
 */
public class GifSizeFilter extends com.bradalor.hailianphone.face.GifSizeFilter {

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        super(minWidth, minHeight, maxSizeInBytes);
    }
}
