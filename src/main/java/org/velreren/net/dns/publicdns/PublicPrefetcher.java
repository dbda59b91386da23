package org.velreren.net.dns.publicdns;

import org.velreren.net.dns.DnsCacheLayer;
import org.velreren.net.dns.LocalPrefetcher;
import org.velreren.net.dns.NetworkKeyManager;
import org.velreren.net.dns.SystemDnsResolver;
import org.velreren.net.dns.TtlDnsCache;

/**
 * Prefetches for the public-DNS mode. No public resolver is configured in this app, so the
 * lookups go to the platform resolver.
 */
public class PublicPrefetcher extends LocalPrefetcher {
    public PublicPrefetcher(TtlDnsCache cache, DnsCacheLayer layer, NetworkKeyManager keyManager) {
        super(cache, layer, new SystemDnsResolver(), keyManager);
    }
}
