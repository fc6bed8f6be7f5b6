/*
 * Reads a host domain through PropertyUtil once, when the class loads. The domain is kept only if
 * it is non-empty and free of a set of special characters; otherwise an empty string is stored.
 * isMango compares the stored domain with a fixed value, and processUrl returns its input
 * unchanged.
 */
package com.zalmevik.dns;

import android.text.TextUtils;

import com.zalmevik.utils.PropertyUtil;

import java.util.regex.Pattern;

public class HostReplaceUtil {
    private static final String TAG = "rtcHostReplace";
    private static final String DOMAIN_MANGO = "partner.media.example";
    private static final String SOURCE_HOST_SUFFIX = ".tvvendor.example";
    private static final String DES_HOST_PREFIX = "vendor-";
    private static final Pattern URL_PTN = Pattern.compile("(.+://)(\\S+\\.)tvvendor\\.example(.*)");
    private static String mSystemSettingsHostDomain;

    public static void init() {
        String domain = PropertyUtil.getHostDomain();
        if (isValidHostDomain(domain)) {
            mSystemSettingsHostDomain = domain;
        } else {
            mSystemSettingsHostDomain = "";
        }
    }

    public static boolean isMango() {
        return DOMAIN_MANGO.equals(mSystemSettingsHostDomain);
    }
    public static String processUrl(String url) {
        return url;
    }

    private static boolean isValidHostDomain(final String str) {
        // Any one of these characters anywhere in the domain rejects it. For example, a/b yields
        // false, while a plain dotted name passes.
        String[] invalidStr = {"~","!","@","#","$","%","^","&","*","(",")","?","|","/",";",":",",","=","+","{","}","[","]"};
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (String value : invalidStr) {
            if (str.contains(value)) {
                return false;
            }
        }
        return true;
    }

    static {
        // Runs init when the class loads, so isMango sees the stored domain from its first call.
        HostReplaceUtil.init();
    }
}
