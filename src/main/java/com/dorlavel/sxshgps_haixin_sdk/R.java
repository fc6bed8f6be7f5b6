package com.dorlavel.sxshgps_haixin_sdk;

/**
 * 替代Android r的
 */
public final class R {
    private R() {
    }

    /**
     * Aapt-generated file.
     * <p/>
     * Every field inside this class corresponds to a resource kind that aapt knows about.
     * Its inner fields map from string names to resource unique identifiers.
     * This is a shell to allow the IDE to highlight references to known resources.
     */
    public static final class string {
        /**
         * Empty private constructor to override the visibility
         */
        private string() {
        }

        public static final int app_name = 0x7f0f0037;
    }
}
