/*
 * A worker thread that runs each request from the network queue to completion on itself, one at a
 * time. A core worker blocks on take. A non-core worker polls for up to 30 seconds, and when the
 * poll comes back empty it asks the RequestQueue to release it. If the queue agrees, the thread
 * ends; otherwise it polls again. core is volatile, so a setCore call from another thread takes
 * effect on the worker's next pass.
 */
package org.velreren.net.dispatch;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.velreren.net.Logger;
import org.velreren.net.Request2;
import org.velreren.net.cache.HttpStack;

/**
 * A worker thread that takes requests off the network queue and runs them. A non-core worker
 * that finds the queue empty for a while asks the queue to release it.
 */
public class NetworkDispatcher extends Thread {
    private static final long IDLE_SECONDS = 30;

    private final RequestQueue requestQueue;
    private final BlockingQueue<Request2<?>> queue;
    private final NetworkExecutor performer;
    private final HttpStack cache;
    private final ResponseDelivery delivery;
    private volatile boolean quit = false;
    private volatile boolean core = false;

    public NetworkDispatcher(RequestQueue requestQueue, BlockingQueue<Request2<?>> queue,
                             NetworkExecutor performer, HttpStack cache, ResponseDelivery delivery, int index) {
        super("NetworkDispatcher-" + index);
        this.requestQueue = requestQueue;
        this.queue = queue;
        this.performer = performer;
        this.cache = cache;
        this.delivery = delivery;
    }

    public void setCore(boolean core) {
        this.core = core;
    }

    public boolean isCore() {
        return core;
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        // Background priority keeps network work from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (!quit) {
            Request2<?> request;
            try {
                // core is read on each pass. A worker made core while it is polling still waits
                // out that poll of up to 30 seconds before it switches to take.
                request = core ? queue.take() : queue.poll(IDLE_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
                continue;
            }
            if (request == null) {
                // The RequestQueue decides whether this worker may stop. When it refuses, the
                // worker keeps polling.
                if (requestQueue.tryReleaseDispatcher(this)) {
                    Logger.log("%s released", getName());
                    return;
                }
                continue;
            }
            // The task runs on this thread, so this worker takes nothing new until the request is
            // done.
            new NetworkRequestTask(request, performer, delivery).run();
        }
    }
}
