/*
 * Passes a QoS info list straight to HttpDeliver.deliver, with no filtering or transformation.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.deliver.HttpDeliver;
import com.velreren.qyapm.agent.android.model.QosInfoList;

public class ActivityDispatcher {

    public static void dispatchActivity(final QosInfoList qosInfoArray) {
        HttpDeliver.deliver(qosInfoArray);
    }
}
