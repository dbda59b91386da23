/*
 * A single thread that drains the network queue and hands each request to the shared
 * ThreadPoolManager executor as a NetworkRequestTask. This thread only feeds the pool and never
 * waits for a task, so requests run concurrently on pool threads. quit sets the flag and then
 * interrupts take so that the loop ends.
 */
package org.velreren.net.dispatch;

import java.util.concurrent.BlockingQueue;

import org.velreren.net.Request2;
import org.velreren.net.cache.HttpStack;
import org.velreren.net.thread.ThreadPoolManager;

/**
 * Serves the network queue with the shared thread pool instead of one thread per worker.
 */
public class PooledDispatcher extends Thread {
    private final BlockingQueue<Request2<?>> queue;
    private final NetworkExecutor performer;
    private final HttpStack cache;
    private final ResponseDelivery delivery;
    private volatile boolean quit = false;

    public PooledDispatcher(BlockingQueue<Request2<?>> queue, NetworkExecutor performer, HttpStack cache,
                            ResponseDelivery delivery) {
        super("PooledDispatcher");
        this.queue = queue;
        this.performer = performer;
        this.cache = cache;
        this.delivery = delivery;
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            try {
                Request2<?> request = queue.take();
                // Only InterruptedException is caught around this call, so any exception thrown by
                // execute leaves run and ends this thread.
                ThreadPoolManager.getInstance().getExecutor()
                        .execute(new NetworkRequestTask(request, performer, delivery));
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
            }
        }
    }
}
