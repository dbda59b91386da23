package org.velreren.net.dns.httpdns;

/**
 * The HTTPDNS service named by the system property "net.httpdns.url" (unset: none).
 */
public class DefaultPrefetchConfig implements PrefetchConfig {
    @Override
    public String getServerUrl() {
        return System.getProperty("net.httpdns.url", "");
    }
}
