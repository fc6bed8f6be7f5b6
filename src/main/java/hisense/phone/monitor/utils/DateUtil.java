package hisense.phone.monitor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * The current time in the given SimpleDateFormat pattern, e.g. "yyyy.MM.dd HH:mm:ss".
     */
    public static String formatCurrentTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }
}
