package com.bradalor.hailianphone.business.message;

/**
 * One row of a message's detail list as MsgDetailItemAdapter shows it: sender name, time and title.
 */
public class MsgDetailItemEntry {

    private String name;

    private String time;

    private String title;

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
