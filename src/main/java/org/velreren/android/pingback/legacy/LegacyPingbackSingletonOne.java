/*
 * Deprecated, lazily created singleton that processes exactly like LegacyPingbackProcessor.
 * getInstance uses double-checked locking, and the volatile field makes other threads see a fully
 * constructed instance.
 */
package org.velreren.android.pingback.legacy;

@Deprecated
public class LegacyPingbackSingletonOne extends LegacyPingbackProcessor {

    private static volatile LegacyPingbackSingletonOne instance = null;

    private LegacyPingbackSingletonOne() {
    }

    public static LegacyPingbackSingletonOne getInstance() {
        if (instance == null) {
            synchronized (LegacyPingbackSingletonOne.class) {
                if (instance == null) {
                    instance = new LegacyPingbackSingletonOne();
                }
            }
        }
        return instance;
    }
}
