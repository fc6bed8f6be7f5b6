/*
 * Listeners veto proposed values via onCheck, then observe accepted changes.
 */
package com.zalmevik.configuration;

public interface ChangeCallback {
    default boolean onCheck(String key, Object newValue) {
        return true;
    }

    void onChanged(String key, Object oldValue, Object newValue);
}
