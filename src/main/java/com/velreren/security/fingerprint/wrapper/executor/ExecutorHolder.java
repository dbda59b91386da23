/*
 * Static facade that forwards tasks to the current Executor2, starting with DefaultExecutor.
 * setExecutor ignores null and keeps the previous executor.
 */
package com.velreren.security.fingerprint.wrapper.executor;

public class ExecutorHolder {

    private static Executor2 executor;

    static {
        executor = new DefaultExecutor();
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void setExecutor(Executor2 executor2) {
        if (executor2 != null) {
            executor = executor2;
        }
    }
}
