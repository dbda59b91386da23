/*
 * Declares five listener methods for connection and lookup outcomes, each taking an ip string
 * first; the connect methods take a socket address and proxy, and the lookup methods take IPv6 and
 * IPv4 addresses plus an exception.
 */
package com.velreren.net.dns;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.Proxy;

public interface DnsCallback {
    /**
     * The failure variant also carries a reason text and the IOException that caused it.
     */
    void onConnectFailed(String ip, InetSocketAddress address, Proxy proxy, String reason, IOException exception);

    void onConnected(String ip, InetSocketAddress address, Proxy proxy);

    void onLookupError(String ip, Inet6Address address6, Inet4Address address4, Exception exception);

    void onLookupResult(String ip, Inet6Address address6, Inet4Address address4, Exception exception);

    void onProxyConnected(String ip, InetSocketAddress address, Proxy proxy, String proxyInfo);
}
