package org.velreren.net.dns;

import android.os.SystemClock;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.net.dns.resolver.DnsRecord;

/**
 * DNS records per network key and host, each valid for a time to live. A miss here is looked up
 * in the next cache, if one is chained.
 */
public class TtlDnsCache implements DnsCache {
    private final long ttl;
    private final TtlDnsCache next;
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    private static class Entry {
        final DnsRecord record;
        final long time;

        Entry(DnsRecord record, long time) {
            this.record = record;
            this.time = time;
        }
    }

    public TtlDnsCache(long ttl) {
        this(ttl, null);
    }

    public TtlDnsCache(long ttl, TtlDnsCache next) {
        this.ttl = ttl;
        this.next = next;
    }

    private static String keyOf(String key, String host) {
        return key + "|" + host;
    }

    @Override
    public void put(String key, String host, DnsRecord record) {
        if (key == null || host == null || record == null) {
            return;
        }
        entries.put(keyOf(key, host), new Entry(record, SystemClock.elapsedRealtime()));
    }

    @Override
    public DnsRecord get(String key, String host, boolean ignoreExpire) {
        if (key != null && host != null) {
            Entry entry = entries.get(keyOf(key, host));
            if (entry != null && (ignoreExpire || !expired(entry))) {
                return entry.record;
            }
        }
        return next == null ? null : next.get(key, host, ignoreExpire);
    }

    private boolean expired(Entry entry) {
        return SystemClock.elapsedRealtime() - entry.time > ttl;
    }

    public boolean isExpired(String key, String host) {
        Entry entry = key == null || host == null ? null : entries.get(keyOf(key, host));
        return entry == null || expired(entry);
    }

    /**
     * Moves the address a connection was made to to the front of the host's list. Returns false
     * when this cache has no record of the host.
     */
    public boolean updateConnection(String key, String host, InetAddress address, int port) {
        Entry entry = key == null || host == null ? null : entries.get(keyOf(key, host));
        if (entry == null || address == null) {
            return false;
        }
        List<InetAddress> addresses = new ArrayList<>(entry.record.getAddresses());
        if (!addresses.remove(address)) {
            return false;
        }
        addresses.add(0, address);
        entries.put(keyOf(key, host), new Entry(new DnsRecord(addresses, entry.record.getType()), entry.time));
        return true;
    }

    @Override
    public void flush() {
        entries.clear();
    }
}
