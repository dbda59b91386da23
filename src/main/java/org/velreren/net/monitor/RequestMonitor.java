package org.velreren.net.monitor;

import org.velreren.net.exception.RequestError;
import org.velreren.net.stat.metrics.RequestMetrics;

/**
 * Follows one request through queue, network and delivery.
 */
public interface RequestMonitor {
    void setBaseTime(long baseTime);

    void markStart();

    void setPhase(int phase);

    void markEnqueued();

    void setMaxPoolSize(int size);

    void setWaitingForDuplicate(boolean waiting);

    void setStep(int step);

    void recordStats(RequestMetrics stats);

    void recordError(RequestError error);

    void setErrorCode(int errorCode);

    void markEnd();

    void markDeliveryStart();

    void markSuccess();

    void markError(RequestError error);

    void markDeliveryEnd();

    /** Null when the request is not monitored. */
    RequestTrace getTrace();
}
