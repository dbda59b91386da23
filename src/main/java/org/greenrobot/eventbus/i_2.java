package org.greenrobot.eventbus;

import android.app.Application;

import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.w.a;
import org.greenrobot.eventbus.w.b_2;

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
    public synchronized void a(final b_2 index) {
        builder.addIndex(new SubscriberInfoIndex() {
            @Override
            public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
                return wrap(index.a(subscriberClass));
            }
        });
    }

    private static SubscriberInfo wrap(final a info) {
        if (info == null) {
            return null;
        }
        return new SubscriberInfo() {
            @Override
            public Class<?> getSubscriberClass() {
                return info.c();
            }

            @Override
            public SubscriberMethod[] getSubscriberMethods() {
                return info.a();
            }

            @Override
            public SubscriberInfo getSuperSubscriberInfo() {
                return wrap(info.b());
            }

            @Override
            public boolean shouldCheckSuperclass() {
                return false;
            }
        };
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
