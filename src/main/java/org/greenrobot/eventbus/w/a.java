package org.greenrobot.eventbus.w;

import org.greenrobot.eventbus.s;

public interface a {
    Class<?> c();

    s[] a();

    /**
     * Returns an instance of this same interface type.
     */
    a b();
}
