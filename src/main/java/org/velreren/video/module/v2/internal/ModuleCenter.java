/*
 * Singleton tables keyed by module name: the processes each module runs in, and the ModuleProvider
 * that makes the module on demand, which ModuleManager.getModule asks for on a cache miss.
 */
package org.velreren.video.module.v2.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.video.module.v2.ModuleProvider;

/**
 * Which processes each module lives in, and the providers that make modules on demand.
 */
public final class ModuleCenter {
    private static final ModuleCenter INSTANCE = new ModuleCenter();

    private final Map<String, List<String>> processMap = new ConcurrentHashMap<>();
    private final Map<String, ModuleProvider> providers = new ConcurrentHashMap<>();

    public static ModuleCenter getInstance() {
        return INSTANCE;
    }

    public void initModuleProcessMap(String moduleName, List<String> processes) {
        // Stores a copy, so later changes to the caller's list do not show here; a null list
        // throws NullPointerException.
        processMap.put(moduleName, new ArrayList<>(processes));
    }

    public List<String> getModuleProcesses(String moduleName) {
        // Returns null for a module that has no entry.
        return processMap.get(moduleName);
    }

    public void registerProvider(String moduleName, ModuleProvider provider) {
        providers.put(moduleName, provider);
    }

    public ModuleProvider getModuleProvider(String moduleName) {
        // ConcurrentHashMap rejects null keys, so a null name returns null here instead of
        // throwing.
        return moduleName == null ? null : providers.get(moduleName);
    }
}
