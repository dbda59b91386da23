/*
 * Describes one passport HTTP call, built through chained setters on an instance from create. It
 * holds the URL, method code, parameter, header and extra maps, retries, timeout, cache and sync
 * flags, API key and secret, a response parser and a callback. Getters let whoever runs the call
 * read these back, and getParser never returns null. The deprecated send attaches the callback and
 * passes the request inside a ModuleMessage to the passport module.
 */
package com.iqiyi.passportsdk.host.request;

import java.util.Map;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.ModuleManager;

import com.iqiyi.passportsdk.account.ModuleMessage;

public class HttpRequest<T> {
    private String url;
    private int method;
    private Map<String, String> params;
    private Map<String, String> headers;
    private Map<String, Object> extras;
    private int retries;
    private int timeout;
    private boolean noCache;
    private boolean sync;
    private ResponseParser parser;
    private ResponseCallback callback;
    private String apiKey;
    private String apiSecret;
    private Class<T> responseType;

    /**
     * Private, so instances come only from create.
     */
    private HttpRequest() {
        this.sync = false;
    }

    public static <T> HttpRequest<T> create(Class<T> responseType) {
        HttpRequest<T> request = new HttpRequest<>();
        request.responseType = responseType;
        return request;
    }

    public HttpRequest<T> setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public HttpRequest<T> setUrl(String url) {
        this.url = url;
        return this;
    }


    /**
     * Sets only the key; any secret set earlier stays.
     */
    @Deprecated
    public HttpRequest<T> setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public HttpRequest<T> setApiKey(String key, String secret) {
        this.apiKey = key;
        this.apiSecret = secret;
        return this;
    }

    /**
     * Like setNoCache, this is one-way: no setter turns the flag back off.
     */
    public HttpRequest<T> setSync() {
        this.sync = true;
        return this;
    }

    public HttpRequest<T> setCallback(ResponseCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public HttpRequest<T> setNoCache() {
        this.noCache = true;
        return this;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * When no parser is set, this installs and keeps one that returns the JSON object unchanged,
     * so later calls return that same instance; setParser(null) makes the next call install a new
     * one.
     */
    public ResponseParser getParser() {
        if (parser == null) {
            parser = json -> json;
        }
        return parser;
    }

    public int getRetries() {
        return retries;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stores the caller's map itself, so later changes to it show in this request; setParams and
     * setExtras do the same.
     */
    public HttpRequest<T> setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public boolean isSync() {
        return sync;
    }

    public boolean isNoCache() {
        return noCache;
    }

    public HttpRequest<T> setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }
    /**
     * ApiProxyFactory passes its ApiType value here, where 0 means query-string parameters.
     */
    public HttpRequest<T> setMethod(int method) {
        this.method = method;
        return this;
    }
    public HttpRequest<T> setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }
    public HttpRequest<T> setParser(ResponseParser parser) {
        this.parser = parser;
        return this;
    }

    public HttpRequest<T> setExtras(Map<String, Object> extras) {
        this.extras = extras;
        return this;
    }

    @Override
    public String toString() {
        // Prints only the URL, headers and params.
        return "HttpRequest{u='" + url + '\'' + ", h=" + headers + ", p=" + params + '}';
    }


    /**
     * Replaces any callback set earlier, then the request itself travels to the passport module on
     * the message.
     */
    @Deprecated
    public void send(ResponseCallback<T> responseCallback) {
        this.callback = responseCallback;
        ModuleMessage message = ModuleMessage.obtain(312);
        message.request = this;
        ModuleManager.getInstance().getPassportModule().sendDataToModule(message);
    }
}
