/*
 * Reads headers out of a NetworkResponse. One method gives every header with its list of values,
 * and the other finds the charset declared in Content-Type.
 */
package org.velreren.net.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velreren.net.response.NetworkResponse;

/**
 * Header helpers for parsed responses.
 */
public class ResponseUtils {

    /**
     * All headers with every value; built from the single-value map when the stack gave no other.
     */
    public static Map<String, List<String>> extractHeaders(NetworkResponse response) {
        if (response.allHeaders != null) {
            // The stack's own multi-value map is returned as it is, without copying.
            return response.allHeaders;
        }
        Map<String, List<String>> result = new HashMap<>();
        // headers is never null here, because NetworkResponse replaces null with an empty map;
        // each value becomes a one-element list.
        for (Map.Entry<String, String> entry : response.headers.entrySet()) {
            List<String> values = new ArrayList<>();
            values.add(entry.getValue());
            result.put(entry.getKey(), values);
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * The charset named in Content-Type, UTF-8 when there is none.
     */
    public static String extractCharset(Map<String, String> headers) {
        String contentType = null;
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Header names are compared case-insensitively, and if several match, the last one
                // iterated wins.
                if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                    contentType = entry.getValue();
                }
            }
        }
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                // Splitting on the first = only turns "text/html; charset=ISO-8859-1" into the
                // pair charset and ISO-8859-1.
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    String value = pair[1].trim();
                    // Quotes are stripped, so charset="ISO-8859-1" gives ISO-8859-1.
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1).trim();
                    }
                    return value;
                }
            }
        }
        // This is also the result when Content-Type has no charset parameter.
        return "UTF-8";
    }
}
