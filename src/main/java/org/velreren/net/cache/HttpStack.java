package org.velreren.net.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The response cache the cache dispatcher reads and the network side fills, keyed by the
 * request's cache key.
 */
public interface HttpStack {

    CacheEntry get(String key);

    void put(String key, CacheEntry entry);

    void initialize();

    void remove(String key);

    void clear();

    class CacheEntry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long lastModified;
        /** Time (ms since epoch) after which the entry must be fetched again. */
        public long ttl;
        public Map<String, String> responseHeaders = new HashMap<>();

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }
    }
}
