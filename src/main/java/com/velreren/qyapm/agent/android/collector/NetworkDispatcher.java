/*
 * Forwards a MapInfo of metrics unchanged to CommonDeliver.deliver; no null or content checks
 * happen here.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.deliver.CommonDeliver;
import com.velreren.qyapm.agent.android.model.MapInfo;

public class NetworkDispatcher {

    public static void dispatchNetwork(final MapInfo metrics) {
        CommonDeliver.deliver(metrics);
    }
}
