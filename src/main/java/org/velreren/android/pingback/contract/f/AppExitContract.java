/*
 * This is the pooled "exit" variant of StartupExitContract. obtain() reuses one of up to two idle
 * instances or builds a new one, and reapplies the defaults before handing it out; release()
 * returns it to that pool.
 */
package org.velreren.android.pingback.contract.f;

import androidx.core.util.Pools;

/** The app-exit pingback: obtain() hands one out. */
public final class AppExitContract extends StartupExitContract<AppExitContract> {
    private static final Pools.SimplePool<AppExitContract> pool = new Pools.SimplePool<>(2);

    private AppExitContract() {
        super("exit");
    }

    public static AppExitContract obtain() {
        AppExitContract instance = pool.acquire();
        if (instance == null) {
            instance = new AppExitContract();
        }
        instance.setDefaults();
        return instance;
    }

    @Override
    void release() {
        pool.release(this);
    }
}
