/*
 * Identifies a stream by user id plus a main flag. It defines no equals or hashCode, so matching
 * goes through isSameStream.
 */
package com.zalmevik.hirtc.android.kit;

public class StreamJointKey {
    public final String userId;
    private final boolean mIsMain;

    StreamJointKey(String userId, boolean isMain) {
        this.userId = userId;
        mIsMain = isMain;
    }

    /**
     * Matches only when both the user id and the main flag are equal.
     */
    boolean isSameStream(String userId, boolean isMain) {
        return this.userId.equals(userId) && mIsMain == isMain;
    }

    boolean isSameStream(StreamJointKey jointKey) {
        return jointKey != null && userId.equals(jointKey.userId) && mIsMain == jointKey.mIsMain;
    }

    public boolean isMain() {
        return mIsMain;
    }
}
