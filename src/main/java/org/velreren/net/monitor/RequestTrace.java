/*
 * Data holder that MonitorImpl fills through package-private fields and readers query through the
 * getters. The indexed accessors return neutral values (null, 0, false or "") for out-of-range
 * indexes instead of throwing. All times are in milliseconds.
 */
package org.velreren.net.monitor;

import java.util.ArrayList;
import java.util.List;

/**
 * The record of a monitored request: its attempts and the times of its phases (ms).
 */
public class RequestTrace {
    /**
     * One entry per recordStats call, in order. The list position equals the attempt's retry
     * count.
     */
    final List<AttemptStats> attempts = new ArrayList<>();
    /**
     * errors and results grow with recordError, markError and markSuccess rather than per attempt,
     * so their indexes need not line up with attempts.
     */
    final List<String> errors = new ArrayList<>();
    final List<Boolean> results = new ArrayList<>();
    /**
     * Offset from MonitorImpl's base time. systemStartTime holds the wall-clock value.
     */
    long startTime;
    long systemStartTime;
    long queueStartTime;
    long queueTime;
    long interceptorTime;
    long totalTime;
    long parseTime;
    long deliverTime;
    String host = "";
    String path = "";
    int sequence;
    int maxThreads;
    int phase;
    int errorCode;
    boolean cacheHit;
    boolean lastSuccess;
    String sessionId = "";

    public int size() {
        return attempts.size();
    }

    public AttemptStats getAttempt(int index) {
        // Out of range gives null.
        return index >= 0 && index < attempts.size() ? attempts.get(index) : null;
    }

    public int getFallbackCount(int index) {
        AttemptStats stats = getAttempt(index);
        return stats == null ? 0 : stats.getFallbackCount();
    }

    public int getLastRequest(int index) {
        // Index -1 counts as the last attempt. For example, with 3 attempts, index 2 or -1 gives 1
        // and index 0 gives 0.
        return index == attempts.size() - 1 || index < 0 ? 1 : 0;
    }

    public boolean isSuccess(int index) {
        // An out-of-range index gives false.
        return index >= 0 && index < results.size() && results.get(index);
    }

    public boolean isLastSuccess() {
        return lastSuccess;
    }

    /**
     * A negative index returns the newest message. For example, errors ["a", "b"] with index -1
     * gives "b".
     */
    public String getErrorMessage(int index) {
        if (index < 0) {
            return errors.isEmpty() ? "" : errors.get(errors.size() - 1);
        }
        return index < errors.size() ? errors.get(index) : "";
    }

    public long getStartTime() { return startTime; }
    public long getSystemStartTime() { return systemStartTime; }
    public long getQueueStartTime() { return queueStartTime; }
    public long getQueueTime() { return queueTime; }
    public long getInterceptorTime() { return interceptorTime; }
    public long getTotalTime() { return totalTime; }
    public long getParseTime() { return parseTime; }
    public long getDeliverTime() { return deliverTime; }
    public String getHost() { return host; }
    public String getPath() { return path; }
    public int getCancelFlag() { return 0; }
    /** 1 for a request run with execute(), 0 for one from the queue. */
    public int getSyncFlag() { return phase; }
    public int getSequence() { return sequence; }
    public int getMaxThreads() { return maxThreads; }
    public int getCurrentThreads() { return 0; }
    public int getActiveThreads() { return 0; }
    public int getErrorCode() { return errorCode; }
    public String getSessionId() { return sessionId; }
    public boolean isCacheHit() { return cacheHit; }
    /**
     * Slow only above 3000 ms, so exactly 3000 gives 0.
     */
    public int getSlowLevel() { return totalTime > 3000 ? 1 : 0; }
    public int getOverallLevel() { return getSlowLevel(); }
    public int getNetStatus() { return 0; }
    public int getNetStatus2() { return 0; }
}
