package org.velreren.net.dispatch;

import org.velreren.net.Request2;

/**
 * Changes a request (URL, headers) before it is sent; runs once per request.
 */
public interface Interceptor {
    void intercept(Request2<?> request);
}
