/*
 * Collects what the HTTP stack learned about one attempt. The status is fixed at construction,
 * while the body (as a stream or a string), the headers and other metadata are public fields the
 * stack fills afterwards. The OkHttp protocol and request that produced the answer sit behind
 * accessors.
 */
package org.velreren.net.response;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Protocol;
import okhttp3.Request;

/**
 * The HTTP stack's answer before the body is read.
 */
public class RawResponse {
    public final int statusCode;
    public InputStream inputStream;
    public String bodyString;
    /**
     * Stays -1 until the stack sets a length.
     */
    public long contentLength = -1;
    public String contentType;
    public String encoding;
    public String reasonPhrase;
    public String url;
    public Map<String, String> headers;
    public Map<String, List<String>> allHeaders;
    private Protocol protocol;
    private Request request;

    public RawResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
