package com.calrovel.android.vrapp.startup;

import android.app.Application;

/**
 * Runs startup steps: each class is created and initialized with the Application, in the order
 * given.
 */
public final class ModuleRegistry {
    private ModuleRegistry() {
    }

    @SafeVarargs
    public static void register(Application application, Class<? extends AppInitializer>... initializers) {
        for (Class<? extends AppInitializer> type : initializers) {
            AppInitializer initializer;
            try {
                initializer = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
            initializer.initialize(application);
        }
    }
}
