/*
 * Sends any collected object to the matching dispatcher by its runtime type, so producers can post
 * a plain Object without knowing which deliverer handles it. The checks run in a fixed order and
 * stop at the first match. Null events and unrecognised types are dropped silently.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.context.ContextHolder;
import com.velreren.qyapm.agent.android.metrics.NetworkStats;
import com.velreren.qyapm.agent.android.metrics.TimedEntry;
import com.velreren.qyapm.agent.android.model.BizTraceRecord;
import com.velreren.qyapm.agent.android.model.JsonInfoList;
import com.velreren.qyapm.agent.android.model.KeyValueRecord;
import com.velreren.qyapm.agent.android.model.MapInfo;
import com.velreren.qyapm.agent.android.model.QosInfoList;
import com.velreren.qyapm.agent.android.model.ReportRecord;
import com.velreren.qyapm.agent.android.model.TraceInfoList;
import com.velreren.qyapm.agent.android.trace.PageEvent;

public class EventRouter {

    public static void route(final Object event) {
        if (event == null) {
            return;
        }

        // If one listed type ever extends another, the earlier instanceof wins, so the order of
        // branches decides which dispatcher handles it.
        if (event instanceof PageEvent) {
            TraceDispatcher.dispatchTrace((PageEvent) event);
        } else if (event instanceof QosInfoList) {
            ActivityDispatcher.dispatchActivity((QosInfoList) event);
        } else if (event instanceof NetworkStats) {
            FpsDispatcher.dispatchFps((NetworkStats) event);
        } else if (event instanceof KeyValueRecord) {
            PerfDispatcher.dispatchPerf((KeyValueRecord) event);
        } else if (event instanceof ContextHolder) {
            DexChecker.checkDexIntegrity((ContextHolder) event);
        } else if (event instanceof TimedEntry){
            WebViewDispatcher.dispatchWebView((TimedEntry) event);
        } else if (event instanceof BizTraceRecord){
            CrashDispatcher.dispatchCrash((BizTraceRecord) event);
        } else if (event instanceof ReportRecord){
            ResourceDispatcher.dispatchResource((ReportRecord) event);
        } else if (event instanceof JsonInfoList) {
            // JsonInfoList and TraceInfoList share EventDispatcher but reach different deliverers.
            EventDispatcher.dispatchSpan((JsonInfoList) event);
        } else if (event instanceof TraceInfoList) {
            EventDispatcher.dispatchException((TraceInfoList) event);
        } else if (event instanceof MapInfo) {
            NetworkDispatcher.dispatchNetwork((MapInfo) event);
        }
    }
}
