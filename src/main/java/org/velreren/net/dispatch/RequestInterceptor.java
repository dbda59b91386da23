package org.velreren.net.dispatch;

import org.velreren.net.Request2;
import org.velreren.net.Response2;
import org.velreren.net.exception.RequestError;

/**
 * Sees each finished request with its response or its error.
 */
public interface RequestInterceptor {
    void intercept(Request2<?> request, Response2<?> response, RequestError error);
}
