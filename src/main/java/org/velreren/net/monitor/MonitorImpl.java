/*
 * Fills one RequestTrace for a monitored request. Times are stored either as offsets from baseTime
 * or as durations in milliseconds. The expected order is setBaseTime before markStart and
 * markEnqueued, then recordStats per attempt with recordError or markError on failures, then
 * markDeliveryStart and finally markDeliveryEnd. markDeliveryEnd closes the total time and hands
 * the trace to the app's Monitor. The fields are not synchronized, so the calls must not overlap.
 */
package org.velreren.net.monitor;

import android.net.Uri;

import org.velreren.net.Request2;
import org.velreren.net.exception.RequestError;
import org.velreren.net.stat.metrics.RequestMetrics;

/**
 * Records a monitored request into its trace and hands the trace to the app's Monitor when the
 * result has been delivered.
 */
public class MonitorImpl implements RequestMonitor {
    private final Request2<?> request;
    private final Monitor monitor;
    /**
     * Created once. getTrace returns this same object, which keeps changing until delivery ends.
     */
    private final RequestTrace trace = new RequestTrace();
    private long baseTime;
    private long enqueueTime;
    private long deliveryStart;
    /**
     * Set by setStep and copied into every later AttemptStats until it is changed.
     */
    private int step;
    /**
     * Incremented in recordError and never reset, so later attempts see the totals of earlier
     * ones.
     */
    private int connectTimeouts;
    private int readTimeouts;

    public MonitorImpl(Request2<?> request, Monitor monitor) {
        this.request = request;
        this.monitor = monitor;
        // A request with no URI keeps the trace's empty host and path.
        Uri uri = request.getUri();
        if (uri != null) {
            trace.host = uri.getHost() == null ? "" : uri.getHost();
            trace.path = uri.getPath() == null ? "" : uri.getPath();
        }
    }

    @Override
    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    @Override
    public void markStart() {
        trace.systemStartTime = System.currentTimeMillis();
        // Offset from baseTime. If setBaseTime was never called, this is the wall-clock time
        // itself.
        trace.startTime = trace.systemStartTime - baseTime;
    }

    @Override
    public void setPhase(int phase) {
        trace.phase = phase;
    }

    @Override
    public void markEnqueued() {
        enqueueTime = System.currentTimeMillis();
        trace.queueStartTime = enqueueTime - baseTime;
        trace.sequence = request.getSequence();
    }

    @Override
    public void setMaxPoolSize(int size) {
        trace.maxThreads = size;
    }

    @Override
    public void setWaitingForDuplicate(boolean waiting) {
    }

    @Override
    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public void recordStats(RequestMetrics stats) {
        // Queue time is measured only at the first attempt and only if markEnqueued ran. For
        // example, enqueued at 1000 and stats recorded at 1250 gives 250.
        if (trace.attempts.isEmpty() && enqueueTime > 0) {
            trace.queueTime = System.currentTimeMillis() - enqueueTime;
        }
        // The list size before adding becomes the attempt's index, so indexes run 0, 1, 2 in call
        // order.
        trace.attempts.add(new AttemptStats(stats, trace.attempts.size(), step, connectTimeouts, readTimeouts));
    }

    @Override
    public void recordError(RequestError error) {
        // A null error is stored as "", while an error whose message is null is stored as the text
        // "null".
        trace.errors.add(String.valueOf(error == null ? "" : error.getMessage()));
        trace.results.add(false);
        Throwable cause = error == null ? null : error.getCause();
        // A socket timeout whose message contains "connect" counts as a connect timeout and any
        // other socket timeout as a read timeout. Other causes are not counted.
        if (cause instanceof java.net.SocketTimeoutException) {
            if (String.valueOf(cause.getMessage()).contains("connect")) {
                connectTimeouts++;
            } else {
                readTimeouts++;
            }
        }
    }

    @Override
    public void setErrorCode(int errorCode) {
        trace.errorCode = errorCode;
    }

    @Override
    public void markEnd() {
        // Measured from the wall-clock start, not from baseTime.
        trace.totalTime = System.currentTimeMillis() - trace.systemStartTime;
    }

    @Override
    public void markDeliveryStart() {
        deliveryStart = System.currentTimeMillis();
        // Cache status is captured here, when delivery begins.
        trace.cacheHit = request.isFromCache();
    }

    @Override
    public void markSuccess() {
        trace.lastSuccess = true;
        // Appends to results, which also receives false from each recordError, so results holds
        // outcomes in call order.
        trace.results.add(true);
    }

    @Override
    public void markError(RequestError error) {
        trace.lastSuccess = false;
        // Goes through recordError, so calling markError and recordError for the same failure adds
        // two entries.
        recordError(error);
    }

    @Override
    public void markDeliveryEnd() {
        // markEnd runs again here, so totalTime includes delivery. The Monitor is called only
        // after that.
        trace.deliverTime = System.currentTimeMillis() - deliveryStart;
        markEnd();
        if (monitor != null) {
            monitor.onRequestFinished(request, trace);
        }
    }

    @Override
    public RequestTrace getTrace() {
        return trace;
    }
}
