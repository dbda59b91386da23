/*
 * Listens for connectivity broadcasts and, when the device reports a connection, asks the default
 * pingback config to refresh if that config supports refreshing. Other actions and disconnected
 * states are ignored.
 */
package org.velreren.android.pingback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import org.velreren.android.pingback.internal.log.FeatureFlags;
import org.velreren.android.pingback.internal.util.NetworkInfo2;

public class PingbackNetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast is passed to the auto-tracking helper before any check runs.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) ) {
            FeatureFlags.logDebug("PbNetChgRcv", "Received!");
            if (NetworkInfo2.isConnected(context)) {
                // Notify the default pingback dispatcher that network has connected
                PingbackConfig pingbackConfig = PingbackConfigRegistry.getConfig(PingbackConfig2.getDefaultConfigName());
                // Configs that do not implement RefreshablePingbackConfig, or a missing config,
                // are skipped by this type check.
                if (pingbackConfig instanceof RefreshablePingbackConfig) {
                    ((RefreshablePingbackConfig) pingbackConfig).refresh();
                }
            }
        }
    }
}
