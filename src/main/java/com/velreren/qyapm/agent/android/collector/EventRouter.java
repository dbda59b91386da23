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

        if (event instanceof PageEvent) {
            PageEvent pageEvent = (PageEvent) event;
            TraceDispatcher.dispatchTrace(pageEvent);
        } else if (event instanceof QosInfoList) {
            QosInfoList qosInfoList = (QosInfoList) event;
            ActivityDispatcher.dispatchActivity(qosInfoList);
        } else if (event instanceof NetworkStats) {
            NetworkStats stats = (NetworkStats) event;
            FpsDispatcher.dispatchFps(stats);
        } else if (event instanceof KeyValueRecord) {
            KeyValueRecord perfLoadTimeRecord = (KeyValueRecord) event;
            PerfDispatcher.dispatchPerf(perfLoadTimeRecord);
        } else if (event instanceof ContextHolder) {
            ContextHolder contextHolder = (ContextHolder) event;
            DexChecker.checkDexIntegrity(contextHolder);
        } else if (event instanceof TimedEntry){
            TimedEntry mem = (TimedEntry) event;
            WebViewDispatcher.dispatchWebView(mem);
        } else if (event instanceof BizTraceRecord){
            BizTraceRecord bizRecord = (BizTraceRecord) event;
            CrashDispatcher.dispatchCrash(bizRecord);
        } else if (event instanceof ReportRecord){
            ReportRecord report = (ReportRecord) event;
            ResourceDispatcher.dispatchResource(report);
        } else if (event instanceof JsonInfoList) {
            JsonInfoList jsonArray = (JsonInfoList) event;
            EventDispatcher.dispatchSpan(jsonArray);
        } else if (event instanceof TraceInfoList) {
            TraceInfoList crashList = (TraceInfoList) event;
            EventDispatcher.dispatchException(crashList);
        } else if (event instanceof MapInfo) {
            MapInfo metrics = (MapInfo) event;
            NetworkDispatcher.dispatchNetwork(metrics);
        }
    }
}
