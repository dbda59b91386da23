package com.velreren.baselib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Null-safe parsing and decoding of strings.
 */
public class StringHelper {

    public static boolean isEmpty(CharSequence text) {
        return StrUtils.isEmpty(text);
    }

    public static long parseLong(String num, long defaultValue) {
        if (num == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(num.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String num) {
        return toInt(num, 0);
    }

    /**
     * An Integer, any other Number (truncated) or a numeric text; anything else gives the default.
     */
    public static int toInt(Object num, int defaultValue) {
        if (num instanceof Number) {
            return ((Number) num).intValue();
        }
        if (num == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(num.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The URL-decoded text; "" for null, and the text itself when it is not well encoded.
     */
    public static String decode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
