/*
 * A DnsResult that also records which source produced its addresses. The type is fixed at
 * construction, and TtlDnsCache copies it when it rebuilds a record to reorder addresses.
 */
package org.velreren.net.dns.resolver;

import java.net.InetAddress;
import java.util.List;

import extension.dns.DnsResult;

/**
 * The addresses of a host and where they came from.
 */
public class DnsRecord extends DnsResult {
    /**
     * Source codes. SystemDnsResolver sets TYPE_SYSTEM and DefaultHttpDns sets TYPE_HTTP_DNS.
     */
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_HTTP_DNS = 2;
    public static final int TYPE_LOCAL_CACHE = 3;
    public static final int TYPE_PUBLIC_DNS = 4;
    public static final int TYPE_STALE = 5;

    private final int type;

    public DnsRecord(List<InetAddress> addresses, int type) {
        super(addresses);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
