/*
 * Provides one lazily built, process-wide ThreadPoolExecutor, and configure can resize it before
 * or after it exists. configure clamps and stores the sizes, and getExecutor builds the pool from
 * whatever values are stored at its first call. Both core and maximum pool sizes are set to
 * maxSize, and coreSize only decides whether idle threads may time out.
 */
package org.velreren.net.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The library's shared background pool (DNS prefetch, pooled dispatch), sized by
 * HttpManager.init.
 */
public class ThreadPoolManager implements ExecutorProvider {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    /**
     * Marked volatile so that a pool published by one thread inside the lock is fully visible to
     * the unlocked check in other threads.
     */
    private volatile ThreadPoolExecutor executor;
    private int coreSize = 2;
    private int maxSize = 8;
    private int keepAliveSeconds = 30;
    private boolean allowCoreTimeout = true;

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param coreSize          threads kept
     * @param keepAliveSeconds  idle time before a thread ends
     * @param poolSize          threads the request workers use (the pool is at least this big)
     * @param maxSize           most threads
     * @param allowCoreTimeout  whether kept threads also end when idle
     */
    public synchronized void configure(int coreSize, int keepAliveSeconds, int poolSize, int maxSize,
                                       boolean allowCoreTimeout) {
        this.coreSize = Math.max(1, coreSize);
        this.keepAliveSeconds = Math.max(1, keepAliveSeconds);
        // The maximum is never below coreSize or poolSize: configure(2, 30, 4, 8, false) gives 8,
        // configure(2, 30, 12, 8, false) gives 12, and a coreSize of 0 becomes 1.
        this.maxSize = Math.max(Math.max(this.coreSize, poolSize), maxSize);
        this.allowCoreTimeout = allowCoreTimeout;
        if (executor != null) {
            // ThreadPoolExecutor rejects a core size above the maximum, so the core is lowered
            // first when shrinking and the maximum is raised first when growing.
            if (this.maxSize < executor.getMaximumPoolSize()) {
                executor.setCorePoolSize(this.maxSize);
                executor.setMaximumPoolSize(this.maxSize);
            } else {
                executor.setMaximumPoolSize(this.maxSize);
                executor.setCorePoolSize(this.maxSize);
            }
            // Idle threads end after keepAliveSeconds when asked to, or whenever coreSize is below
            // maxSize, so a pool sized for peaks can shrink again.
            executor.allowCoreThreadTimeOut(this.allowCoreTimeout || this.coreSize < this.maxSize);
        }
    }

    @Override
    public Executor getExecutor() {
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    final AtomicInteger index = new AtomicInteger();
                    // With an unbounded LinkedBlockingQueue the executor never adds threads beyond
                    // its core size, which is why core and maximum are both maxSize.
                    ThreadPoolExecutor pool = new ThreadPoolExecutor(maxSize, maxSize, keepAliveSeconds,
                            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            // Threads are named NetworkLib#1, NetworkLib#2 and so on, counted per
                            // pool.
                            return new Thread(r, "NetworkLib#" + index.incrementAndGet());
                        }
                    });
                    pool.allowCoreThreadTimeOut(allowCoreTimeout || coreSize < maxSize);
                    executor = pool;
                }
            }
        }
        return executor;
    }
}
