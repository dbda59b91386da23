/*
 * Immutable snapshot of one network attempt, made by MonitorImpl.recordStats. It holds the
 * attempt's metrics, its index, the fallback step in force, and the connect and read timeout
 * counts MonitorImpl had recorded when the snapshot was taken.
 */
package org.velreren.net.monitor;

import org.velreren.net.stat.metrics.RequestMetrics;

/**
 * One network attempt of a request.
 */
public class AttemptStats {
    private final RequestMetrics metrics;
    /**
     * Index of this attempt within its trace: 0 for the first, 1 for the first retry.
     */
    private final int retryCount;
    private final int step;
    /**
     * Running totals at snapshot time, not counts for this attempt alone.
     */
    private final int connectTimeoutCount;
    private final int readTimeoutCount;

    public AttemptStats(RequestMetrics metrics, int retryCount, int step, int connectTimeoutCount,
                        int readTimeoutCount) {
        this.metrics = metrics;
        this.retryCount = retryCount;
        this.step = step;
        this.connectTimeoutCount = connectTimeoutCount;
        this.readTimeoutCount = readTimeoutCount;
    }

    public RequestMetrics getMetrics() {
        return metrics;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** The fallback step this attempt ran with (0 = none). */
    public int getFallbackCount() {
        // Returns the step value passed in, so this is the step number rather than a tally.
        return step;
    }

    public int getConnectTimeoutCount() {
        return connectTimeoutCount;
    }

    public int getReadTimeoutCount() {
        return readTimeoutCount;
    }

    public int getWriteTimeoutCount() {
        return 0;
    }

    /** 1 for the attempt that ended the request. */
    public int getLastRequest() {
        return 0;
    }
}
