/*
 * Stand-in for Matisse (not served), the image/video picker: the kinds of media to pick.
 */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    IMAGE("image/*"),
    VIDEO("video/*");

    final String pattern;

    MimeType(String pattern) {
        this.pattern = pattern;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(IMAGE);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(VIDEO);
    }

    /** Images and videos. */
    public static Set<MimeType> ofMIX() {
        return EnumSet.of(IMAGE, VIDEO);
    }
}
