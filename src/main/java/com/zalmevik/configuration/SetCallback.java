package com.zalmevik.configuration;

/**
 * Result of setting one configuration key.
 */
public interface SetCallback {
    void onSetResult(String key, boolean success);
}
