/*
 * A single thread that initializes the cache, then loops taking requests from the cache queue. A
 * canceled request finishes there. A miss or an expired entry goes to the network queue, and a
 * fresh hit is parsed as a 200 response and posted to the delivery. Any exception while processing
 * sends the request on to the network queue rather than dropping it.
 */
package org.velreren.net.dispatch;

import java.util.concurrent.BlockingQueue;

import org.velreren.net.Logger;
import org.velreren.net.Request2;
import org.velreren.net.Response2;
import org.velreren.net.cache.HttpStack;
import org.velreren.net.response.NetworkResponse;

/**
 * Answers cache-reading requests from the cache. A miss or an expired entry goes to the network
 * (with the entry kept for validation); CACHE_AND_NET also delivers the cached result first.
 */
public class CacheDispatcher extends Thread {
    private final BlockingQueue<Request2<?>> cacheQueue;
    private final BlockingQueue<Request2<?>> networkQueue;
    private final HttpStack cache;
    private final ResponseDelivery delivery;
    private volatile boolean quit = false;

    public CacheDispatcher(BlockingQueue<Request2<?>> cacheQueue, BlockingQueue<Request2<?>> networkQueue,
                           HttpStack cache, ResponseDelivery delivery) {
        super("CacheDispatcher");
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
        this.cache = cache;
        this.delivery = delivery;
    }

    /**
     * The flag is set before the interrupt so that the interrupted take sees quit and returns. An
     * interrupt without quit only restarts the wait.
     */
    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        // The cache is initialized on this thread before the first take, so the UI thread never
        // waits for disk setup.
        cache.initialize();
        while (!quit) {
            Request2<?> request;
            try {
                request = cacheQueue.take();
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
                continue;
            }
            try {
                process(request);
            } catch (Exception e) {
                Logger.e(e, "cache dispatch failed for %s", request.getUrlString());
                networkQueue.add(request);
            }
        }
    }

    private void process(Request2<?> request) throws Exception {
        request.log("cache-queue-take");
        if (request.isCanceled()) {
            request.finish("cache-discard-canceled");
            return;
        }
        // The cache is looked up by the request's cache key prefix. On a miss, setCacheEntry gets
        // null, which replaces any entry set earlier.
        HttpStack.CacheEntry entry = cache.get(request.getCacheKeyPrefix());
        if (entry == null || entry.isExpired()) {
            request.log(entry == null ? "cache-miss" : "cache-hit-expired");
            request.setCacheEntry(entry);
            networkQueue.add(request);
            return;
        }
        request.log("cache-hit");
        request.setFromCache(true);
        Response2<?> response = request.parseNetworkResponse(
                new NetworkResponse(200, entry.data, entry.responseHeaders, false, 0, null, null, null, null));
        if (request.getCacheMode() == Request2.CacheMode.CACHE_AND_NET) {
            response.intermediate = true;
            // For CACHE_AND_NET the response is marked intermediate, and adding the request to the
            // network queue is passed to the delivery as a callback rather than done here.
            delivery.postResponseWithCallback(request, response, () -> networkQueue.add(request));
        } else {
            delivery.postResponse(request, response);
        }
    }
}
