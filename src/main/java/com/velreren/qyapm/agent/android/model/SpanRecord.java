/*
 * Span with a name, a string value and start and end times on top of ProductInfo. The constructor
 * accepts any pair of times, including an end before the start.
 */
package com.velreren.qyapm.agent.android.model;

public class SpanRecord extends ProductInfo {
    private String name = null;
    private String value = null;
    private long startTime = 0;
    private long endTime = 0;

    public SpanRecord(String name, String value, long startTime, long endTime){
        this.name = name;
        this.value = value;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public long getEndTime() {
        return endTime;
    }

}
