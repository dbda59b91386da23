package org.greenrobot.eventbus;

import android.app.Application;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * The module event bus that ModuleManager talks to: an EventBus built from the indexes added
 * before its first use, plus the event-metro name and the application whose lifecycle it follows.
 */
public final class i_2 {
    private static final i_2 INSTANCE = new i_2();

    private final EventBusBuilder builder = EventBus.builder();
    private EventBus bus;
    private Application application;
    private String metroName;
    private String metroConfig;

    private i_2() {
    }

    public static i_2 d() {
        return INSTANCE;
    }

    /** Adds a subscriber index; it takes effect if the bus is not built yet. */
    public synchronized void a(SubscriberInfoIndex index) {
        builder.addIndex(index);
    }

    public synchronized void g(String name, String config) {
        metroName = name;
        metroConfig = config;
    }

    public synchronized void k(Application app) {
        application = app;
    }

    public synchronized void l(Application app, Application.ActivityLifecycleCallbacks callbacks) {
        application = app;
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    public void m(Object subscriber) {
        bus().register(subscriber);
    }

    public void n(Object event) {
        bus().post(event);
    }

    private synchronized EventBus bus() {
        if (bus == null) {
            bus = builder.build();
        }
        return bus;
    }
}
