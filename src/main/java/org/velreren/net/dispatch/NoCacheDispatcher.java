/*
 * A single thread that takes requests from its own queue and runs each one to completion, one at a
 * time. quit sets the flag and then interrupts the blocking take so that the loop ends.
 */
package org.velreren.net.dispatch;

import java.util.concurrent.BlockingQueue;

import org.velreren.net.Request2;

/**
 * The thread that runs requests to the library's local hosts, apart from the network workers.
 */
public class NoCacheDispatcher extends Thread {
    private final BlockingQueue<Request2<?>> queue;
    private final NetworkExecutor performer;
    private final ResponseDelivery delivery;
    private volatile boolean quit = false;

    public NoCacheDispatcher(BlockingQueue<Request2<?>> queue, NetworkExecutor performer, ResponseDelivery delivery) {
        super("NoCacheDispatcher");
        this.queue = queue;
        this.performer = performer;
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
                // Only InterruptedException is caught. An interrupt without quit is ignored, and
                // the loop waits on the queue again.
                new NetworkRequestTask(queue.take(), performer, delivery).run();
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
            }
        }
    }
}
