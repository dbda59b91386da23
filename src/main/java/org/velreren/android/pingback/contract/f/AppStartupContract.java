/*
 * This is the pooled "startup" variant of StartupExitContract. The private constructor leaves
 * obtain() as the only way in: it takes an idle instance when the pool of two has one, else builds
 * a new one, and reapplies setDefaults each time.
 */
package org.velreren.android.pingback.contract.f;

import androidx.core.util.Pools;

/** The app-startup pingback: obtain() hands one out. */
public final class AppStartupContract extends StartupExitContract<AppStartupContract> {
    private static final Pools.SimplePool<AppStartupContract> pool = new Pools.SimplePool<>(2);

    private AppStartupContract() {
        super("startup");
    }

    public static AppStartupContract obtain() {
        AppStartupContract instance = pool.acquire();
        if (instance == null) {
            instance = new AppStartupContract();
        }
        instance.setDefaults();
        return instance;
    }

    @Override
    void release() {
        pool.release(this);
    }
}
