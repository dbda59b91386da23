/*
 * Prefetches through HTTPDNS by giving LocalPrefetcher a resolver that wraps a DefaultHttpDns
 * built from the given config. The wrapper narrows every IOException to UnknownHostException, the
 * only failure LocalPrefetcher.fetch catches, and keeps the original exception as the cause.
 */
package org.velreren.net.dns.httpdns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.velreren.net.dns.DnsCacheLayer;
import org.velreren.net.dns.LocalPrefetcher;
import org.velreren.net.dns.NetworkKeyManager;
import org.velreren.net.dns.TtlDnsCache;
import org.velreren.net.dns.resolver.DnsRecord;
import org.velreren.net.dns.resolver.RecordResolver;

/**
 * Prefetches through HTTPDNS.
 */
public class HttpPrefetcher extends LocalPrefetcher {

    public HttpPrefetcher(TtlDnsCache cache, DnsCacheLayer layer, NetworkKeyManager keyManager,
                          final PrefetchConfig config) {
        super(cache, layer, new RecordResolver() {
            // One HTTPDNS client per prefetcher, sharing the config passed in.
            private final DefaultHttpDns httpDns = new DefaultHttpDns(config);

            @Override
            public DnsRecord resolve(String host) throws UnknownHostException {
                try {
                    return httpDns.resolve(host);
                } catch (UnknownHostException e) {
                    throw e;
                } catch (IOException e) {
                    // Other IO failures, such as a read timeout, become UnknownHostException with
                    // the host as message and the real error as cause.
                    UnknownHostException failure = new UnknownHostException(host);
                    failure.initCause(e);
                    throw failure;
                }
            }

            @Override
            public List<InetAddress> lookup(String host) throws UnknownHostException {
                return resolve(host).getAddresses();
            }
        }, keyManager);
    }
}
