package org.velreren.android.pingback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pingback configs by name (one per tracker the app built).
 */
public final class PingbackConfigRegistry {
    private static final Map<String, PingbackConfig> CONFIGS = new ConcurrentHashMap<>();

    private PingbackConfigRegistry() {
    }

    public static void register(String name, PingbackConfig config) {
        CONFIGS.put(name, config);
    }

    public static PingbackConfig getConfig(String name) {
        return name == null ? null : CONFIGS.get(name);
    }

    /**
     * The named config, or the default one when that name has none.
     */
    public static PingbackConfig findConfig(String name) {
        PingbackConfig config = getConfig(name);
        return config != null ? config : getConfig(PingbackConfig2.getDefaultConfigName());
    }
}
