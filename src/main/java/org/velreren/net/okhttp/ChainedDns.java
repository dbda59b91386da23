package org.velreren.net.okhttp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

import org.velreren.net.stat.DnsOverride;

/**
 * The Dns OkHttp asks: the primary answer source, then the fallback one (a request's own
 * answers), then the resolver. An answer source that gives null or nothing passes.
 */
public class ChainedDns implements Dns {
    private final Dns resolver;
    private DnsOverride primary;
    private DnsOverride fallback;

    public ChainedDns(Dns resolver) {
        this.resolver = resolver;
    }

    public void setPrimaryResolver(DnsOverride primary) {
        this.primary = primary;
    }

    public void setFallbackResolver(DnsOverride fallback) {
        this.fallback = fallback;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> result = primary == null ? null : primary.lookup(hostname);
        if (result != null && !result.isEmpty()) {
            return result;
        }
        if (fallback != null) {
            result = fallback.lookup(hostname);
            if (result != null && !result.isEmpty()) {
                return result;
            }
        }
        return resolver.lookup(hostname);
    }
}
