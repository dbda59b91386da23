package org.velreren.net.stack.metrics;

import okhttp3.Call;

/**
 * Keeps the record of each finished call (the app's own store of call results).
 */
public interface CacheStore {
    void onCallFinished(Call call, boolean success);
}
