/*
 * Hands out one shared single-thread executor, created when the class loads, whose thread is named
 * BaseLibWorker. Tasks run one at a time, in the order they were submitted.
 */
package lib.base.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The base library's background thread.
 */
public final class ThreadPools {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> new Thread(r, "BaseLibWorker"));

    private ThreadPools() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
