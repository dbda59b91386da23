package org.greenrobot.eventbus.w;

public interface b_2 {
    /**
     * Takes a subscriber class and returns an instance of interface a.
     */
    a a(Class<?> subscriberClass);
}
