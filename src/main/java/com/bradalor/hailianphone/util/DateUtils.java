package com.bradalor.hailianphone.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the screens show them. Day strings are yyyy-MM-dd; times from the server
 * come as millisecond stamps (text or number).
 */
public class DateUtils {
    public static final String DATE_FORMAT_LINE = "yyyy-MM-dd";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The first millisecond of the given day, or with end its last millisecond. The calendar
     * itself is left as it is.
     */
    public static long dayBound(Calendar day, boolean end) {
        Calendar dayCal = (Calendar) day.clone();
        dayCal.set(Calendar.HOUR_OF_DAY, 0);
        dayCal.set(Calendar.MINUTE, 0);
        dayCal.set(Calendar.SECOND, 0);
        dayCal.set(Calendar.MILLISECOND, 0);
        if (end) {
            dayCal.add(Calendar.DAY_OF_MONTH, 1);
            dayCal.add(Calendar.MILLISECOND, -1);
        }
        return dayCal.getTimeInMillis();
    }

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        return format(DATE_FORMAT_LINE, System.currentTimeMillis());
    }

    /** The date and time of date as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentDate(Date date) {
        return format(DATE_TIME_FORMAT, date.getTime());
    }

    /** A millisecond time as yyyy-MM-dd. */
    public static String getDate(long millis) {
        return format(DATE_FORMAT_LINE, millis);
    }

    /** A millisecond time as yyyy-MM-dd HH:mm:ss. */
    public static String getDate2(long millis) {
        return format(DATE_TIME_FORMAT, millis);
    }

    /** A millisecond time as yyyy.MM.dd, the bounds of a chosen range. */
    public static String getDate3(long millis) {
        return format("yyyy.MM.dd", millis);
    }

    /** A yyyy-MM-dd day as yyyy年MM月dd日; other text is returned as it is. */
    public static String getDateZHStr(Context context, String date) {
        try {
            Date d = new SimpleDateFormat(DATE_FORMAT_LINE, Locale.getDefault()).parse(date);
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(d);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** The month of a millisecond time as yyyy年MM月. */
    public static String getDateYearMonthZHStr(Context context, long millis) {
        return format("yyyy年MM月", millis);
    }

    /** A millisecond time as HH:mm. */
    public static String StrToDate3(long millis) {
        return format("HH:mm", millis);
    }

    /** A millisecond time as yyyyMMdd_HHmmss. */
    public static String StrToDate4(long millis) {
        return format("yyyyMMdd_HHmmss", millis);
    }

    /** Month and day of a millisecond time as MM:dd. */
    public static String StrToDateMMdd(long millis) {
        return format("MM:dd", millis);
    }

    private static Long parseStamp(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A server time (millisecond stamp) as yyyy-MM-dd HH:mm; other text is returned as it is. */
    public static String formatDetailTime(Context context, String time) {
        Long stamp = parseStamp(time);
        return stamp == null ? (time == null ? "" : time) : format("yyyy-MM-dd HH:mm", stamp);
    }

    /** A chat time (millisecond stamp): HH:mm today, MM-dd HH:mm this year, else the full date. */
    public static String formatNewDetailTime(Context context, String time) {
        Long stamp = parseStamp(time);
        return stamp == null ? (time == null ? "" : time) : formatTimeNoCN(context, stamp);
    }

    /** HH:mm today, MM-dd HH:mm this year, else yyyy-MM-dd HH:mm. */
    public static String formatTimeNoCN(Context context, long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format("yyyy-MM-dd HH:mm", millis);
        }
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return format("MM-dd HH:mm", millis);
        }
        return format("HH:mm", millis);
    }

    /** The time from start to end as HH:mm:ss. */
    public static String getDatePoor(Date start, Date end) {
        return converMillim2Date(end.getTime() - start.getTime());
    }

    /** Whole minutes from start to end. */
    public static int getDateMinPoor(Date start, Date end) {
        return (int) ((end.getTime() - start.getTime()) / 60000L);
    }

    /** A duration in milliseconds as HH:mm:ss. */
    public static String converMillim2Date(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public static long getDayStartMillim(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long getDayEndMillim(long millis) {
        return getDayStartMillim(millis) + 24L * 3600 * 1000 - 1;
    }

    public static long getTodayStartMillim() {
        return getDayStartMillim(System.currentTimeMillis());
    }

    public static long getTodayEndMillim() {
        return getDayEndMillim(System.currentTimeMillis());
    }

    /** The start of the same day one month ago. */
    public static long getPreMonthDayMillim() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        return getDayStartMillim(c.getTimeInMillis());
    }
}
