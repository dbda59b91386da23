/*
 * Passes a ReportRecord unchanged to ReqNwkDeliver.deliver, with no filtering in between.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.deliver.ReqNwkDeliver;
import com.velreren.qyapm.agent.android.model.ReportRecord;

public class ResourceDispatcher {

    public static void dispatchResource(final ReportRecord httpRecord) {
        ReqNwkDeliver.deliver(httpRecord);
    }
}
