package com.velreren.qyapm.agent.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the APM reports: form-encoded POSTs to the collector. The collector's base URL is the
 * one setting "qyapm.collector.base" (system property, e.g. http://127.0.0.1:8081), which
 * replaces the scheme and host of the URLs the deliverers name.
 */
public class NetworkClient {

    public interface ResponseCallback {
        void onResponse(int code);
    }

    private static final NetworkClient INSTANCE = new NetworkClient();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    static String resolve(String url) {
        String base = System.getProperty("qyapm.collector.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }

    /** POSTs in the background; the answer is not looked at. */
    public void post(String url, String body, Map<String, String> headers) {
        postWithCallback(url, body, headers, null);
    }

    /** POSTs in the background and reports the HTTP status (-1 when no answer came). */
    public void postWithCallback(final String url, final String body, final Map<String, String> headers, final ResponseCallback callback) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                int code = request(url, "POST", body, headers);
                if (callback != null) {
                    callback.onResponse(code);
                }
            }
        });
    }

    /** Sends at once on this thread; returns the HTTP status, -1 when no answer came. */
    public int request(String url, String method, String body, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (body != null && !"GET".equals(method)) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.close();
            }
            return code;
        } catch (IOException e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
