/*
 * Two static text helpers: one cuts an object's toString down to start at its class's simple name,
 * the other keeps the last regex-delimited piece of a string.
 */
package com.zalmevik.hirtc.android.kit;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * The greedy first group makes the match start at the last occurrence of the simple name that
     * has text both before and after it. For class Foo, "com.a.Foo@1b" gives "Foo@1b", while
     * "Foo@1b", with nothing before the name, comes back whole.
     */
    public static String simplify(Object object) {
        if (object == null) {
            return "";
        }

        String fmt = "(.+)(" + object.getClass().getSimpleName() + ".+)";
        Pattern pattern = Pattern.compile(fmt);
        Matcher matcher = pattern.matcher(object.toString());

        if (matcher.find()) {
            return matcher.group(2);
        }

        return object.toString();
    }

    // Returns the last part of text split by regex.
    public static String trim(String text, String regex)
    {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(regex))
            return text;
        String last = text;
        // split drops trailing empty strings, so "a/b/" with "/" gives "b". "/" alone gives an
        // empty array, and the text is returned unchanged.
        String[] strings = text.split(regex);
        if (strings.length > 0)
            last = strings[strings.length-1];
        return last;
    }
}
