package com.velreren.qyapm.agent.android.queue;

import com.velreren.qyapm.agent.android.collector.EventRouter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The agent's one report queue: events are routed to their deliverer in order, on one
 * background thread.
 */
public class JobQueue {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static void enqueue(final Object event) {
        if (event == null) {
            return;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                EventRouter.route(event);
            }
        });
    }
}
