package org.velreren.basecore.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work off the caller's thread, on a shared pool whose threads carry the name of
 * the task that started them.
 */
public final class TaskRunner {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private TaskRunner() {
    }

    public static void post(Runnable task, String name) {
        EXECUTOR.execute(() -> {
            Thread.currentThread().setName(name);
            task.run();
        });
    }
}
