/*
 * Maps OkHttp's two terminal call events onto the CacheStore: callEnd reports success as true and
 * callFailed reports it as false.
 */
package org.velreren.net.stack.metrics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Hands every finished call to the CacheStore.
 */
public class CacheStoreEventListener extends EventListener {
    private final CacheStore store;

    public CacheStoreEventListener(CacheStore store) {
        this.store = store;
    }

    @Override
    public void callEnd(Call call) {
        store.onCallFinished(call, true);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        store.onCallFinished(call, false);
    }
}
