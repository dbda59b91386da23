/*
 * Deprecated, lazily created singleton that processes exactly like LegacyPingbackProcessor.
 * getInstance uses double-checked locking, and the volatile field makes other threads see a fully
 * constructed instance.
 */
package org.velreren.android.pingback.legacy;

@Deprecated
public class LegacyPingbackSingletonTwo extends LegacyPingbackProcessor {

    private static volatile LegacyPingbackSingletonTwo instance = null;

    private LegacyPingbackSingletonTwo() {
    }

    public static LegacyPingbackSingletonTwo getInstance() {
        if (instance == null) {
            synchronized (LegacyPingbackSingletonTwo.class) {
                if (instance == null) {
                    instance = new LegacyPingbackSingletonTwo();
                }
            }
        }
        return instance;
    }
}
