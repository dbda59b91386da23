/*
 * Hands a BizTraceRecord to QosDeliver.sendCompressed unchanged, with no checks of its own.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.deliver.QosDeliver;
import com.velreren.qyapm.agent.android.model.BizTraceRecord;

public class CrashDispatcher {

    public static void dispatchCrash(BizTraceRecord bizRecord) {
        QosDeliver.sendCompressed(bizRecord);
    }
}
