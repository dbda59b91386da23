/*
 * Keeps a process-wide set of extra parameters and copies them onto pingbacks through dispatch and
 * a single static ParamStore. The store holds fixed key-value pairs and per-key ValueSupplier
 * objects, guarded by one read-write lock. addParams takes the write lock and applyTo the read
 * lock, so several pingbacks can be filled at once while an update waits for them to finish.
 */
package org.velreren.android.pingback.processor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.velreren.android.pingback.Pingback;

public class PingbackParamRegistry {

    private static final ParamStore STORE = new ParamStore();

    public static void dispatch(Pingback pb) {
        STORE.applyTo(pb);
    }

    public static class ParamStore {

        private final Map<String, String> params = new HashMap<>();

        private final Map<String, ValueSupplier> suppliers = new HashMap<>(2);

        private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

        public ParamStore() {
        }

        /**
         * A null or empty map returns without taking the lock; a key already stored is overwritten
         * by the new value.
         */
        public void addParams(Map<String, String> map) {
            if (map == null || map.isEmpty()) {
                return;
            }

            lock.writeLock().lock();
            try {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
            } finally {
                lock.writeLock().unlock();
            }
        }

        /**
         * Fixed params go in before supplier values, both through addParamIfAbsent. Each
         * supplier's get runs once per pingback while the read lock is held.
         */
        public void applyTo(Pingback pb) {
            if (params.isEmpty() && suppliers.isEmpty()) {
                return;
            }

            lock.readLock().lock();
            try {
                if (!params.isEmpty()) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        pb.addParamIfAbsent(entry.getKey(), entry.getValue());
                    }
                }

                if (!suppliers.isEmpty()) {
                    for (Map.Entry<String, ValueSupplier> entry : suppliers.entrySet()) {
                        pb.addParamIfAbsent(entry.getKey(), entry.getValue().get());
                    }
                }
            } finally {
                lock.readLock().unlock();
            }
        }
    }
}
