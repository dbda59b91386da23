/*
 * One named thread runs every pingback task, so sends never overlap. schedule clamps a negative
 * delay to zero; for example, -50 ms runs as soon as the thread is free.
 */
package org.velreren.android.pingback.internal.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The single background thread that sends pingbacks, in the order they become due.
 */
public final class TaskExecutor {
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(
            r -> new Thread(r, "PingbackSender"));

    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void schedule(Runnable task, long delayMillis) {
        EXECUTOR.schedule(task, Math.max(0L, delayMillis), TimeUnit.MILLISECONDS);
    }
}
