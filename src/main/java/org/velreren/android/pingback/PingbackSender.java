/*
 * Sends one pingback synchronously on the calling thread and reports whether the caller is done
 * with it. It first lets the pingback apply its params, parses its URL with OkHttp, and builds one
 * of three request shapes. It then executes the call on a single shared client. True also covers
 * the case where the URL cannot be parsed; false means an IOException or a non-2xx status.
 */
package org.velreren.android.pingback;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.velreren.android.pingback.internal.log.FeatureFlags;

/**
 * Sends one pingback to the collector: its parameters go in the query string (GET) or as a
 * form (POST); a pingback with data posts the data as its body.
 */
public class PingbackSender {
    /**
     * One client serves every send, so connections and threads are shared across all pingbacks.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * @return true when the collector took it (2xx)
     */
    public boolean send(Pingback pingback) {
        pingback.applyParams();
        HttpUrl base = HttpUrl.parse(pingback.getUrl());
        // An unparsable URL returns true, so RefreshablePingbackConfig recycles the pingback
        // instead of retrying a request that can never be built.
        if (base == null) {
            FeatureFlags.logWarn("PingbackSender", "bad url: ", pingback.getUrl());
            return true;
        }
        Map<String, String> params = pingback.getParams();
        Request.Builder request = new Request.Builder();
        if (pingback.getData() != null) {
            request.url(base).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    pingback.getData()));
            HttpUrl.Builder url = base.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.setQueryParameter(entry.getKey(), entry.getValue());
            }
            // This second url() replaces the first, so the params still travel in the query string
            // beside the JSON body. setQueryParameter replaces an existing value of the same key
            // that the base URL already carried.
            request.url(url.build());
        } else if (pingback.isPost()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            request.url(base).post(form.build());
        } else {
            HttpUrl.Builder url = base.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.setQueryParameter(entry.getKey(), entry.getValue());
            }
            request.url(url.build()).get();
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            FeatureFlags.logDebug("PingbackSender", "sent ", pingback, " -> ", response.code());
            return response.isSuccessful();
        } catch (IOException e) {
            FeatureFlags.logWarn("PingbackSender", "failed ", pingback, ": ", e);
            return false;
        }
    }
}
