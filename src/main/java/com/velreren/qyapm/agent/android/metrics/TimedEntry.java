/*
 * Holds a start and end time with an optional path and name; there are only getters, so the values
 * keep their defaults of 0 and null.
 */
package com.velreren.qyapm.agent.android.metrics;

public class TimedEntry {
    private long startTime;
    private long endTime;
    private String path = null;
    private String name = null;

    public long getStartTime() {
        return startTime;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getEndTime() {
        return endTime;
    }

}
