/*
 * Rebuilds a request inside a per-request network interceptor. The request's metrics collector
 * receives a RequestInfo and returns a URL. Any query parameters, POST body and extra headers
 * exposed by that RequestInfo are then applied to a copy of the request, and the time taken is
 * logged in debug builds.
 */
package org.velreren.net.okhttp;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.velreren.net.Logger;
import org.velreren.net.Request2;

class RequestRewriter {
    static Request generateNewRequest(Request request, Request2 originalRequest) {
        long startTime = 0L;
        if (Logger.debug) {
            startTime = System.currentTimeMillis();
        }
        RequestInfo requestInfo = new RequestInfo(request, originalRequest);
        String next = originalRequest.getMetricsCollector().rewriteUrl(requestInfo);
        Request.Builder okHttpRequestBuilder = request.newBuilder();
        Map<String, String> queryParams = requestInfo.getQueryParams();
        if (queryParams != null && queryParams.size() > 0) {
            HttpUrl.Builder httpUrlBuilder;
            // The comparison ignores case. When the collector returns the current URL, the
            // original HttpUrl is reused; otherwise the returned string is parsed.
            // setQueryParameter replaces any existing values with the same name.
            if (next.equalsIgnoreCase(requestInfo.getUrl())) {
                httpUrlBuilder = request.url().newBuilder();
            } else {
                httpUrlBuilder = HttpUrl.parse(next).newBuilder();
            }
            for (String name : queryParams.keySet()) {
                httpUrlBuilder.setQueryParameter(name, queryParams.get(name));
            }
            okHttpRequestBuilder.url(httpUrlBuilder.build());
        } else if (!next.equalsIgnoreCase(requestInfo.getUrl())) {
            okHttpRequestBuilder.url(next);
        }
        int postSize = -1;
        if (request.method().equals("POST")) {
            Map<String, String> postBody = requestInfo.getPostBody();
            if (postBody != null && postBody.size() > 0) {
                //加入默认参数
                Map<String, String> defaultPostParams = requestInfo.getDefaultPostParams();
                // Defaults fill only names missing from the body, so body values win: body {a=1}
                // with defaults {a=2, b=3} becomes {a=1, b=3}. postBody is changed in place.
                for (String name : defaultPostParams.keySet()) {
                    if (!postBody.containsKey(name)) {
                        postBody.put(name, defaultPostParams.get(name));
                    }
                }

                // The body is re-encoded with the original request's encoder and charset and sent
                // under its content type.
                byte[] bytes = originalRequest.encodeParams(postBody, originalRequest.getBodyCharset());
                postSize = bytes.length;
                okHttpRequestBuilder.post(RequestBody.create(
                        MediaType.parse(originalRequest.getContentType()), bytes));
            }
        }
        Map<String, String> extraHeaders = requestInfo.getExtraHeaders();
        if (extraHeaders != null && extraHeaders.size() > 0) {
            for (String name : extraHeaders.keySet()) {
                // header() replaces existing values with that name instead of adding a second one.
                okHttpRequestBuilder.header(name, extraHeaders.get(name));
            }
        }
        // postSize stays -1 unless the body was rebuilt, so Content-length is only set then, to
        // the encoded byte count.
        if (postSize >= 0) {
            okHttpRequestBuilder.header("Content-length", String.valueOf(postSize));
        }
        Request newRequest = okHttpRequestBuilder.build();
        if (Logger.debug) {
            Logger.print("generateNewRequest cost time: " + (System.currentTimeMillis() - startTime));
        }
        return newRequest;
    }
}
