/*
 * Base for a task whose run() is limited to a time window. With a positive timeout, runIfDue runs
 * it only until that many milliseconds of elapsed realtime have passed since construction; without
 * a timeout it always runs.
 */
package com.iqiyi.passportsdk.login;

import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Simple task that runs only on certain triggers within given interval.
 */

public abstract class ThrottledTask<UI> {

    private long intervalMillis;
    private long startTimeMillis;
    private WeakReference<UI> uiRef;

    public ThrottledTask() {
        this(null);
    }

    public abstract void run();

    public ThrottledTask(UI ui) {
        this(ui, 0);
    }

    public ThrottledTask(UI ui, long timeout) {
        if (ui != null) {
            uiRef = new WeakReference<>(ui);
        }
        if (timeout > 0) {
            intervalMillis = timeout;
            startTimeMillis = SystemClock.elapsedRealtime();
        }
    }

    public void onCancel() {
    }

    public void runIfDue() {
        if (intervalMillis > 0) {
            // Example: a timeout of 5000 set when the clock reads 10000 still runs at 14999 but
            // not at 15000.
            if ((SystemClock.elapsedRealtime() - startTimeMillis) < intervalMillis) {
                run();
            }
        } else {
            run();
        }
    }
}
