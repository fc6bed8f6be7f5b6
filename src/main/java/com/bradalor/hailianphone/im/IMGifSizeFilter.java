package com.bradalor.hailianphone.im;

/**
 * The picker's GIF size filter of the IM and message screens: {@link com.bradalor.hailianphone.face.GifSizeFilter}.
 */
public class IMGifSizeFilter extends com.bradalor.hailianphone.face.GifSizeFilter {

    public IMGifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        super(minWidth, minHeight, maxSizeInBytes);
    }
}
