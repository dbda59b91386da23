/*
 * Trace record built from an id, timestamp, tag, kind and a values map. The constructor reads the
 * process name, error info, log, durations and memory figures from fixed keys, adds the device
 * memory class and sets the patch id through ProductInfo. ReportHelper builds these records for
 * QosDeliver.
 */
package com.velreren.qyapm.agent.android.model;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.util.DeviceUtils;

import java.util.Map;

public class BizTraceRecord extends ProductInfo {
    private String traceId;
    private long timestamp;
    private String sessionTag;
    private int kind;
    private String processName;
    private String terrorInfo;
    private String alog;
    private long duration;
    private long totalTime;

    private long heapSize;
    private int memClass;
    private long maxMemory;

    public BizTraceRecord(String tid, long timestamp, String tag, int kind, Map<String, Object> values){
        this.traceId = tid;
        this.timestamp = timestamp;
        this.sessionTag = tag;
        this.kind = kind;

        // Absent String keys become null, but dtm, ttm, hSize and maxMem are unboxed: a missing
        // one throws NullPointerException and a non-Long one such as an Integer throws
        // ClassCastException.
        this.processName = (String)values.get("pName");
        this.terrorInfo = (String)values.get("terror");
        this.alog = (String)values.get("alog");
        this.duration = (long)values.get("dtm");
        this.totalTime = (long)values.get("ttm");
        this.heapSize = (long)values.get("hSize");
        this.maxMemory = (long)values.get("maxMem");
        // Read for every record from the context held by QyApm rather than taken from the map.
        this.memClass = DeviceUtils.getMemoryClass(QyApm.getContext());

        // Stored through the inherited setter, not in a field of this class.
        setPatchId((String)values.get("patchId"));
    }

    public String getAlog() {
        return alog;
    }

    public long getDuration() {
        return duration;
    }

    public long getHeapSize() {
        return heapSize;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

    public String getProcessName() {
        return processName;
    }

    /**
     * Returns kind, the int passed to the constructor.
     */
    public int getType() {
        return kind;
    }

    public String getTerrorInfo() {
        return terrorInfo;
    }

    public String getTraceId() {
        return traceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTag() {
        return sessionTag;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public int getMemClass(){
        return memClass;
    }
}
