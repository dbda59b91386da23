/*
 * Resolves hosts on the shared thread pool before they are needed and stores each answer under the
 * network key that is current when the lookup finishes. Each prefetchHost call queues one task,
 * and that task runs fetch. fetch resolves the host, writes the record to the cache and then to
 * the layer, and reports the outcome to the callback. Subclasses choose only the resolver passed
 * to the constructor.
 */
package org.velreren.net.dns;

import java.net.UnknownHostException;
import java.util.List;

import org.velreren.net.Logger;
import org.velreren.net.dns.resolver.DnsRecord;
import org.velreren.net.dns.resolver.RecordResolver;
import org.velreren.net.thread.ThreadPoolManager;

/**
 * Resolves hosts in the background before they are needed and keeps the answers in the cache
 * of the current network (and in the long-lived layer, when there is one).
 */
public class LocalPrefetcher {
    private final TtlDnsCache cache;
    private final DnsCacheLayer layer;
    /**
     * The only source of addresses. Subclasses supply their own, such as an HTTPDNS adapter or the
     * platform resolver.
     */
    private final RecordResolver resolver;
    private final NetworkKeyManager keyManager;

    public LocalPrefetcher(TtlDnsCache cache, DnsCacheLayer layer, RecordResolver resolver,
                           NetworkKeyManager keyManager) {
        this.cache = cache;
        this.layer = layer;
        this.resolver = resolver;
        this.keyManager = keyManager;
    }

    /**
     * Returns as soon as the task is queued. The lookup and the callback both run later on a pool
     * thread.
     */
    public void prefetchHost(final String domain, final DnsCallback callback) {
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetch(domain, callback);
            }
        });
    }

    /**
     * Queues one independent task per entry, so callbacks can arrive in any order. A domain listed
     * twice is resolved twice.
     */
    public void prefetchHosts(List<String> domains, DnsCallback callback) {
        for (String domain : domains) {
            prefetchHost(domain, callback);
        }
    }

    /**
     * Blocks on the calling thread. It is package-private, so code in this package can run a
     * lookup synchronously.
     */
    void fetch(String domain, DnsCallback callback) {
        try {
            DnsRecord record = resolver.resolve(domain);
            // The key is read after resolving, so a network change during the lookup files the
            // answer under the new network.
            String key = keyManager.getCurrentKey();
            // With no key or no cache, nothing is stored but the callback still gets onSuccess.
            // The layer is written only when the cache is.
            if (key != null && cache != null) {
                cache.put(key, domain, record);
                if (layer != null) {
                    layer.put(key, domain, record);
                }
            }
            if (callback != null) {
                callback.onSuccess(domain, record);
            }
        } catch (UnknownHostException e) {
            Logger.log("prefetch failed for %s: %s", domain, e);
            if (callback != null) {
                callback.onFailed(domain);
            }
        }
    }
}
