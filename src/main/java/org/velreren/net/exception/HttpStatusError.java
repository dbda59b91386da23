package org.velreren.net.exception;

import org.velreren.net.response.NetworkResponse;

/**
 * A status code that its host is allowed to retry a given number of times.
 */
public class HttpStatusError extends RequestError {
    private final int retryLimit;

    public HttpStatusError(NetworkResponse response, int statusCode, int retryLimit) {
        super(response, "Server Error " + statusCode);
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return retryLimit;
    }
}
