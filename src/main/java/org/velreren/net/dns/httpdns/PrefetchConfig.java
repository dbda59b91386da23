package org.velreren.net.dns.httpdns;

/**
 * Where HTTPDNS lookups go.
 */
public interface PrefetchConfig {
    /** Base URL of the HTTPDNS service; empty when there is none. */
    String getServerUrl();
}
