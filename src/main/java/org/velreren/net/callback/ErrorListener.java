package org.velreren.net.callback;

import org.velreren.net.Request2;
import org.velreren.net.exception.RequestError;

/**
 * Told about every failed request, before its own listener.
 */
public interface ErrorListener {
    void onError(Request2<?> request, RequestError error);
}
