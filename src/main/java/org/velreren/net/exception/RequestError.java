/*
 * Checked exception for a failed request. It carries the server's response when one arrived and
 * null otherwise, plus an elapsed time set by whoever raises it. The constructors pair an optional
 * message or cause with an optional response.
 */
package org.velreren.net.exception;

import org.velreren.net.response.NetworkResponse;

/**
 * A failed request, with the response when the server answered.
 */
public class RequestError extends Exception {
    /**
     * Assigned once by each constructor and null when the request failed before any answer.
     * getResponse and getNetworkResponse both return it.
     */
    public final NetworkResponse networkResponse;
    /**
     * Stays 0 unless setElapsedTime is called.
     */
    private long elapsedTime;

    public RequestError() {
        networkResponse = null;
    }

    public RequestError(String message) {
        super(message);
        networkResponse = null;
    }

    public RequestError(String message, Throwable cause) {
        super(message, cause);
        networkResponse = null;
    }

    public RequestError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    /**
     * With no message, getMessage returns null.
     */
    public RequestError(NetworkResponse response) {
        networkResponse = response;
    }

    public RequestError(NetworkResponse response, String message) {
        super(message);
        networkResponse = response;
    }

    public RequestError(NetworkResponse response, Throwable cause) {
        super(cause);
        networkResponse = response;
    }

    public NetworkResponse getResponse() {
        return networkResponse;
    }

    public NetworkResponse getNetworkResponse() {
        return networkResponse;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }
}
