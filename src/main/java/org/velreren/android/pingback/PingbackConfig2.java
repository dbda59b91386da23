package org.velreren.android.pingback;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.velreren.android.pingback.context.ContextHolder;

/**
 * Process-wide pingback settings: the collector's address, the default config, and the one-time
 * start of the module.
 *
 * The collector is http://msg.example unless the system property "pingback.host" names another
 * base URL (the one setting for it).
 */
public final class PingbackConfig2 {
    private static final String DEFAULT_HOST = "http://msg.example";

    private static volatile String defaultConfigName = "default";
    private static volatile boolean initialized = false;

    private PingbackConfig2() {
    }

    public static String getRequestHost() {
        String host = System.getProperty("pingback.host", DEFAULT_HOST);
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    public static String getBaseUrl() {
        return getRequestHost();
    }

    public static String getDefaultConfigName() {
        return defaultConfigName;
    }

    static void setDefaultConfigName(String name) {
        defaultConfigName = name;
    }

    /** Contracts are queued on the default config. */
    public static String getDefaultQueueKey() {
        return defaultConfigName;
    }

    public static PingbackConfig getDefaultConfig() {
        return PingbackConfigRegistry.getConfig(defaultConfigName);
    }

    /**
     * Starts sending the named config's pingbacks; until then they are held.
     */
    public static void start(String configName) {
        PingbackConfig config = PingbackConfigRegistry.getConfig(configName);
        if (config != null) {
            config.start();
        }
    }

    /**
     * Once a context is known: listens for the network coming back, so held pingbacks go out.
     */
    public static void ensureInitialized() {
        if (initialized) {
            return;
        }
        Context context = ContextHolder.getContext();
        if (context == null) {
            return;
        }
        synchronized (PingbackConfig2.class) {
            if (!initialized) {
                initialized = true;
                context.registerReceiver(new PingbackNetworkChangeReceiver(),
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }
}
