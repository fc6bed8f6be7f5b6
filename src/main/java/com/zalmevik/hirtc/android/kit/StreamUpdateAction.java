package com.zalmevik.hirtc.android.kit;

/**
 * Which owner's part of a stream info an update carries. The ids are bits, so one update can
 * name both.
 */
public enum StreamUpdateAction {
    APP(1),
    RTC(2);

    private final int id;

    StreamUpdateAction(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
