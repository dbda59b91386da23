package org.velreren.net.monitor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.velreren.net.prefetch.PrefetchHost;

/**
 * The hosts whose connections the pool keeps warm: those marked for pre-creation.
 */
public class WhiteListUtils {
    public static Set<String> buildWhiteList(List<PrefetchHost> hosts) {
        Set<String> result = new HashSet<>();
        if (hosts != null) {
            for (PrefetchHost host : hosts) {
                if (host != null && host.needPreCreate()) {
                    result.add(host.getHost());
                }
            }
        }
        return result;
    }
}
