package com.bradalor.hailianphone.face;

import com.zhihu.matisse.filter.Filter;

/**
 * Picker filter of GIFs: the smallest width and height in pixels and the largest size in bytes
 * a picked GIF may have.
 */
public class GifSizeFilter extends Filter {
    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }
}
