/*
 * Describes an outgoing OkHttp request to a metrics collector, which RequestRewriter passes to
 * rewriteUrl. The URL string, parsed Uri and method are captured at construction, and default POST
 * parameters are built lazily from the original Request2 on first use.
 */
package org.velreren.net.okhttp;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.velreren.net.Request2;

public class RequestInfo {

    private String urlString;
    private Uri uri;
    private String method;
    private Map<String, String> queryParams;
    private Map<String, String> postBody;
    private Map<String, String> extraHeaders;
    private Map<String, String> defaultPostParams;
    private Map<String, String> replacedParams;
    private Map<String, String> originalParams;
    private Request2 originalRequest;
    private Request request;

    RequestInfo(Request request, Request2 originalRequest) {
        init(request, originalRequest);
    }


    /**
     * Returns an empty map unless the request is a POST with extra headers. Entries are copied
     * into a new HashMap, so later edits do not change the request's own map.
     */
    private Map<String, String> buildDefaultPostParams(Request2 request) {
        Map<String, String> defaultParams = new HashMap<>();
        if (request.getMethod().equals(Request2.Method.POST) && request.getExtraHeaders() != null) {
            defaultParams.putAll(request.getExtraHeaders());
        }
        return defaultParams;
    }


    /**
     * Resetting the cached maps to null makes getDefaultPostParams rebuild them from the new
     * original request.
     */
    private void init(Request request, Request2 requestInfo) {
        this.request = request;
        this.originalRequest = requestInfo;
        urlString = request.url().toString();
        uri = Uri.parse(urlString);
        method = request.method();
        originalParams = null;
        replacedParams = null;
        defaultPostParams = null;
    }

    public Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }

    public Map<String, String> getPostBody() {
        return postBody;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    /**
     * Built once and then cached; callers get an unmodifiable view and cannot add entries to the
     * cache.
     */
    public Map<String, String> getDefaultPostParams() {
        if (defaultPostParams == null) {
            defaultPostParams = buildDefaultPostParams(originalRequest);
        }
        return Collections.unmodifiableMap(defaultPostParams);
    }

    public String getUrl() {
        return urlString;
    }


}
