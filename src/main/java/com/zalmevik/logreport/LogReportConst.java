package com.zalmevik.logreport;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Codes sent in log reports.
 */
public class LogReportConst {

    /**
     * The media stage an error report names; key() is the code sent.
     */
    public enum ErrorCode {
        CAPTURER("1"),
        ENCODER("2"),
        SENDER("3"),
        RECEIVER("4"),
        RTPDEMUX("5"),
        DECODER("6"),
        RENDER("7");

        private final String key;

        ErrorCode(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }
    }

    /**
     * The user event codes reportEvent sends, "1" to "9".
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({"1", "2", "3", "4", "5", "6", "7", "8", "9"})
    public @interface UserEvent {
    }
}
