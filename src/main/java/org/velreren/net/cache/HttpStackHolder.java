package org.velreren.net.cache;

/**
 * Holds the process's response cache once HttpManager.init created it.
 */
public class HttpStackHolder {
    private static volatile HttpStack cache;

    public static void set(HttpStack stack) {
        cache = stack;
    }

    public static HttpStack get() {
        return cache;
    }
}
