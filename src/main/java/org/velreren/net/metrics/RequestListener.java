package org.velreren.net.metrics;

import org.velreren.net.Request2;

/**
 * Told when each attempt of a request starts, retries included.
 */
public interface RequestListener {
    void onRequestStart(Request2<?> request);
}
