/*
 * RequestMonitor for requests that are not monitored: every hook does nothing and getTrace returns
 * null. Callers can invoke the hooks unconditionally but must null-check the trace before reading
 * it.
 */
package org.velreren.net.monitor;

import org.velreren.net.exception.RequestError;
import org.velreren.net.stat.metrics.RequestMetrics;

/**
 * The monitor of a request that is not monitored: it records nothing.
 */
public class NoopMonitor implements RequestMonitor {
    @Override public void setBaseTime(long baseTime) { }
    @Override public void markStart() { }
    @Override public void setPhase(int phase) { }
    @Override public void markEnqueued() { }
    @Override public void setMaxPoolSize(int size) { }
    @Override public void setWaitingForDuplicate(boolean waiting) { }
    @Override public void setStep(int step) { }
    @Override public void recordStats(RequestMetrics stats) { }
    @Override public void recordError(RequestError error) { }
    @Override public void setErrorCode(int errorCode) { }
    @Override public void markEnd() { }
    @Override public void markDeliveryStart() { }
    @Override public void markSuccess() { }
    @Override public void markError(RequestError error) { }
    @Override public void markDeliveryEnd() { }

    @Override
    public RequestTrace getTrace() {
        // Null tells callers this request has no trace, as RequestMonitor documents.
        return null;
    }
}
