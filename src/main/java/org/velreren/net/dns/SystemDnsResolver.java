/*
 * Adapts the platform lookup InetAddress.getAllByName to RecordResolver. It wraps all returned
 * addresses in a DnsRecord tagged TYPE_SYSTEM, and lookup returns the same list.
 */
package org.velreren.net.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import org.velreren.net.dns.resolver.DnsRecord;
import org.velreren.net.dns.resolver.RecordResolver;

/**
 * The platform's resolver.
 */
public class SystemDnsResolver implements RecordResolver {
    @Override
    public DnsRecord resolve(String host) throws UnknownHostException {
        // A null host is rejected here because getAllByName(null) would return the loopback
        // address instead of failing.
        if (host == null) {
            throw new UnknownHostException("hostname == null");
        }
        return new DnsRecord(Arrays.asList(InetAddress.getAllByName(host)), DnsRecord.TYPE_SYSTEM);
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        return resolve(host).getAddresses();
    }
}
