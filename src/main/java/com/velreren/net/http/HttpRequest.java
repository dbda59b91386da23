/*
 * Holds one HTTP request configured through Builder and runs it with OkHttp. The constructor fixes
 * timeouts, retry-on-connection-failure and the optional resolver into a dedicated client. Each
 * attempt, toRequest rebuilds the OkHttp request from the builder's current URL, method and
 * parameters. execute sends it and decodes the body. enqueue repeats execute on a new thread until
 * it succeeds, meets an HTTP error, or runs out of retries, and then calls the callback exactly
 * once.
 */
package com.velreren.net.http;

import com.velreren.net.dns.HostResolver;
import com.velreren.net.resolve.BaseDecoder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP request built by {@link Builder}: form parameters, method, timeouts, retries and an
 * optional DNS policy; {@link #enqueue} runs it in the background and hands the decoded body to
 * the callback.
 */
public class HttpRequest<T> {

    public enum HttpMethod {
        GET, POST
    }

    /**
     * Kept by reference: later changes to the URL, method, parameters or decoder on this builder
     * show up in later attempts, while timeouts and DNS are already fixed in the client.
     */
    private final Builder<T> builder;
    private final OkHttpClient client;

    private HttpRequest(Builder<T> builder) {
        this.builder = builder;
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(builder.retryCount > 0);
        final HostResolver resolver = builder.dnsPolicy;
        if (resolver != null) {
            b.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    List<InetAddress> list = resolver.resolve(hostname);
                    // A null or empty answer from the resolver falls back to the system DNS, so a
                    // resolver can handle only some hosts.
                    return list == null || list.isEmpty() ? Dns.SYSTEM.lookup(hostname) : list;
                }
            });
        }
        this.client = b.build();
    }

    private Request toRequest() {
        Request.Builder rb = new Request.Builder().header("User-Agent", "fingerprint-client");
        if (builder.method == HttpMethod.POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : builder.params.entrySet()) {
                // A null value is sent as an empty field, because the form builder does not accept
                // null.
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            return rb.url(builder.url).post(form.build()).build();
        }
        // A malformed URL throws IllegalArgumentException here; enqueue treats it like an I/O
        // failure and tries again.
        HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder();
        for (Map.Entry<String, String> e : builder.params.entrySet()) {
            // With a null value, OkHttp adds the name alone, with no '='.
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        return rb.url(url.build()).get().build();
    }

    /**
     * Sends the request on a background thread, trying again up to the retry count on an I/O
     * failure. A 2xx body goes through the decoder to onResponse; any other status reaches onError
     * with the body as the message.
     */
    public void enqueue(final ResponseCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                // This makes retryCount + 1 attempts in total: with retryCount 2, execute runs up
                // to three times.
                for (int i = 0; i <= builder.retryCount; i++) {
                    T result;
                    try {
                        result = execute();
                    } catch (HttpError e) {
                        error = e;
                        break;
                    } catch (Exception e) {
                        error = e;
                        // The last failure is kept, so onError gets the error from the final
                        // attempt.
                        continue;
                    }
                    if (callback != null) {
                        // The callback runs on this background thread, not on the caller's thread.
                        callback.onResponse(result);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, "VerifyCallback").start();
    }

    private T execute() throws Exception {
        Call call = client.newCall(toRequest());
        // This is a blocking call; the thread created in enqueue exists so that the caller is not
        // blocked.
        Response response = call.execute();
        try {
            ResponseBody body = response.body();
            // The whole body is read as text before the status is checked, so error bodies can be
            // reported.
            String text = body == null ? "" : body.string();
            if (!response.isSuccessful()) {
                throw new HttpError(text.isEmpty() ? "HTTP " + response.code() : text);
            }
            // With no decoder, a successful response gives null to onResponse.
            return builder.decoder == null ? null : builder.decoder.decodeText(text, "UTF-8");
        } finally {
            // Closing here frees the connection on success and on a thrown HttpError alike.
            response.close();
        }
    }

    /**
     * Marks a non-2xx answer so that enqueue can tell it apart from transport failures and skip
     * the retry.
     */
    private static class HttpError extends IOException {
        HttpError(String message) {
            super(message);
        }
    }

    public static class Builder<T> {
        private String url;
        private BaseDecoder<T> decoder;
        private HttpMethod method = HttpMethod.GET;
        private boolean secure;
        private int retryCount;
        private Class<T> responseType;
        /**
         * Timeouts are in milliseconds; they are copied into the client when build runs.
         */
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        private HostResolver dnsPolicy;
        /**
         * Insertion order is kept, so parameters go out in the order added; adding a key again
         * replaces its value in place.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder<T> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> setDecoder(BaseDecoder<T> decoder) {
            this.decoder = decoder;
            return this;
        }

        public Builder<T> setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder<T> setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public Builder<T> setRetryCount(int retryCount) {
            // A negative count is clamped to 0, which still allows one attempt.
            this.retryCount = Math.max(0, retryCount);
            return this;
        }

        public Builder<T> setResponseType(Class<T> responseType) {
            this.responseType = responseType;
            return this;
        }

        public Builder<T> setConnectTimeout(int ms) {
            this.connectTimeout = ms;
            return this;
        }

        public Builder<T> setReadTimeout(int ms) {
            this.readTimeout = ms;
            return this;
        }

        /** Back to the default timeouts (10 s each) and no retry. */
        public Builder<T> useDefaults() {
            // This resets the timeouts and the retry count only; URL, parameters, decoder and DNS
            // policy stay as they are.
            this.connectTimeout = 10000;
            this.readTimeout = 10000;
            this.retryCount = 0;
            return this;
        }

        public Builder<T> addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder<T> setDnsPolicy(HostResolver resolver) {
            this.dnsPolicy = resolver;
            return this;
        }

        public HttpRequest<T> build() {
            // Each build makes a new OkHttp client with its own connection pool; requests built
            // from the same builder do not share it.
            return new HttpRequest<>(this);
        }
    }
}
