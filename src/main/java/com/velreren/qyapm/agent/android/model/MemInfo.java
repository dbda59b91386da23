/*
 * ProductInfo holding a name, a URL and three memory figures, all set once by the constructor and
 * changed by no setter. Values are stored as given, with no relation enforced between total, used
 * and free.
 */
package com.velreren.qyapm.agent.android.model;

public class MemInfo extends ProductInfo {
    private String name = null;
    private String url = null;
    private long totalMem = 0;
    private long usedMem = 0;
    private long freeMem = 0;

    public MemInfo(String name, String url, long totalMem, long usedMem, long freeMem) {
        super();
        this.name = name;
        this.url = url;
        this.totalMem = totalMem;
        this.usedMem = usedMem;
        this.freeMem = freeMem;
    }

    public long getUsedMem() {
        return usedMem;
    }

    public long getTotalMem() {
        return totalMem;
    }

    public String getUrl() {
        return url;
    }

    public long getFreeMem() {
        return freeMem;
    }

    public String getName() {
        return name;
    }
}
