package com.velreren.net.http;

/**
 * Result of an enqueued request: the decoded body, or the error (an HTTP error carries the
 * response body as its message).
 */
public interface ResponseCallback<T> {
    void onResponse(T result);

    void onError(Exception e);
}
