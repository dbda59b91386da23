package com.iqiyi.passportsdk.core;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.velreren.android.pingback.PingbackConfig2;

/**
 * URL helpers of the passport requests, and the one setting that points the passport backend's
 * hosts somewhere else: the system property "passport.base.url" (or setBaseUrl), e.g.
 * "http://127.0.0.1:8089". When it is set, every request URL on a passport host keeps its path and
 * query and goes to that base instead; when it is not, URLs are sent as the code names them.
 * The passport statistics (the stats host) go to the pingback collector when the pingback setting
 * ("pingback.host", read by PingbackConfig2) is given.
 */
public class PassportUrls {

    public static final String BASE_URL_PROPERTY = "passport.base.url";

    private static final String[] PASSPORT_HOSTS = {
            "passport.iqiyi.com", "account.example", "passport.example", "passport.sso.example",
            "security.passport.example", "www.passport.example", "avatar-upload.example"
    };

    private static final String STATS_HOST = "stats.example";

    private static volatile String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        String url = baseUrl;
        return url != null ? url : System.getProperty(BASE_URL_PROPERTY);
    }

    /**
     * The URL to send: unchanged unless the base URL setting is present and the URL's host is one
     * of the passport backend's.
     */
    public static String resolve(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (STATS_HOST.equals(host) && System.getProperty("pingback.host") != null) {
            return rebase(PingbackConfig2.getRequestHost(), uri);
        }
        String base = getBaseUrl();
        if (base == null || base.isEmpty()) {
            return url;
        }
        for (String passportHost : PASSPORT_HOSTS) {
            if (passportHost.equals(host)) {
                return rebase(base, uri);
            }
        }
        return url;
    }

    /**
     * A request parameter in UTF-8 form encoding; null becomes "".
     */
    public static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String rebase(String base, Uri uri) {
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        String query = uri.getEncodedQuery();
        return trimSlash(base) + path + (query == null ? "" : "?" + query);
    }

    private static String trimSlash(String base) {
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
}
