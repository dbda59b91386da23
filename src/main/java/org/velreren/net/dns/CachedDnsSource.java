/*
 * Read-only access to an already cached DNS record for a domain.
 */
package org.velreren.net.dns;

import org.velreren.net.dns.resolver.DnsRecord;

public interface CachedDnsSource {

    DnsRecord getCachedDns(String domain);
}
