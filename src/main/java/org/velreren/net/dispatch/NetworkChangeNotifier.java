package org.velreren.net.dispatch;

import org.velreren.net.Logger;
import org.velreren.net.cache.HttpStackHolder;

/**
 * Runs after the network changed and the DNS caches were refreshed.
 */
public class NetworkChangeNotifier {
    public static void notifyNetworkChanged() {
        Logger.log("network changed, cache %s", HttpStackHolder.get() == null ? "absent" : "kept");
    }
}
