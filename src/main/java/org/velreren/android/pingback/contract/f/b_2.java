package org.velreren.android.pingback.contract.f;

import androidx.core.util.Pools;

/** The app-exit pingback, under the name its caller uses: p() obtains one. */
public final class b_2 extends StartupExitContract<b_2> {
    private static final Pools.SimplePool<b_2> pool = new Pools.SimplePool<>(2);

    private b_2() {
        super("exit");
    }

    public static b_2 p() {
        b_2 instance = pool.acquire();
        if (instance == null) {
            instance = new b_2();
        }
        instance.setDefaults();
        return instance;
    }

    @Override
    void release() {
        pool.release(this);
    }
}
