/*
 * Holds one keyed value and the listeners told when it changes; every listener-list access and
 * every value update synchronizes on the listener list.
 */
package com.zalmevik.configuration;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Configurable {
    private final String key;
    private final List<ChangeCallback> callbacks = new ArrayList<>();
    private Object value;

    Configurable(String key) {
        this.key = key;
    }

    public boolean keyEquals(String key) {
        return TextUtils.equals(this.key, key);
    }

    public void addCallback(ChangeCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ChangeCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public void clear() {
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    public void setValue(Object newValue) {
        setValue(newValue, null);
    }

    /**
     * Every listener's onCheck runs, because &= does not short-circuit. A change needs all of them
     * to agree and a value that differs by equals, null included. onChanged fires under the lock
     * before the field is updated and receives the old and new values. The SetCallback gets the
     * veto result, so it reports true even when the value was unchanged.
     */
    public void setValue(Object newValue, SetCallback setCallback) {
        boolean status = true;
        synchronized (callbacks) {
            for (ChangeCallback callback : callbacks) {
                status &= callback.onCheck(key, newValue);
            }
            if (status &&
                    ((newValue != null && !newValue.equals(value)) ||
                            (newValue == null && value != null))) {
                for (ChangeCallback callback : callbacks) {
                    callback.onChanged(key, value, newValue);
                }
                value = newValue;
            }
        }
        if (setCallback != null) {
            setCallback.onSetResult(key, status);
        }
    }

    public Object getValue() {
        return value;
    }
}
