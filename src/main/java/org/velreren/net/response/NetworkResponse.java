/*
 * Holds one finished network answer in final fields, apart from cacheHit and netStats, which
 * callers may set later. The private constructor is the single place that stores fields: it swaps
 * a null headers map for an empty one and stamps timestamp with the wall-clock time of
 * construction. Each public constructor fills exactly one body form, bytes, text or an open
 * stream, and passes null for the other two.
 */
package org.velreren.net.response;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What the network gave back for a request: the status and headers, and the body as bytes
 * (data), as text (stream, for string results) or as an open stream (body, for stream results).
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final String stream;
    public final InputStream body;
    public final Map<String, String> headers;
    public final Map<String, List<String>> allHeaders;
    public final boolean notModified;
    public final long networkTime;
    public final long timestamp;
    public final long contentLength;
    public final String contentType;
    public final String encoding;
    public final String reasonPhrase;
    public boolean cacheHit = false;
    public Object netStats = null;

    private NetworkResponse(int statusCode, byte[] data, String stream, InputStream body,
                            Map<String, String> headers, boolean notModified, long networkTime,
                            long contentLength, String contentType, String encoding,
                            Map<String, List<String>> allHeaders, String reasonPhrase) {
        this.statusCode = statusCode;
        this.data = data;
        this.stream = stream;
        this.body = body;
        // Replacing null means headers can be iterated without a null check;
        // ResponseUtils.extractHeaders relies on this.
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.notModified = notModified;
        this.networkTime = networkTime;
        // Records when this object was created, not when the server answered; networkTime is
        // passed in separately.
        this.timestamp = System.currentTimeMillis();
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.encoding = encoding;
        this.allHeaders = allHeaders;
        this.reasonPhrase = reasonPhrase;
    }

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified,
                           long networkTime, String contentType, String encoding,
                           Map<String, List<String>> allHeaders, String reasonPhrase) {
        // The length comes from the bytes themselves, 0 for null data; a 512-byte array gives
        // contentLength 512.
        this(statusCode, data, null, null, headers, notModified, networkTime,
                data == null ? 0 : data.length, contentType, encoding, allHeaders, reasonPhrase);
    }

    public NetworkResponse(int statusCode, String stream, Map<String, String> headers, boolean notModified,
                           long networkTime, long contentLength, String contentType, String encoding,
                           Map<String, List<String>> allHeaders, String reasonPhrase) {
        this(statusCode, null, stream, null, headers, notModified, networkTime, contentLength,
                contentType, encoding, allHeaders, reasonPhrase);
    }

    public NetworkResponse(int statusCode, InputStream body, Map<String, String> headers, boolean notModified,
                           long networkTime, long contentLength, Map<String, List<String>> allHeaders,
                           String reasonPhrase) {
        // Stream results carry no content type or encoding here, so both stay null.
        this(statusCode, null, null, body, headers, notModified, networkTime, contentLength,
                null, null, allHeaders, reasonPhrase);
    }

    public NetworkResponse(byte[] data) {
        // Shortcut for a local result: status 200, no headers (so an empty map), not a 304, and
        // zero network time.
        this(200, data, null, false, 0, null, null, null, null);
    }

    /**
     * 2xx and 304 (a cache validation) count as success.
     */
    public boolean isSuccess() {
        // For example, 204 and 304 give true, while 301 and 404 give false.
        return (statusCode >= 200 && statusCode <= 299) || statusCode == 304;
    }
}
