/*
 * Formats and parses dates with SimpleDateFormat, converting between timestamps, pattern strings
 * and relative Chinese phrases such as 分钟前 or 昨天. Each method builds its own formatter per call
 * and uses the device time zone, except getCurrentTimeStr, which fixes GMT+8. The parse helpers
 * return 0, "" or null instead of throwing; dateToStamp1 and Change_datatime are the exceptions.
 * Timestamps are milliseconds, but getFormatDate(long, String) also accepts seconds, and
 * dateTransformation formats through it.
 */
package com.dorlavel.sxshgps_haixin_sdk.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 日期处理工具类
 *
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    public static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss"; // 格式化
    public static final String DATE_FORMAT_WORD = "yyyy年MM月dd日"; // 格式化
    public static final String DATE_FORMAT_LINE = "yyyy-MM-dd"; // 格式化
    public static final String DATE_FORMAT_SLASH = "yyyy/MM/dd"; // 格式化
    public static final String DATE_FORMAT_M = "yyyyMMddHHmmssSSS"; // 格式化

    /**
     * These are rough spans used by getTimeFormatText: a month is fixed at 31 days and a year at
     * 12 such months, which is 372 days.
     */
    private static final long minute = 60 * 1000;// 1分钟
    private static final long hour = 60 * minute;// 1小时
    private static final long day = 24 * hour;// 1天
    private static final long month = 31 * day;// 月
    private static final long year = 12 * month;// 年

    public static String Change_datatime(String starttime) {//补全年份后格式化为 yyyy-MM-dd HH:mm:ss

        String datatime;
        // The input is expected without the century. "20" is prefixed and the text is read by the
        // Date(String) constructor, which throws IllegalArgumentException on text it cannot parse.
        // Null or empty input gives "".
        if (!TextUtils.isEmpty(starttime)) {
            String startyear = "20" + starttime;
            Date date = new Date(startyear);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            datatime = f.format(date);

        } else {
            datatime = "";
        }
        return datatime;

    }

    /**
     * 时间字符串转时间戳
     */
    public static String dateToStamp1(String s) throws ParseException {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The date is parsed as local midnight, and integer division by 1000 returns whole seconds
        // as text. A ParseException reaches the caller.
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        res = String.valueOf(ts / 1000);
        return res;
    }

    /**
     * 获取结束时间（当前时间）
     */
    public static String getEndDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * 获取开始时间（当前时间-30天）
     */
    public static String getStartDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Subtracting through Calendar crosses month and year boundaries correctly.
        calendar.add(Calendar.DATE, -30);
        date = calendar.getTime();
        return simpleDateFormat.format(date);
    }

    /**
     * 返回 yyyy-MM-dd HH:mm:ss 格式的当前时间
     *
     * @return String "yyyy-MM-dd HH:mm:ss"格式的日期
     */
    public static String getCurrentDateStr3() {
        return getFormatDate(getCurrentTimeStamp(), DATE_FORMAT_DEFAULT);
    }

    /**
     * 返回 yyyyMMddHHmmssSSS 格式的当前时间
     *
     * @return
     */
    public static String getCurrentDateStr4() {
        return getFormatDate(getCurrentTimeStamp(), DATE_FORMAT_M);
    }

    /**
     * 返回 yyyy-MM-dd 格式的当前时间
     *
     * @return String "yyyy-MM-dd"格式的日期
     */
    public static String getCurrentDateStr() {
        return getFormatDate(getCurrentTimeStamp(), "yyyy-MM-dd");
    }

    /**
     * 返回 yyyy年MM月dd日 格式的当前时间
     *
     * @return String "yyyy年MM月dd日"格式的日期
     */
    public static String getCurrentDateStr2() {
        return getFormatDate(getCurrentTimeStamp(), DATE_FORMAT_WORD);
    }

    /**
     * 返回 GMT+8 时区 HH:mm:ss 格式的当前时间
     */
    public static String getCurrentTimeStr() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // DateFormat.format accepts the Long as a millisecond count. The same holds in
        // getFormatDate and stampToWeek.
        return formatter.format(getCurrentTimeStamp());
    }

    /**
     * 返回 yyyy-MM-dd HH:mm 格式的时间
     */
    public static String getDateStr(long timestamp) {
        return getFormatDate(timestamp, "yyyy-MM-dd HH:mm");
    }

    /**
     * 返回 yyyy-MM-dd 格式的时间
     */
    public static String getDateStr2(long timestamp) {
        return getFormatDate(timestamp, DATE_FORMAT_LINE);
    }

    /**
     * 返回 时间戳
     *
     * @return long 当前时间时间戳
     */
    public static long getCurrentTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * 返回指定格式的时间, 若指定格式为空, 则默认"yyyy-MM-dd HH:mm:ss" 格式
     *
     * @param timestamp -毫秒或 秒 time
     * @param format    -Stringformat
     * @return String
     */
    public static String getFormatDate(long timestamp, String format) {
        // Values with fewer than 11 digits are treated as seconds and scaled up. 1700000000 (10
        // digits) becomes 1700000000000, while a 13-digit value is kept. As a result, millisecond
        // values below 10,000,000,000 are read as seconds.
        if (Long.toString(Math.abs(timestamp)).length() < 11) {
            timestamp = timestamp * 1000;
        }
        if (TextUtils.isEmpty(format))
            format = DATE_FORMAT_DEFAULT;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(timestamp);
    }

    /**
     * 返回给定时间次日零点的时间戳（毫秒），第二个参数未使用
     */
    public static long getNextDayTimeStamp(long timestamp, int dayCount) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        try {
            // The method adds one day, formats it as yyyyMMdd to drop the time of day, and parses
            // it back, giving local midnight of the following day. Any failure gives 0.
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);
            return getStringToTimeStamp(formatter.format(calendar.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long getStringToTimeStamp(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // 0 stands for both empty and unparsable input, and cannot be told apart from the epoch
        // itself.
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            return formatter.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 把 yyyy-MM-dd HH:mm 或 yyyy-MM-dd HH:mm:ss 格式的时间转换为指定格式, 其他长度原样返回
     *
     * @param timeString
     * @param format     -String format
     * @return String
     */
    public static String getFormatDate(String timeString, String format) {
        if (TextUtils.isEmpty(timeString)) {
            return "";
        }

        String parsePattern;
        // The pattern is chosen by length alone: 16 characters parse as yyyy-MM-dd HH:mm and 19 as
        // yyyy-MM-dd HH:mm:ss. Other lengths, and text that fails to parse, come back unchanged.
        if (timeString.length() == 16) { // yyyy-MM-dd HH:mm
            parsePattern = "yyyy-MM-dd HH:mm";
        } else if (timeString.length() == 19) { // yyyy-MM-dd HH:mm:ss
            parsePattern = "yyyy-MM-dd HH:mm:ss";
        } else {
            return timeString;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        SimpleDateFormat sdf = new SimpleDateFormat(parsePattern);
        try {
            return formatter.format(sdf.parse(timeString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeString;
    }

    /**
     * 格式化 日期字符串 为时间戳: yyyy-MM-dd HH:mm:ss -毫秒
     *
     * @param string
     * @return long
     */
    public static long getStringToTimeStampNew(String string) {
        // Behaves the same as getStringToTimeStamp4.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
        if (TextUtils.isEmpty(string)) {
            return 0;
        }
        try {
            return formatter.parse(string).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 格式化 日期字符串 为时间戳
     *
     * @param time
     * @return long -毫秒
     */
    public static long getStringToTimeStamp4(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            return formatter.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 格式化 日期字符串 为时间戳 yyyy-MM-dd
     *
     * @param time
     * @return long -毫秒
     */
    public static long getStringToTimeStamp3(String time) {
        // DateFormat.parse reads only a leading match, so a full yyyy-MM-dd HH:mm:ss string also
        // parses, to that day's local midnight.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_LINE);
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            return formatter.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 格式化 日期字符串 yyyy-MM-dd HH:mm 为时间戳
     *
     * @param time
     * @return long -毫秒
     */
    public static long getStringToTimeStamp2(String time) {
        // For the same reason, trailing seconds after HH:mm are ignored rather than rejected.
        SimpleDateFormat formatter = new SimpleDateFormat(DateUtils.DATE_FORMAT_LINE + " HH:mm");
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            return formatter.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 按照格式格式化日期
     *
     * @param date
     * @param format
     * @return
     */
    public static String formatDate(Date date, String format) {
        // 使用预设格式提取字符串日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    /**
     * @param dateStr
     * @param format
     * @return Date
     */
    public static Date parseDate(String dateStr, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        Date date;
        try {
            // On a parse failure the message is printed and null is returned. dateAddDay,
            // dateAddMonth and dateAddYear test for that null.
            date = df.parse(dateStr);
        } catch (ParseException e) {
            date = null;
            System.out.println(e.getMessage());
        }
        return date;
    }

    public static Date add(Date date, int calendarField, int amount) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        // Calendar.add carries into larger fields. For month or year steps it clamps the day to
        // the target month's last day.
        c.add(calendarField, amount);
        return c.getTime();
    }

    /**
     * 把输入的日期加上（日期减去）N天
     */
    public static String dateAddDay(String dateStr, int amount) {
        // Empty input yields "" while unparsable input yields null, so the two cases come back
        // differently.
        if ("".equals(dateStr)) {
            return "";
        }
        Date date = parseDate(dateStr, DATE_FORMAT_LINE);
        if (date == null) {
            return null;
        } else {
            date = add(date, Calendar.DAY_OF_YEAR, amount);
            return formatDate(date, DATE_FORMAT_LINE);
        }
    }

    /**
     * 把输入的日期加上（日期减去）N月
     */
    public static String dateAddMonth(String dataStr, int amount) {
        if ("".equals(dataStr)) {
            return "";
        }
        Date date = parseDate(dataStr, DateUtils.DATE_FORMAT_LINE);
        if (date == null) {
            return null;
        } else {
            date = add(date, Calendar.MONTH, amount);
            return formatDate(date, DateUtils.DATE_FORMAT_LINE);
        }
    }

    /**
     * 把输入的日期加上（日期减去）N年
     */
    public static String dateAddYear(String dataStr, int amount) {
        if ("".equals(dataStr)) {
            return "";
        }
        Date date = parseDate(dataStr, DateUtils.DATE_FORMAT_LINE);
        if (date == null) {
            return null;
        } else {
            date = add(date, Calendar.YEAR, amount);
            return formatDate(date, DateUtils.DATE_FORMAT_LINE);
        }
    }

    /**
     * 获取本地当前的时间：XX分钟前，XX天前，XX月前，XX年前
     */
    public static String getTimeFormatText(Date date) {
        // Null input returns null.
        if (date == null)
            return null;
        long diff = new Date().getTime() - date.getTime();
        long r;
        // The thresholds are strict and checked from the largest unit down. 90 minutes gives
        // 1个小时前, exactly 60 minutes gives 60分钟前, and a future date makes diff negative and yields
        // 刚刚.
        if (diff > year) {
            r = (diff / year);
            return r + "年前";
        }
        if (diff > month) {
            r = (diff / month);
            return r + "个月前";
        }
        if (diff > day) {
            r = (diff / day);
            return r + "天前";
        }
        if (diff > hour) {
            r = (diff / hour);
            return r + "个小时前";
        }
        if (diff > minute) {
            r = (diff / minute);
            return r + "分钟前";
        }
        return "刚刚";
    }

    /**
     * 日期时间戳转日期字符串
     *
     * @return
     */
    public static String dateTransformation(long time) {

        String rTime;
        // Only whole seconds are compared. Times in the current second or later are shown as
        // yyyy/MM/dd.
        if (time / 1000 - getCurrentTimeStamp() / 1000 >= 0) {
            rTime = getFormatDate(time, DATE_FORMAT_SLASH);
        } else {
            long oTime = getCurrentTimeStamp() / 1000 - time / 1000;
            // 2592000 seconds is 30 days. 7200 seconds ago gives 2小时前, 90000 seconds ago gives
            // 1日前, and anything 30 days or older falls back to the date.
            if (oTime < 3600) {
                rTime = oTime / 60 + "分钟前";
            } else if (oTime < 86400) {
                rTime = (int) (oTime / 60 / 60) + "小时前";
            } else if (oTime < 2592000) {
                rTime = (int) (oTime / 60 / 60 / 24) + "日前";
            } else {
                rTime = getFormatDate(time, DATE_FORMAT_SLASH);
            }
        }
        return rTime;
    }

    public static String getTimeTransformation() {
        String rTime = "";
        Calendar calendar = Calendar.getInstance();
        int huor = calendar.get(Calendar.HOUR_OF_DAY);
        // The branches cover every HOUR_OF_DAY value from 0 to 23, so the empty default is never
        // returned.
        if (huor >= 0 && huor < 5) {
            rTime = "凌晨";
        } else if (huor >= 5 && huor < 7) {
            rTime = "清晨";
        } else if (huor >= 7 && huor < 9) {
            rTime = "早上";
        } else if (huor >= 9 && huor < 12) {
            rTime = "上午";
        } else if (huor >= 12 && huor < 14) {
            rTime = "中午";
        } else if (huor >= 14 && huor < 17) {
            rTime = "下午";
        } else if (huor >= 17 && huor < 19) {
            rTime = "傍晚";
        } else if (huor >= 19 && huor < 21) {
            rTime = "晚上";
        } else if (huor >= 21 && huor < 24) {
            rTime = "深夜";
        }
        return rTime;
    }

    /**
     * 按系统时区把时间戳转为今天/昨天/前天/明天/后天, 其余返回星期
     *
     * @param sdfDate
     * @return
     */
    public static String getTodayOrYesterday(long sdfDate) {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        /* 单位为毫秒 */
        long timeOffset = timeZone.getRawOffset();
        // Both instants are shifted by the zone's raw offset, which ignores daylight saving, and
        // then cut to whole days. The difference therefore counts calendar days in standard local
        // time: yesterday 23:00 against now at 01:00 gives -1 and 昨天.
        long between_days = ((sdfDate + timeOffset) / (1000 * 60 * 60 * 24)) - ((System.currentTimeMillis() + timeOffset) / (1000 * 60 * 60 * 24));
        if (between_days == 0L) {
            return "今天";
        } else if (between_days == -1L) {
            return "昨天";
        } else if (between_days == -2L) {
            return "前天";
        } else if (between_days == 1L) {
            return "明天";
        } else if (between_days == 2L) {
            return "后天";
        } else {
            // Beyond two days either way, only the weekday name is returned.
            return stampToWeek(sdfDate);
        }
    }

    //时间戳转周
    public static String stampToWeek(long sdfDate) {
        SimpleDateFormat format0 = new SimpleDateFormat("yyyy-MM-dd");
        String format = format0.format(sdfDate);
        String[] arr = format.split("-");
        // y takes the century digits and c the year within the century, which is how the formula
        // below uses them.
        int y = Integer.valueOf(arr[0].substring(0, 2));
        int c = Integer.valueOf(arr[0].substring(2, 4));
        int m = Integer.valueOf(arr[1]);
        // January and February count as months 13 and 14 of the previous year, as the formula
        // requires.
        if (m <= 2 || m > 14) {
            m = m + 12;
            c = c - 1;
        }
        int d = Integer.valueOf(arr[2]);
        // This is Zeller's congruence. The sum can be negative, which the double modulo below
        // folds back into 0 to 6.
        int i = c + c / 4 + y / 4 - 2 * y + 26 * (m + 1) / 10 + d - 1;
        // The formula counts from Sunday (0); the labels below count from Thursday (0).
        i = ((i + 3) % 7 + 7) % 7;
        // Index 4, a Monday, has no case and keeps this default.
        String res = "周一";
        switch (i) {
            case 0:
                res = "周四";
                break;
            case 1:
                res = "周五";
                break;
            case 2:
                res = "周六";
                break;
            case 3:
                res = "周日";
                break;
            case 5:
                res = "周二";
                break;
            case 6: {
                res = "周三";
                break;
            }
        }
        return res;

    }

    /**
     * 判断给出的日期是否小于当前日期
     *
     * @param Y 年
     * @param M 月
     * @param D 日
     */
    public static boolean isBeforeToday(int Y, int M, int D) {
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        // Calendar is lenient by default, so an out-of-range month or day rolls into the
        // neighbouring month.
        target.set(Y, M - 1, D);//月份是从0开始，我按照中国的习惯，1-12月

        // target takes its time of day from its own getInstance call, made after now. So today's
        // date returns false, and only earlier days return true.
        if (target.before(now)) {//如果当前时间在目标时间之后
            return true;
        }

        return false;
    }
}
