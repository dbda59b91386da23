package com.velreren.security.fingerprint;

import android.content.Context;

public class FingerprintContext {
    /**
     * Process-wide. Module entry points overwrite it, and getDfpOrRequest sets it only when null.
     */
    public static Context appContext = null;

    /**
     * The one setting for the fingerprint API's base URL: system property "fingerprint.api.base"
     * (e.g. http://127.0.0.1:8080) replaces the scheme and host of the URLs the SDK names.
     */
    public static String apiUrl(String url) {
        String base = System.getProperty("fingerprint.api.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }
}
