/*
 * Pairs a name with a timestamp on top of the shared ProductInfo fields; both are set only by the
 * constructor.
 */
package com.velreren.qyapm.agent.android.model;

public class CountRecord extends ProductInfo {
    private String name = null;
    private long timestamp = 0;

    public CountRecord(String name, long timestamp){
        this.name = name;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }


}
