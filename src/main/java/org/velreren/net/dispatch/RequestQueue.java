package org.velreren.net.dispatch;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.velreren.net.Logger;
import org.velreren.net.Request2;
import org.velreren.net.cache.HttpStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request dispatch queue with a thread pool of dispatchers.
 *
 * Call {@link #addRequest(org.velreren.net.Request2)} to enqueue a request to be serviced.
 */
@SuppressWarnings("rawtypes")
public class RequestQueue {

    /** Used for generating monotonically-increasing sequence numbers for requests. */
    private AtomicInteger sequenceGenerator = new AtomicInteger();

    /**
     * Staging area for requests that already have a duplicate request in flight.
     *
     * - containsKey cache key in the map indicates there is a request in flight with the given cache key.
     * - for the given key, the value is a queue which contains waiting requests.
     */
    private final Map<String, Queue<Request2<?>>> waitingRequests =
            new HashMap<>();

    /**
     * The set of all requests currently being processed by this RequestQueue. A Request2 will be
     * in this set if it is waiting in any queue or currently being processed by any dispatcher.
     */
    private final Set<Request2<?>> currentRequests = new HashSet<>();

    /** The cache triage queue. */
    private final PriorityBlockingQueue<Request2<?>> cacheQueue =
            new PriorityBlockingQueue<>();

    /** The queue of requests that are actually going out to the network. */
    private final PriorityBlockingQueue<Request2<?>> networkQueue =
            new PriorityBlockingQueue<>();

    /** The queue of requests that does not need cache. */
    private final PriorityBlockingQueue<Request2<?>> noCacheQueue =
            new PriorityBlockingQueue<>();
    /** The network interface for processing requests. */
    private final HttpStack networkStack;
    private final NetworkExecutor httpPerformer;

    private CacheDispatcher cacheDispatcher;
    private NoCacheDispatcher noCacheDispatcher;
    private List<NetworkDispatcher> networkDispatchers;
    private PooledDispatcher pooledDispatcher;

    /** Response delivery mechanism. */
    private final ResponseDelivery delivery;
    private final int maxPoolSize;
    private final int corePoolSize;

    private AtomicInteger threadCount = new AtomicInteger(0);
    private int threadMultiplier = 1;

    private boolean usePooledDispatcher = false;

    /**
     * Creates the worker pool. Processing will not begin until {@link #start()} is called.
     *
     * @param httpStack HTTP stack to be used
     */
    public RequestQueue(HttpStack httpStack, NetworkExecutor performer, int maxPoolSize, int corePoolSize,
                        boolean usePooledDispatcher) {
        this.pooledDispatcher = null;
        this.networkStack = httpStack;
        this.httpPerformer = performer;
        networkDispatchers = Collections.synchronizedList(new ArrayList<NetworkDispatcher>());
        // The delivery posts to the main looper by default. ResponseDelivery.dispatch picks other
        // threads per request.
        delivery = new ResponseDelivery(new Handler(Looper.getMainLooper()));
        this.maxPoolSize = maxPoolSize;
        this.corePoolSize = corePoolSize;
        // The pooled dispatcher is used only on API 21+. Below that, the flag is dropped and
        // per-thread dispatchers are used.
        this.usePooledDispatcher = usePooledDispatcher && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private boolean shouldStartDispatcher() {
        int tmpThreadCount = threadCount.intValue();
        int requNumCount = networkQueue == null ? 0
                : networkQueue.size();

        // The size is read before this request is put on networkQueue. Example with core 2, max 5:
        // threads 1 and 3 queued starts a thread (1 < 2). Threads 4 and 3 queued does not (4 >= 2
        // and 4 >= 3).
        boolean shouldStart = (tmpThreadCount < corePoolSize && requNumCount > 0) || (tmpThreadCount < maxPoolSize && tmpThreadCount < requNumCount);

        if (Logger.DEBUG) {
            if (shouldStart) {
                Logger.log("RequestQueue-> add new thread. curThreadNum:%s,requNum:%s", tmpThreadCount, requNumCount);
            } else {
                Logger.log("RequestQueue-> don't add new thread. curThreadNum:%s,requNum:%s", tmpThreadCount, requNumCount);
            }
        }

        return shouldStart;
    }

    private void startNetworkDispatcher() {
        // Create one network dispatcher and its thread.
        NetworkDispatcher networkDispatcher = new NetworkDispatcher(this, networkQueue,
                httpPerformer, networkStack, delivery, incrementThreadCount());
        networkDispatchers.add(networkDispatcher);
        // threadCount was already incremented in the constructor call, so the first corePoolSize
        // dispatchers become core. tryReleaseDispatcher never releases a core dispatcher.
        if (threadCount.intValue() <= corePoolSize) {
            networkDispatcher.setCore(true);
        }
        networkDispatcher.start();

        if (Logger.DEBUG) {
            Logger.log("RequestQueue->current Thread num:%s", threadCount.intValue());
        }
    }

    private void removeNetworkDispatcher(NetworkDispatcher ondisptch) {
        if (ondisptch != null && networkDispatchers != null && networkDispatchers.remove(ondisptch)) {
            if (Logger.DEBUG) {
                Logger.log("RequestQueue->removeNetworkDispatcher success!");
            }

            decrementThreadCount();
        }
    }

    /**
     * Adds a Request2 to the dispatch queue.
     * @param request The request to service
     * @return The passed-in request
     */
    public <T> Request2<T> addRequest(Request2<T> request) {
        // Tag the request as belonging to this queue and add it to the set of current requests.

        request.setQueue(this);
        // This lock serializes the start decision among addRequest callers. tryReleaseDispatcher
        // locks the queue instance instead, not this set.
        synchronized (currentRequests) {

            // In pooled mode the PooledDispatcher serves networkQueue, so no per-thread
            // dispatchers are added.
            if (!usePooledDispatcher && shouldStartDispatcher()) {
                startNetworkDispatcher();
            }

            currentRequests.add(request);
        }

        // Process requests in the order they are added.
        request.setSequence(nextSequence());
        request.log("add-to-queue");
        request.getMonitor().markEnqueued();
        request.getMonitor().setMaxPoolSize(maxPoolSize);

        if (Logger.DEBUG) {
            Logger.log("request add and cache mode:%s", request.getCacheMode().name());
            request.log("request cache mode:" + request.getCacheMode().name());
            Logger.log("request seq = %d, url = %s", request.getSequence(), request.getUrlString());
        }

        // Requests flagged by isLocalHost() go to the no-cache queue.
        if (request.isLocalHost()) {
            noCacheQueue.add(request);
            return request;
        }

        // If the request does not read the cache, go straight to the network.
        if (!request.shouldReadCache()) {
            // Requests that do not read the cache never get a waitingRequests entry, so duplicates
            // of them are not merged.
            networkQueue.add(request);
            return request;
        }

        // Insert request into stage if there's already a request with the same cache key in flight.
        synchronized (waitingRequests) {
            String cacheKey = request.getCacheKeyPrefix();
            // A key present with a null value means one request is in flight and nothing is
            // waiting, so containsKey is used, not get().
            if (waitingRequests.containsKey(cacheKey)) {
                // There is already a request in flight. Queue up.

                request.getMonitor().setWaitingForDuplicate(true);

                // With ABORT, the duplicate goes onto no queue at all, so it is never dispatched.
                if (request.getCancelPolicy() == Request2.CancelPolicy.ABORT) {

                    if (Logger.DEBUG) {
                        Logger.trace("Request for cacheKey=%s is in flight, and repeat type is abort so just abort.", cacheKey);
                    }

                    return request;
                }

                Queue<Request2<?>> stagedRequests = waitingRequests.get(cacheKey);
                // The first waiter replaces the null placeholder with a real queue.
                if (stagedRequests == null) {
                    stagedRequests = new LinkedList<>();
                }
                stagedRequests.add(request);
                waitingRequests.put(cacheKey, stagedRequests);
                if (Logger.DEBUG) {
                    Logger.trace("Request seq = %d for cacheKey=%s is in flight, putting on hold.", request.getSequence(), cacheKey);
                }
            } else {
                // Insert 'null' queue for this cacheKey, indicating there is now a request in
                // flight.
                waitingRequests.put(cacheKey, null);
                // Only the first request for a cache key reaches cacheQueue. Later ones wait until
                // finishRequest releases them.
                cacheQueue.add(request);
            }
            return request;
        }
    }

    public synchronized boolean tryReleaseDispatcher(NetworkDispatcher ondisptch) {
        int requNum = 0;
        if (networkQueue != null) {
            requNum = networkQueue.size();
        }
        int curThreadNum = threadCount.intValue();

        if (Logger.DEBUG) {
            Logger.log("RequestQueue->requCount:%s,curThreadCount:%s,dispatch is core:%s", "" + requNum, "" + curThreadNum, "" + ondisptch.isCore());
        }

        // threadMultiplier is 1, so a non-core dispatcher is released once threads outnumber
        // queued requests. Example: 3 threads and 2 queued releases it; 3 threads and 3 queued
        // keeps it.
        if (!ondisptch.isCore() && curThreadNum * threadMultiplier > requNum) {
            removeNetworkDispatcher(ondisptch);
            return true;
        } else {
            return false;
        }
    }

    public int decrementThreadCount() {
        return threadCount.decrementAndGet();
    }

    public <T> void finishRequest(Request2<T> request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }

        // Only cache-reading requests registered a key in addRequest, so only they clear one here.
        if (request.shouldReadCache()) {
            synchronized (waitingRequests) {
                String cacheKey = request.getCacheKeyPrefix();
                // Removing the key clears the in-flight marker even when no request waited. The
                // next request with this key then becomes the new leader.
                Queue<Request2<?>> waitingRequests = this.waitingRequests.remove(cacheKey);
                if (waitingRequests != null) {
                    if (Logger.DEBUG) {
                        Logger.trace("Releasing %d waiting requests for cacheKey=%s.",
                                waitingRequests.size(), cacheKey);
                    }
                    // Process all queued up requests.
                    cacheQueue.addAll(waitingRequests);
                }
            }
        }
    }

    public int nextSequence() {
        return sequenceGenerator.incrementAndGet();
    }

    public int incrementThreadCount() {
        return threadCount.incrementAndGet();
    }

    /**
     * Starts the dispatchers in this queue.
     */
    public void start() {
        // Stopping first keeps a second start() from leaving the earlier dispatchers running on
        // the same queues.
        stop(); // Make sure any currently running dispatchers are stopped.
        // Create the cache dispatcher and start it.
        cacheDispatcher = new CacheDispatcher(cacheQueue, networkQueue, networkStack, delivery);
        cacheDispatcher.start();

        noCacheDispatcher = new NoCacheDispatcher(noCacheQueue, httpPerformer, delivery);
        noCacheDispatcher.start();

        if (usePooledDispatcher) {
            pooledDispatcher = new PooledDispatcher(networkQueue, httpPerformer, networkStack, delivery);
            pooledDispatcher.start();
        } else {
            // Only one network dispatcher starts here; addRequest adds more as networkQueue grows.
            startNetworkDispatcher();
        }
    }

    /**
     * Stops the cache and network dispatchers.
     */
    public void stop() {
        if (cacheDispatcher != null) {
            cacheDispatcher.quit();
        }
        if (noCacheDispatcher != null) {
            noCacheDispatcher.quit();
        }
        synchronized (networkDispatchers) {
            for (int i = 0; i < networkDispatchers.size(); i++) {
                if (networkDispatchers.get(i) != null) {
                    networkDispatchers.get(i).quit();
                }
            }
            networkDispatchers.clear();
        }
        if (pooledDispatcher != null) {
            pooledDispatcher.quit();
        }
    }

}
