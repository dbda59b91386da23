package org.velreren.net.callback;

import org.velreren.net.exception.RequestError;

/**
 * Receives the parsed result of an enqueued request, or its error.
 */
public interface ResponseListener<T> {
    void onSuccess(T result);

    void onError(RequestError error);
}
