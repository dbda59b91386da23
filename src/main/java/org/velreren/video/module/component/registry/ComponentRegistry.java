/*
 * Singleton list of component factories, kept in registration order with duplicates allowed; a
 * factory's create may return null.
 */
package org.velreren.video.module.component.registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Factories of the components modules offer; a factory may make nothing (null).
 */
public final class ComponentRegistry {
    private static final ComponentRegistry INSTANCE = new ComponentRegistry();

    /**
     * CopyOnWriteArrayList lets callers iterate the factories while others register new ones.
     */
    private final List<Factory> factories = new CopyOnWriteArrayList<>();

    public static ComponentRegistry getInstance() {
        return INSTANCE;
    }

    public void registerFactory(Factory factory) {
        factories.add(factory);
    }

    public List<Factory> getFactories() {
        // Returns the live list, so later registrations show up in it.
        return factories;
    }

    public interface Component {
    }

    public interface Factory {
        Component create();
    }
}
