package org.velreren.net.dns.resolver;

import java.net.UnknownHostException;

import extension.dns.DnsResolver;

/**
 * A resolver of the library's own: it answers with a DnsRecord.
 */
public interface RecordResolver extends DnsResolver {
    @Override
    DnsRecord resolve(String host) throws UnknownHostException;
}
