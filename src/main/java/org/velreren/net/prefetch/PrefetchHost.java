/*
 * Immutable description of one host: whether to resolve its address ahead of use, whether to open
 * a connection ahead, its scheme and its port. find picks a host's entry out of a configured list
 * by exact name.
 */
package org.velreren.net.prefetch;

import java.util.List;

/**
 * A host whose address is looked up ahead of use, and whose connection may be opened ahead.
 */
public class PrefetchHost {
    private final String host;
    private final boolean prefetch;
    private final boolean preCreate;
    private final boolean https;
    private final int port;

    public PrefetchHost(String host, boolean prefetch, boolean preCreate, boolean https, int port) {
        this.host = host;
        this.prefetch = prefetch;
        this.preCreate = preCreate;
        this.https = https;
        this.port = port;
    }

    /**
     * Linear, case-sensitive search that returns the first match. A null list or null name gives
     * null.
     */
    public static PrefetchHost find(List<PrefetchHost> hosts, String host) {
        if (hosts != null && host != null) {
            for (PrefetchHost h : hosts) {
                if (host.equals(h.host)) {
                    return h;
                }
            }
        }
        return null;
    }

    public String getHost() {
        return host;
    }

    public boolean needPrefetch() {
        return prefetch;
    }

    public boolean needPreCreate() {
        return preCreate;
    }

    public boolean isHttps() {
        return https;
    }

    /**
     * Returned as given; the constructor does not check the range.
     */
    public int getPort() {
        return port;
    }
}
