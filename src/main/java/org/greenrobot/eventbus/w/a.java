package org.greenrobot.eventbus.w;

import org.greenrobot.eventbus.SubscriberMethod;

public interface a {
    Class<?> c();

    SubscriberMethod[] a();

    /**
     * Returns an instance of this same interface type.
     */
    a b();
}
