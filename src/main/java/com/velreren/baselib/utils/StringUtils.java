/*
 * URL-encodes and URL-decodes text and appends encoded query parameters to a URL. appendParams
 * builds on encode, so null keys and values turn into empty text instead of failing. Null input is
 * accepted everywhere: the codecs return "" for it, and appendParams returns the URL unchanged.
 */
package com.velreren.baselib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * String helpers of the base library.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String toStr(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** URL-encodes in UTF-8; null gives "". */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the JVM, so this fallback is not expected to be
            // reached.
            return s;
        }
    }

    /** URL-decodes; undecodable text gives "". */
    public static String decode(String s, String charset) {
        if (s == null) {
            return "";
        }
        try {
            return URLDecoder.decode(s, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Unlike StringHelper.decode, bad escapes such as "%zz" or an unknown charset give ""
            // here rather than the input text.
            return "";
        }
    }

    /**
     * Appends the parameters (URL-encoded) to the URL's query string.
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // The value 0 means "no separator": "a" takes '?', "a?x=1" takes '&', and both "a?" and
        // "a?x=1&" take nothing. After the first pair the separator is always '&'.
        char sep = url.indexOf('?') < 0 ? '?' : (url.endsWith("?") || url.endsWith("&") ? 0 : '&');
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sep != 0) {
                sb.append(sep);
            }
            // A null key or value is encoded as "", so {k:null} adds "k=".
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            sep = '&';
        }
        return sb.toString();
    }
}
