/*
 * Uses two independent mechanisms: a cached pool of daemon threads, all first named
 * "ThreadUtils-pool", and a single HandlerThread whose Handler is created on the first post call
 * and kept in a static field.
 */
package org.velreren.basecore.thread;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Background work of the app: execute runs a named task on a shared pool, post queues it on one
 * background thread, in order.
 */
public class ThreadUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadUtils-pool");
            // Daemon threads do not keep the JVM alive once the other threads end.
            t.setDaemon(true);
            return t;
        }
    });
    private static Handler worker;

    public static void execute(final Runnable runnable, final String name) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                // The name stays on the pooled thread after the task ends, until the next execute
                // that reuses the thread renames it.
                Thread.currentThread().setName(name);
                runnable.run();
            }
        });
    }

    public static void post(Runnable runnable, String name) {
        // Locking on the class keeps concurrent first calls from each creating a HandlerThread.
        synchronized (ThreadUtils.class) {
            if (worker == null) {
                HandlerThread thread = new HandlerThread("ThreadUtils-worker");
                thread.start();
                worker = new Handler(thread.getLooper());
            }
        }
        worker.post(runnable);
    }
}
