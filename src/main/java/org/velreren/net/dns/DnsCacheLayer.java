/*
 * Wraps one DnsCache store and lets layers form a chain. put and flush touch only this layer's
 * store. A get that misses here falls through to next, and from there down the chain.
 */
package org.velreren.net.dns;

import org.velreren.net.dns.resolver.DnsRecord;

/**
 * A long-lived DNS store consulted when the live caches have nothing; layers chain with setNext.
 */
public class DnsCacheLayer implements DnsCache {
    private final DnsCache store;
    private DnsCacheLayer next;

    public DnsCacheLayer(DnsCache store) {
        this.store = store;
    }

    public void setNext(DnsCacheLayer next) {
        this.next = next;
    }

    @Override
    public void put(String key, String host, DnsRecord record) {
        store.put(key, host, record);
    }

    @Override
    public DnsRecord get(String key, String host, boolean ignoreExpire) {
        DnsRecord record = store.get(key, host, ignoreExpire);
        // For example, if layer A misses and its next layer B has the record, B's record is
        // returned, and A's store is not filled with it.
        if (record == null && next != null) {
            return next.get(key, host, ignoreExpire);
        }
        return record;
    }

    @Override
    public void flush() {
        // The flush does not reach the next layers; each layer must be flushed on its own.
        store.flush();
    }
}
