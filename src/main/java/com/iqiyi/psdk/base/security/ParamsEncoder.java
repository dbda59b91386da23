/*
 * Appends qd_sf to a raw query. The pairs are URL-decoded into a name-sorted map that
 * SignHelper.signOf hashes, while the query itself is returned undecoded with the signature added
 * at the end.
 */
package com.iqiyi.psdk.base.security;

import com.iqiyi.psdk.base.sign.SignHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a query string the way the passport requests are signed: the query with its qd_sf
 * appended (see SignHelper).
 */
public class ParamsEncoder {

    public static String encode(String query) {
        if (query == null) {
            return null;
        }
        Map<String, String> params = new TreeMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                // A pair without "=" is signed as its name with an empty value, and a repeated
                // name keeps only its last value.
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // A pair that fails to decode goes in whole as a name with an empty value, so
                // signing continues.
                params.put(pair, "");
            }
        }
        // No separator is added when the query is empty or already ends in "&": "a=1" gives
        // "a=1&qd_sf=<hash>".
        return query + (query.endsWith("&") || query.isEmpty() ? "" : "&") + SignHelper.SIGN_KEY + "=" + SignHelper.signOf(params);
    }
}
