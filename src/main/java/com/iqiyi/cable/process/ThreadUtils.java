/*
 * Offers one main-thread Handler for posting work from any thread, and a delayed-task scheduler
 * fetched from CableManager on first use. DefaultScheduler is a scheduler that runs every delayed
 * task on one worker thread.
 */
package com.iqiyi.cable.process;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.cable.CableManager;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {

    private static volatile CableManager.CableScheduler scheduler;

    /**
     * Bound to the main looper when the class loads. A post is queued even from the main thread,
     * so the task runs later and not inline.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {

    }

    /**
     * Same double-checked pattern as the logger: the scheduler is fetched from CableManager once
     * and then reused.
     */
    private static CableManager.CableScheduler getScheduler() {
        if (scheduler == null) {
            synchronized (ThreadUtils.class) {
                if (scheduler == null) {
                    scheduler = CableManager.getInstance().getScheduler();
                }
            }
        }
        return scheduler;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void runOnMainThread(Runnable run) {
        mainHandler.post(run);
    }

    /**
     * With DefaultScheduler, delay is in milliseconds and the thread name is ignored.
     */
    public static void scheduleDelayed(Runnable run, String thread, long delay) {
        getScheduler().schedule(run, thread, delay);
    }

    public static class DefaultScheduler implements CableManager.CableScheduler {

        private final AtomicInteger threadCounter = new AtomicInteger(1);

        /**
         * One core thread, so tasks run one at a time in order of due time. Thread names are
         * numbered from 1. Rejected tasks, as after shutdown, are only logged and dropped.
         */
        private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(
                1,
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "ThreadUtils.Default#" + threadCounter.getAndIncrement());
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(final Runnable r, final ThreadPoolExecutor e) {
                        CableLog.error("ThreadPool", "rejectedExecution");
                    }
                });

        @Override
        public void schedule(Runnable run, String thread, long delay) {
            executor.schedule(run, delay, TimeUnit.MILLISECONDS);
        }
    }
}
