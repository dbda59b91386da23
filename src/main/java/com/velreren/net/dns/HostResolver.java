package com.velreren.net.dns;

import java.net.InetAddress;
import java.util.List;

/**
 * A request's own DNS: the addresses for a host name, or null/empty to fall back to the system's.
 */
public interface HostResolver {
    List<InetAddress> resolve(String host);
}
