package com.velreren.qyapm.agent.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {
    /** URL-encodes s in the charset; null when s is null or the charset is unknown. */
    public static String encode(String s, String charset) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
