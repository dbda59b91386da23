package org.velreren.basecore.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database work off the main thread, one task at a time, in the order it was given.
 */
public class DbExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(DbTask task) {
        EXECUTOR.execute(task);
    }
}
