package org.velreren.net.stat;

import java.net.InetAddress;
import java.util.List;

/**
 * A request's own answer for a host name; null leaves the lookup to the normal resolver.
 */
public interface DnsOverride {
    List<InetAddress> lookup(String host);
}
