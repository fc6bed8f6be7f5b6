package com.bradalor.hailianphone.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    /** The time of a call (milliseconds) for the call log: HH:mm today, 昨天 HH:mm yesterday, else yyyy-MM-dd. */
    public static String timeToDataFormatForCall(long millis) {
        long todayStart = DateUtils.getTodayStartMillim();
        if (millis >= todayStart) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(todayStart);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (millis >= yesterday.getTimeInMillis()) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
        }
        return DateUtils.getDate(millis);
    }
}
