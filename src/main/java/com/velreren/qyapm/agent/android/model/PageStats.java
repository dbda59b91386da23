/*
 * Aggregates per-name durations for a page: record widens a start/last time window from each end
 * time and adds the duration to a per-name Entry.
 */
package com.velreren.qyapm.agent.android.model;

import java.util.HashMap;

public class PageStats extends AppInfo {
    private long startTime = 0;
    private long lastTime = 0;
    private HashMap<String, Entry> entries = new HashMap<String, Entry>();

    /**
     * Example: record(100,"a",5), record(90,"a",7) and record(120,"b",3) leave startTime 100 and
     * lastTime 120, with "a" at count 2, total 12 and "b" at count 1, total 3. startTime is the
     * first end time seen, not the smallest, and a first endTime of 0 leaves the window unset.
     */
    public void record(long endTime, String name, long duration) {
        if (0 == startTime) {
            startTime = endTime;
            lastTime = endTime;
        } else {
            if (endTime > lastTime) {
                lastTime = endTime;
            }
        }

        if (!entries.containsKey(name)) {
            entries.put(name, new Entry(duration));
        } else {
            Entry entry = entries.get(name);
            if (null != entry)
                entry.accumulate(duration);
        }
    }

    public class Entry {
        private long totalTime;
        private int count;

        public Entry(long totalTime) {
            count = 1;
            this.totalTime = totalTime;
        }

        public void accumulate(long duration) {
            ++count;
            this.totalTime += duration;
        }
    }
}
