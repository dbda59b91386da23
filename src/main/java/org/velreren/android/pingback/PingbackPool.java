package org.velreren.android.pingback;

/**
 * Builds pooled objects of type T and takes them back.
 */
public interface PingbackPool<T> {
    T buildPingback(String data);

    void recycle();
}
