package com.velreren.security.fingerprint.wrapper.executor;

/**
 * Runs the fingerprint tasks handed to ExecutorHolder.execute.
 */
public interface Executor2 {


    /**
     * Runs the given task.
     *
     * @param runnable the runnable task
     */
    public void execute(Runnable runnable);

}
