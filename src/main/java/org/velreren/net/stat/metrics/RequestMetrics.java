/*
 * Holds the figures for one request across its attempts. CallStats writes the public fields
 * directly from OkHttp events, and the request executor sets the private ones through methods.
 * startTimer must run before markAttemptStart, because the latter measures from startTime.
 * toString gives a one-line summary of a subset of the fields.
 */
package org.velreren.net.stat.metrics;

import org.json.JSONArray;
import org.velreren.net.dispatch.RetryPolicy;

/**
 * Measurements of one request: what the executor sets per attempt and what the HTTP stack's
 * event listener records on the wire (times in ms).
 */
public class RequestMetrics {
    public String protocol = "";
    public String protocolVersion = "";
    public String host = "";
    public String path = "";
    public String query = "";
    public String method = "";
    public String serverIp = "";
    public String compression = "";
    public String connection = "";
    public String traceId = "";
    /**
     * Numeric fields stay 0 until an event or a setter writes them.
     */
    public int httpCode;
    public long requestLength;
    public long responseLength;
    public long totalTime;
    public long dnsTime;
    public long tcpConnectTime;
    public long sslTime;
    public long requestStart;
    public long requestDuration;
    public long respBodyTime;
    public long respHeadTime;
    public long latencyTime;
    public int dnsType;
    public int stream;
    public int errorCode;
    public JSONArray extraJson;

    private long startTime;
    private long requestTime;
    private long nanoStart;
    private int attempts;
    private int retryIndex;
    private String url;
    private String cacheKey;
    private String etag;
    private boolean shouldDeliver;
    private boolean sticky;
    private boolean deliverFlag;
    private int connectTimeout;
    private int readTimeout;
    private int netLevelValue;
    private int netLevelFinal;

    /**
     * Clears only the attempt count, retry index, error and HTTP codes and the extra JSON;
     * timings, URL and connection data keep their previous values.
     */
    public void reset() {
        attempts = 0;
        retryIndex = 0;
        errorCode = 0;
        httpCode = 0;
        extraJson = null;
    }

    public void startTimer() {
        startTime = System.currentTimeMillis();
    }

    public void beginAttempt() {
        attempts++;
    }

    public void markRetry(int sequence, int index, boolean fallback) {
        // Stored one-based, so index 0, the first retry, is recorded as 1.
        retryIndex = index + 1;
    }

    public void markAttemptStart(int sequence, int index) {
        // Counts milliseconds since startTimer. CallStats writes the same field as an offset from
        // its own call start, so whichever runs later leaves its value.
        requestStart = System.currentTimeMillis() - startTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRetryIndex(int index) {
        this.retryIndex = index;
    }

    public void setRetryPolicy(RetryPolicy policy, int index) {
        // A null policy leaves the earlier timeouts in place.
        if (policy != null) {
            connectTimeout = policy.getConnectTimeout();
            readTimeout = policy.getReadTimeout();
        }
    }

    public void setNetLevelValue(int index, int value) {
        netLevelValue = value;
    }

    public void setNetLevelFinal(int index, int value) {
        netLevelFinal = value;
    }

    public void setRequestTime(long time) {
        requestTime = time;
    }

    public void setNanoStart(long nano) {
        nanoStart = nano;
    }

    public void setCacheKey(String key) {
        cacheKey = key;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setShouldDeliver(boolean deliver) {
        shouldDeliver = deliver;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setDeliverFlag(boolean flag) {
        deliverFlag = flag;
    }

    public int getAttempts() {
        return attempts;
    }

    @Override
    public String toString() {
        // Timeouts print as connect/read and netLevel as value/final, for example
        // timeouts=5000/8000.
        return "RequestMetrics{url=" + url + ", attempts=" + attempts + ", retry=" + retryIndex
                + ", proto=" + protocol + ", code=" + httpCode + ", ip=" + serverIp
                + ", dns=" + dnsTime + "ms, connect=" + tcpConnectTime + "ms, ssl=" + sslTime
                + "ms, total=" + totalTime + "ms, timeouts=" + connectTimeout + "/" + readTimeout
                + ", netLevel=" + netLevelValue + "/" + netLevelFinal + ", error=" + errorCode + "}";
    }
}
