/*
 * Bounds how long a DNS resolution can block: each lookup runs the wrapped resolver as a task on
 * an executor and waits at most timeoutMillis for it. The executor comes from HttpManager's
 * provider when it offers one; otherwise a private pool is built. Interruption, resolver failure
 * and timeout are each reported as an UnknownHostException subtype carrying the original cause.
 * Block-listed hosts bypass the pool entirely.
 */
package org.velreren.net.dns;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.net.HttpManager;
import org.velreren.net.Logger;
import org.velreren.net.dns.resolver.DnsRecord;
import org.velreren.net.dns.resolver.RecordResolver;
import org.velreren.net.exception.DnsExecutionException;
import org.velreren.net.exception.DnsInterruptedException;
import org.velreren.net.exception.DnsTimeoutException;
import org.velreren.net.thread.ExecutorProvider;

/**
 * 使用线程池管理超时机制，避免解析时长时间等待
 */
public class TimeoutDnsResolver implements RecordResolver {

    private RecordResolver fallbackResolver;
    /**
     * Default is 6000 ms, replaced only by a positive constructor timeout.
     */
    private long timeoutMillis = 6000L;
    private Executor executor;
    /**
     * Used only by the private pool. A SynchronousQueue holds no tasks, so each task goes straight
     * to a thread.
     */
    private BlockingQueue<Runnable> workQueue = new SynchronousQueue<>();

    public TimeoutDnsResolver(
            int coreSize,
            int maxSize,
            long timeout,
            RecordResolver resolver) {
        fallbackResolver = resolver;
        if (fallbackResolver == null) {
            fallbackResolver = new SystemDnsResolver();
        }
        ExecutorProvider providers = HttpManager.getInstance().getExecutorProvider();
        if (providers != null) {
            executor = providers.getExecutor();
        }
        if (executor == null) {
            createExecutor(coreSize, maxSize);
        }
        if (timeout > 0) {
            timeoutMillis = timeout;
        }
    }

    private void createExecutor(int coreSize, int maxSize) {
        // Once maxSize threads are busy, CallerRunsPolicy runs the task on the calling thread
        // inside execute, so that lookup is not bounded by the timeout. Idle threads above
        // coreSize end after 30 seconds.
        executor = new ThreadPoolExecutor(
                coreSize,
                maxSize,
                30L,
                TimeUnit.SECONDS,
                workQueue,
                new ThreadFactory() {
                    AtomicInteger threadIndex = new AtomicInteger(0);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "TimeoutDns#" + threadIndex.incrementAndGet());
                    }
                },
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

    @Override
    public DnsRecord resolve(final String host) throws UnknownHostException {
        if (TextUtils.isEmpty(host)) {
            throw new UnknownHostException("Empty hostname");
        }
        // Block-listed hosts resolve directly on the caller's thread with no timeout.
        if (HttpManager.getInstance().getBlockList().contains(host)) {
            return fallbackResolver.resolve(host);
        }
        try {
            final FutureTask<DnsRecord> requestTask =
                    new FutureTask<>(new Callable<DnsRecord>() {
                        @Override
                        public DnsRecord call() throws Exception {
                            Logger.log("TimeoutDns: thread = %s", Thread.currentThread().getName());
                            return fallbackResolver.resolve(host);
                        }
                    });
            executor.execute(requestTask);
            // On timeout the task is not cancelled and keeps running on its thread.
            return requestTask.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            UnknownHostException rethrow = new DnsInterruptedException("DNS failed for " + host);
            rethrow.initCause(e);
            throw rethrow;
        } catch (ExecutionException e) {
            // A resolver exception, including the resolver's own UnknownHostException, arrives
            // wrapped in ExecutionException and is reported through the cause chain.
            UnknownHostException rethrow = new DnsExecutionException("DNS failed for " + host);
            rethrow.initCause(e);
            throw rethrow;
        } catch (TimeoutException e) {
            // With the default timeout the message reads: DNS timeout for the host after 6000 ms.
            UnknownHostException rethrow = new DnsTimeoutException(
                    "DNS timeout for " + host + " after " + timeoutMillis + " ms.");
            rethrow.initCause(e);
            throw rethrow;
        }
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        DnsRecord record = resolve(host);
        return record.getAddresses();
    }
}
