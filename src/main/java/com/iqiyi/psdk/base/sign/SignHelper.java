package com.iqiyi.psdk.base.sign;

import android.net.Uri;

import com.iqiyi.psdk.base.crypto.CryptoUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the parameters of a passport request: qd_sf is the MD5 of the parameters sorted by name
 * and joined as "name=value" with "&" (the request sends it in its pass-sign header).
 */
public class SignHelper {

    public static final String SIGN_KEY = "qd_sf";

    public static String signOf(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey() == null || SIGN_KEY.equals(entry.getKey())) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return CryptoUtils.hash(text.toString());
    }

    public static void sign(Map<String, String> params) {
        if (params != null) {
            params.put(SIGN_KEY, signOf(params));
        }
    }

    /**
     * The URL with the signature of its query appended as its last parameter.
     */
    public static String appendSign(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Map<String, String> params = new TreeMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return url + (url.contains("?") ? "&" : "?") + SIGN_KEY + "=" + signOf(params);
    }
}
