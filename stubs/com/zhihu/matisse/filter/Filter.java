/*
 * Stand-in for Matisse (not served): base of the app's size filters for Matisse's own gallery
 * UI. The system picker the stand-in uses does not filter, so filters are only kept.
 */
package com.zhihu.matisse.filter;

public abstract class Filter {
    /** 1024: bytes per kilobyte, kilobytes per megabyte. */
    public static final int K = 1024;
}
