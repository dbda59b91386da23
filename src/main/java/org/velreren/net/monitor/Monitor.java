package org.velreren.net.monitor;

import org.velreren.net.Request2;

/**
 * The app's receiver of finished request traces.
 */
public interface Monitor {
    void onRequestFinished(Request2<?> request, RequestTrace trace);
}
