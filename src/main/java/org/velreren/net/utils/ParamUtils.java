/*
 * Splits a URL at its first '?': getParams returns the part after it and getBaseUrl the part
 * before it, both giving "" for null; toBytes encodes a string in a named charset.
 */
package org.velreren.net.utils;

import java.nio.charset.Charset;

/**
 * Splits a URL into its base and its query string.
 */
public class ParamUtils {

    public static String getParams(String url) {
        if (url == null) {
            return "";
        }
        int q = url.indexOf('?');
        // Only the first '?' counts, so "a?b?c" gives "b?c" here and "a" from getBaseUrl.
        return q < 0 ? "" : url.substring(q + 1);
    }

    public static String getBaseUrl(String url) {
        if (url == null) {
            return "";
        }
        int q = url.indexOf('?');
        return q < 0 ? url : url.substring(0, q);
    }

    public static byte[] toBytes(String value, String charset) {
        return value == null ? new byte[0] : value.getBytes(Charset.forName(charset));
    }
}
