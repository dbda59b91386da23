package org.velreren.android.pingback;

/**
 * A pooled object that is handed back once it has been used.
 */
public interface Recyclable {
    void recycle();
}
