/*
 * isBlank counts whitespace-only text as blank, so "  " gives true. encode turns null into "" and
 * URL-encodes as UTF-8, so "a b" becomes "a+b".
 */
package org.velreren.android.pingback.internal.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers of the pingback module.
 */
public final class PingbackUtils {

    private PingbackUtils() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
