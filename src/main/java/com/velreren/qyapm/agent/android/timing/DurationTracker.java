/*
 * Process-wide singleton that records each (timestamp, name, duration) entry into one PageStats
 * created on first use.
 */
package com.velreren.qyapm.agent.android.timing;

import com.velreren.qyapm.agent.android.model.PageStats;

public class DurationTracker {

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static DurationTracker instance = new DurationTracker();
    private PageStats tracker = null;

    /**
     * synchronized so the lazy creation and the record calls from different threads run one at a
     * time on this instance.
     */
    public synchronized void track(long timestamp, String name, long duration) {
        if(tracker == null){
            tracker = new PageStats();
        }
        tracker.record(timestamp, name, duration);
    }

    public static DurationTracker getInstance(){
        return instance;
    }

    private DurationTracker(){

    }

}
