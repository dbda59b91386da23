/*
 * Read-only holder of per-request aggregates (total time, counts, and the path, method and host
 * they belong to). It has no setters or constructor that fills it, so a new instance reports zeros
 * and nulls.
 */
package com.velreren.qyapm.agent.android.metrics;

public class NetworkStats {
    private long totalTime;
    private long count;
    private long errorCount;
    private long successCount;

    private String pathName;
    private String method;
    private String host;

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * Multiplies by 1000 before dividing and truncates to int; example: totalTime 3 and count 2
     * give 1500. A count of 0 returns 0 instead of dividing.
     */
    public int getAverageTime() {
        return (int) (count > 0 ? (totalTime * 1000) / count : 0);
    }

    public long getCount() {
        return count;
    }

    public String getPath() {
        return pathName;
    }

    public String getMethod() {
        return method;
    }

    public long getSuccessCount() {
        return errorCount;
    }

    public long getErrorCount() {
        return successCount;
    }

    public double getErrorRate(){
        return totalTime > 0 ? (double)successCount / totalTime : 0.0d;
    }

    public String getHost(){
        return host;
    }

}
