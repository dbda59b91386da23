package org.velreren.net.stat;

import org.velreren.net.okhttp.RequestInfo;

/**
 * Lets a request rewrite its URL just before it goes on the wire.
 */
public interface MetricsCollector {
    String rewriteUrl(RequestInfo info);
}
