/*
 * A process-wide singleton that keeps network-change listeners with their priorities. The first
 * registration made while HttpManager has a context installs one connectivity broadcast receiver.
 * Each broadcast is turned into a network type and passed to every listener through notifyChanged.
 * Registering the same listener again only replaces its stored priority.
 */
package org.velreren.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.net.dns.NetworkChangeListener;
import org.velreren.net.util.NetworkUtils;

/**
 * Watches the device's connectivity and tells its listeners the new network type.
 */
public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private final Map<NetworkChangeListener, Integer> listeners = new ConcurrentHashMap<>();
    private boolean registered = false;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * @param priority kept with the listener; listeners are told in no particular order
     */
    public synchronized void registerListener(NetworkChangeListener listener, int priority) {
        listeners.put(listener, priority);
        Context context = HttpManager.getInstance().getContext();
        // registered is set only once a receiver is actually installed. While the context is still
        // null, each later registration tries again.
        if (!registered && context != null) {
            registered = true;
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    notifyChanged(NetworkUtils.getNetworkType(ctx));
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void notifyChanged(NetworkUtils.NetworkType type) {
        // Iterating the ConcurrentHashMap key view lets listeners register during a notification
        // without a ConcurrentModificationException. A listener that throws stops the listeners
        // after it.
        for (NetworkChangeListener listener : listeners.keySet()) {
            listener.onNetworkChanged(type);
        }
    }
}
