package com.zalmevik.hirtc.android.kit;

public final class R {
    private R() {
    }

    /**
     * Attribute declarations.
     */
    public static final class attr {
        /**
         * Private constructor to prevent instantiation.
         */
        private attr() {
        }

        public static final int bkColor = 2130968663;
        public static final int clearColor = 2130968732;
        public static final int dynamicLargeBuffer = 2130968844;
        public static final int refreshWhenLayoutChanged = 2130969194;
    }

    /**
     * String definitions.
     */
    public static final class string {
        /**
         * Private constructor to prevent instantiation.
         */
        private string() {
        }

        public static final int app_name = 2131689527;
        public static final int rights_insufficient = 2131690297;
    }

    public static final class styleable {
        /**
         * Private constructor to prevent instantiation.
         */
        private styleable() {
        }

        /**
         * This symbol is the offset where the {@link com.zalmevik.hirtc.android.kit.R.attr#clearColor}
         * attribute's value can be found in the {@link #HiCloudSurfaceView} array.
         */
        public static final int HiCloudSurfaceView_clearColor = 0;
        /**
         * Attributes that can be used with a HiCloudTextureView.
         *
         * @see #HiCloudTextureView_bkColor
         * @see #HiCloudTextureView_dynamicLargeBuffer
         * @see #HiCloudTextureView_refreshWhenLayoutChanged
         */
        public static final int[] HiCloudTextureView = {
                2130968663, 2130968844, 2130969194
        };
        /**
         * This symbol is the offset where the {@link com.zalmevik.hirtc.android.kit.R.attr#bkColor}
         * attribute's value can be found in the {@link #HiCloudTextureView} array.
         */
        public static final int HiCloudTextureView_bkColor = 0;
        /**
         * This symbol is the offset where the {@link com.zalmevik.hirtc.android.kit.R.attr#dynamicLargeBuffer}
         * attribute's value can be found in the {@link #HiCloudTextureView} array.
         */
        public static final int HiCloudTextureView_dynamicLargeBuffer = 1;
        /**
         * This symbol is the offset where the {@link com.zalmevik.hirtc.android.kit.R.attr#refreshWhenLayoutChanged}
         * attribute's value can be found in the {@link #HiCloudTextureView} array.
         */
        public static final int HiCloudTextureView_refreshWhenLayoutChanged = 2;
        public static final int[] HiCloudSurfaceView = {
                2130968732
        };
    }
}
