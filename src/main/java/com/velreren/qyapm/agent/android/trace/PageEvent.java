package com.velreren.qyapm.agent.android.trace;

/**
 * A page (or startup stage) and how long it took to show, in ms.
 */
public class PageEvent {
    private final String name;
    private final long duration;

    public PageEvent(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }
}
