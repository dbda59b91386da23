package org.velreren.net.dns.httpdns;

import java.io.IOException;

import org.velreren.net.dns.resolver.DnsRecord;

/**
 * Resolves a host through an HTTPDNS service instead of the network's DNS.
 */
public interface HttpDnsResolver {
    DnsRecord resolve(String host) throws IOException;
}
