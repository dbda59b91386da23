/*
 * Holds a thread-safe set of host names. contains does an exact lookup, while isAllowed also
 * accepts subdomains.
 */
package org.velreren.net.util;

import android.net.Uri;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A set of host names, matched exactly or as a parent domain ("example" matches
 * "api.example").
 */
public class HostFilter {
    private final Set<String> hosts = new CopyOnWriteArraySet<>();

    public void addHosts(Collection<String> more) {
        if (more != null) {
            hosts.addAll(more);
        }
    }

    public boolean contains(String host) {
        return host != null && hosts.contains(host);
    }

    public boolean isAllowed(String host) {
        // An empty filter allows nothing.
        if (host == null || hosts.isEmpty()) {
            return false;
        }
        for (String h : hosts) {
            // Requiring the dot means "badexample" does not match "example", while "api.example"
            // does.
            if (host.equals(h) || host.endsWith("." + h)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllowed(Uri uri) {
        return uri != null && isAllowed(uri.getHost());
    }
}
