package com.calrovel.android.vrapp.util;

import android.os.SystemClock;

/**
 * Runs a posted task at most once per interval: a task posted sooner after the last one that ran
 * is dropped.
 */
public class ThrottleTimer {
    private final long intervalMillis;
    private long lastRun = -1;

    public ThrottleTimer(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void post(Runnable task) {
        long now = SystemClock.uptimeMillis();
        synchronized (this) {
            if (lastRun >= 0 && now - lastRun < intervalMillis) {
                return;
            }
            lastRun = now;
        }
        task.run();
    }
}
