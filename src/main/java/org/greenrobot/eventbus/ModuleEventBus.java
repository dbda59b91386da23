package org.greenrobot.eventbus;

import android.app.Application;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * The module event bus that ModuleManager talks to: an EventBus built from the indexes added
 * before its first use, plus the event-metro name and the application whose lifecycle it follows.
 */
public final class ModuleEventBus {
    private static final ModuleEventBus INSTANCE = new ModuleEventBus();

    private final EventBusBuilder builder = EventBus.builder();
    private EventBus bus;
    private Application application;
    private String metroName;
    private String metroConfig;

    private ModuleEventBus() {
    }

    public static ModuleEventBus getInstance() {
        return INSTANCE;
    }

    /** Adds a subscriber index; it takes effect if the bus is not built yet. */
    public synchronized void addIndex(SubscriberInfoIndex index) {
        builder.addIndex(index);
    }

    public synchronized void initEventMetro(String name, String config) {
        metroName = name;
        metroConfig = config;
    }

    public synchronized void registerLifecycle(Application app) {
        application = app;
    }

    public synchronized void registerLifecycle(Application app, Application.ActivityLifecycleCallbacks callbacks) {
        application = app;
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    public void register(Object subscriber) {
        bus().register(subscriber);
    }

    public void post(Object event) {
        bus().post(event);
    }

    private synchronized EventBus bus() {
        if (bus == null) {
            bus = builder.build();
        }
        return bus;
    }
}
