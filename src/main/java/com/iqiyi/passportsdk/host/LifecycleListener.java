/*
 * Callback contract for pause, start and destroy lifecycle events.
 */
package com.iqiyi.passportsdk.host;

public interface LifecycleListener {
    void onPause();

    void onStart();

    void onDestroy();
}
