/*
 * Keeps one HandlerThread per group name, created on the first post and never stopped. Jobs in a
 * group run one after another, while different groups run in parallel.
 */
package org.velreren.basecore.job;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs background jobs, in order, on one worker thread per job group.
 */
public class JobExecutor {

    private static final java.util.Map<String, Handler> HANDLERS = new java.util.HashMap<>();

    /**
     * Synchronized so that two first posts to the same group cannot start two threads.
     */
    private static synchronized Handler handler(String group) {
        Handler handler = HANDLERS.get(group);
        if (handler == null) {
            HandlerThread thread = new HandlerThread("job-" + group);
            thread.start();
            handler = new Handler(thread.getLooper());
            HANDLERS.put(group, handler);
        }
        return handler;
    }

    public static void post(Runnable job, String group) {
        handler(group).post(job);
    }

    public static void postDelayed(Runnable job, long delayMillis, String group) {
        handler(group).postDelayed(job, delayMillis);
    }
}
