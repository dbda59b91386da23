/*
 * Edits the query strings of URLs. appendParams rebuilds the query through Android's Uri, while
 * addTiming edits the raw string in place without re-encoding.
 */
package org.velreren.net.util;

import android.net.Uri;

import java.util.Map;

/**
 * Query-string helpers.
 */
public class UrlUtils {

    /**
     * Sets each parameter in the URL's query, replacing a value that is already there.
     */
    public static String appendParams(String url, Map<String, String> params) {
        // Null or empty params return the URL unchanged.
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // The query is rebuilt: old parameters not named in params are copied back first, then
        // each new one is appended, so a replaced parameter moves to the end.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!params.containsKey(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Updates the common parameters that carry the attempt: req_times (the retry count) and
     * req_sn (the attempt's start time), where the URL has them.
     */
    public static String addTiming(String url, int retryCount, long startTime, long startNano) {
        if (url == null) {
            return null;
        }
        String result = replaceParam(url, "req_times", String.valueOf(retryCount));
        // Only parameters already present change; a URL without req_times or req_sn still lacks
        // them afterwards.
        return replaceParam(result, "req_sn", String.valueOf(startTime));
    }

    private static String replaceParam(String url, String name, String value) {
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        int start = url.indexOf(name + "=", q);
        // Skips matches inside a longer name: in "?xreq_times=1&req_times=0" the first hit follows
        // x, so the search moves on to the one after &.
        while (start > 0 && url.charAt(start - 1) != '?' && url.charAt(start - 1) != '&') {
            start = url.indexOf(name + "=", start + 1);
        }
        if (start < 0) {
            return url;
        }
        int valueStart = start + name.length() + 1;
        // The value runs to the next & or the end of the URL, so replacing req_sn=5 with 9 in
        // "?req_sn=5&a=1" gives "?req_sn=9&a=1".
        int end = url.indexOf('&', valueStart);
        if (end < 0) {
            end = url.length();
        }
        return url.substring(0, valueStart) + value + url.substring(end);
    }
}
