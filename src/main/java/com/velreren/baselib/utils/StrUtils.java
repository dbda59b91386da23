package com.velreren.baselib.utils;

/**
 * Null-safe string checks.
 */
public class StrUtils {

    /**
     * True for null, "" and the text "null".
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0 || "null".contentEquals(text);
    }
}
