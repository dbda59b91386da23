/*
 * Sends span JSON lists to BizTraceDeliver and trace info lists to BizTraceSumDeliver, one
 * delivery call each, with no checks in between.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.deliver.BizTraceDeliver;
import com.velreren.qyapm.agent.android.deliver.BizTraceSumDeliver;
import com.velreren.qyapm.agent.android.model.JsonInfoList;
import com.velreren.qyapm.agent.android.model.TraceInfoList;

public class EventDispatcher {

    public static void dispatchSpan(final JsonInfoList jsonArray) {
        BizTraceDeliver.deliver(jsonArray);
    }

    public static void dispatchException(final TraceInfoList crashList) {
        BizTraceSumDeliver.deliver(crashList);
    }
}
