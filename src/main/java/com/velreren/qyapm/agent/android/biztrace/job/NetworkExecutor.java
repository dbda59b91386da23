/*
 * ExecutorService that forwards every call to a ThreadPoolExecutor built by create, and instances
 * come only from create. The pool has one core thread, a maximum taken from computePoolSize and a
 * queue bounded at 1024 tasks. Its threads run at background priority with names built from the
 * given prefix and a counter. The rejection handler only logs, so a task offered while the queue
 * and threads are full is dropped without an exception.
 */
package com.velreren.qyapm.agent.android.biztrace.job;

import android.os.Process;

import com.velreren.qyapm.agent.android.debug.DebugLog;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NetworkExecutor implements ExecutorService {

    private final ExecutorService delegate;
    /**
     * Computed once and shared by every executor; two threads racing in computePoolSize compute
     * the same value, so the race only repeats work.
     */
    private static volatile int poolSize = 0;

    private NetworkExecutor(ExecutorService delegate){
        this.delegate = delegate;
    }

    private static int computePoolSize(){
        if(poolSize == 0){
            poolSize = Math.min(1, Runtime.getRuntime().availableProcessors());
        }
        return poolSize;
    }

    public static NetworkExecutor create(final String name){
        // Tasks fill the queue before any thread above the core one is created, and a keep-alive
        // of 0 ms lets such extra threads end as soon as they go idle.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1, // 核心线程数
                computePoolSize(),
                0L, // 在工作在中等待下一个worker到来的时间
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(1024), // 工作队列来保存等待运行的线程。
                new NamedThreadFactory(name),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        DebugLog.trace("Rejected runnable type : " + name);
                    }
                }
        );
        return new NetworkExecutor(executor);
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return delegate.invokeAll(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return delegate.invokeAny(tasks);
    }

    @Override
    public boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return delegate.shutdownNow();
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return delegate.submit(task);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.invokeAny(tasks, timeout, unit);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return delegate.submit(task, result);
    }

    @Override
    public Future<?> submit(Runnable task) {
        return delegate.submit(task);
    }

    /**
     * Makes the pool's threads. Each is named from the prefix and a running count and lowers its
     * own priority when it starts.
     */
    private final static class NamedThreadFactory implements ThreadFactory{

        private String prefix;
        /**
         * Appended to the name and then incremented, so names run "qyapm-net-" + prefix + 0, then
         * 1, and so on.
         */
        private int threadCount;

        public NamedThreadFactory(String prefix){
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            DebugLog.verbose("Create qyapm-network-thread- + " + prefix+threadCount);
            // Example: prefix "biz" gives "qyapm-net-biz0" for the first thread.
            Thread result = new Thread(r, "qyapm-net-" + prefix + threadCount) {
                @Override
                public void run() {
                    // Set inside run so the priority applies to the new pool thread itself before
                    // the worker loop starts.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    super.run();
                }
            };

            threadCount ++ ;
            return result;
        }
    }
}
