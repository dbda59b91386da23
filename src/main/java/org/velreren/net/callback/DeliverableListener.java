package org.velreren.net.callback;

import org.velreren.net.Response2;

/**
 * A listener that takes the whole response (result, status and headers) on success.
 */
public interface DeliverableListener<T> extends ResponseListener<T> {
    void deliver(Response2<T> response);
}
