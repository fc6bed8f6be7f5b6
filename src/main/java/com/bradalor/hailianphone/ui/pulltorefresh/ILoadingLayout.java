package com.bradalor.hailianphone.ui.pulltorefresh;

/**
 * Implemented by loading views that follow pull-to-refresh progress through the State values.
 */
public interface ILoadingLayout {

    public enum State {
        /**
         * Initial state
         */
        NONE,
        /**
         * When the UI is in a state which means that user is not interacting
         * with the Pull-to-Refresh function.
         */
        RESET,
        /**
         * When the UI is in a state which means that the user is actively
         * pulling the Pull-to-Refresh. Pull-to-Refresh is not complete.
         */
        PULL_TO_REFRESH,

        /**
         * When the UI is in a state which means that the user is actively
         * pulling the Pull-to-Refresh and press.
         */
        RELEASE_TO_REFRESH,
        /**
         * When the UI is in a state which means that the Pull-to-Refresh is
         * refreshing.
         */
        REFRESHING,
        /**
         * Deprecated. Use the other states instead.
         */
        @Deprecated
        LOADING,
        /**
         * When there is no more data to load.
         */
        NO_MORE_DATA;

    }

    public int getContentSize();

    public void setState(State state);

    public State getState();

    /**
     * Called repeatedly while the user pulls, with the current pull scale.
     */
    public void onPull(float scale);

}
