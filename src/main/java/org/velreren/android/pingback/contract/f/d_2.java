package org.velreren.android.pingback.contract.f;

import androidx.core.util.Pools;

/** The app-startup pingback, under the name its caller uses: p() obtains one. */
public final class d_2 extends StartupExitContract<d_2> {
    private static final Pools.SimplePool<d_2> pool = new Pools.SimplePool<>(2);

    private d_2() {
        super("startup");
    }

    public static d_2 p() {
        d_2 instance = pool.acquire();
        if (instance == null) {
            instance = new d_2();
        }
        instance.setDefaults();
        return instance;
    }

    @Override
    void release() {
        pool.release(this);
    }
}
