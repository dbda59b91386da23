/*
 * Receives business trace events as a listener and queues them on background network executors for
 * upload. Each single trace or batch first passes a global started-and-enabled check. It is then
 * queued as a trace job when the web switch is on, and separately queued as a summary job when the
 * crash-monitor switch is on. The three executors are static, so every reporter instance shares
 * them.
 */
package com.velreren.qyapm.agent.android.report;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.biztrace.job.BizTraceJob;
import com.velreren.qyapm.agent.android.biztrace.job.BizTraceSummaryJob;
import com.velreren.qyapm.agent.android.biztrace.job.NetworkExecutor;
import com.velreren.qyapm.agent.android.biztrace.listener.TraceListener;
import com.velreren.qyapm.agent.android.debug.DebugLog;

import java.util.HashMap;
import java.util.List;

public class BizTraceReporter implements TraceListener {

    /**
     * Created together by the first reporter constructed; commonExecutor only serves as the marker
     * that all three exist and is not used by the methods here.
     */
    private static NetworkExecutor commonExecutor;
    private static NetworkExecutor bizTraceExecutor;
    private static NetworkExecutor summaryExecutor;

    public BizTraceReporter() {
        if (commonExecutor == null) {
            commonExecutor = NetworkExecutor.create("common");
            bizTraceExecutor = NetworkExecutor.create("biztrace");
            summaryExecutor = NetworkExecutor.create("summary");
        }
    }


    @Override
    public void onTrace(HashMap<String, Object> trace) {
        // When the agent is not both started and enabled, nothing is queued, not even a summary.
        if (!QyApm.isStarted() || !QyApm.isEnabled()) {
            DebugLog.info("apm switch not open");
            return;
        }

        if (QyApm.isWebEnabled()) {
            bizTraceExecutor.execute(new BizTraceJob(trace));
        } else {
            DebugLog.info("apm biz trace monitor switch : " + QyApm.isWebEnabled());
        }
        // 同时上报biz summary
        reportSummary(trace);
    }

    @Override
    public void onTraces(List<HashMap<String, Object>> list) {
        if (!QyApm.isStarted() || !QyApm.isEnabled()) {
            DebugLog.info("apm switch not open");
            return;
        }

        if (QyApm.isWebEnabled()) {
            bizTraceExecutor.execute(new BizTraceJob(list));
        } else {
            DebugLog.info("apm biz trace monitor switch : " + QyApm.isWebEnabled());
        }
        // 同时上报biz summary
        reportSummaries(list);
    }


    /**
     * Summary upload depends on the crash-monitor switch, independently of the web switch checked
     * in onTrace, so a trace can yield a summary job without a trace job.
     */
    public void reportSummary(HashMap<String, Object> trace) {
        if (QyApm.isCrashMonitor()) {
            summaryExecutor.execute(new BizTraceSummaryJob(trace));
        } else {
            DebugLog.info("apm biz trace summary not open");
        }
    }

    public void reportSummaries(List<HashMap<String, Object>> list) {
        if (QyApm.isCrashMonitor()) {
            summaryExecutor.execute(new BizTraceSummaryJob(list));
        } else {
            DebugLog.info("apm biz trace summary not open");
        }
    }

}
