package org.velreren.video.module.api.registry;

import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The modules a component makes available by name. A module that answers messages (an
 * ICommunication) is also registered with the ModuleManager, which hands it to the callers of
 * that module.
 */
public class ModuleRegistry {

    public interface Module {
        String getModuleName();
    }

    public interface ModuleFactory {
        Module create();
    }

    private static final ModuleRegistry INSTANCE = new ModuleRegistry();

    private final Map<String, Module> modules = new ConcurrentHashMap<>();

    public static ModuleRegistry getInstance() {
        return INSTANCE;
    }

    public void register(ModuleFactory factory) {
        Module module = factory.create();
        modules.put(module.getModuleName(), module);
        if (module instanceof ICommunication) {
            ModuleManager.getInstance().registerModule(module.getModuleName(), (ICommunication) module);
        }
    }

    public Module get(String name) {
        return modules.get(name);
    }
}
