/*
 * Carries a request's outcome, built only through the success and failure factories. Every field
 * is final except intermediate. isSuccess looks only at error, so a success whose result is null
 * still counts as a success. A failure carries no result and no headers, and its timing and cache
 * fields are zero or false.
 */
package org.velreren.net;

import java.util.List;
import java.util.Map;

import org.velreren.net.exception.RequestError;

/**
 * The outcome handed to a request's listener: the parsed result, or the error.
 */
public class Response2<T> {
    public final T result;
    public final RequestError error;
    public final int statusCode;
    public final Map<String, List<String>> headers;
    public final boolean notModified;
    public final long timestamp;
    public final long networkTime;
    public final boolean cached;
    public final Object netStats;
    /** True for a cached result that a network answer will follow. */
    public boolean intermediate = false;

    /**
     * The constructor is private, so each instance is either a success with a null error or a
     * failure with a null result.
     */
    private Response2(T result, RequestError error, Map<String, List<String>> headers, int statusCode,
                      boolean notModified, long timestamp, long networkTime, boolean cached, Object netStats) {
        this.result = result;
        this.error = error;
        this.headers = headers;
        this.statusCode = statusCode;
        this.notModified = notModified;
        this.timestamp = timestamp;
        this.networkTime = networkTime;
        this.cached = cached;
        this.netStats = netStats;
    }

    public static <T> Response2<T> success(T result, Map<String, List<String>> headers, int statusCode,
                                           boolean notModified, long timestamp, long networkTime,
                                           boolean cached, Object netStats) {
        return new Response2<>(result, null, headers, statusCode, notModified, timestamp, networkTime,
                cached, netStats);
    }

    /**
     * A failure always has notModified and cached set to false and both times set to 0. Only the
     * status code and netStats carry over.
     */
    public static <T> Response2<T> failure(RequestError error, int statusCode, Object netStats) {
        return new Response2<>(null, error, null, statusCode, false, 0, 0, false, netStats);
    }

    /**
     * This is the same as failure with no network stats.
     */
    public static <T> Response2<T> fromError(RequestError error, int statusCode) {
        return failure(error, statusCode, null);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
