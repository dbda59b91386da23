/*
 * Logs a frame-rate sample at verbose level and forwards it to FpsTraceDeliver when its numbers
 * are plausible.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.deliver.FpsTraceDeliver;
import com.velreren.qyapm.agent.android.logger.LoggerFacade;
import com.velreren.qyapm.agent.android.metrics.NetworkStats;

public class FpsDispatcher {

    public static void dispatchFps(final NetworkStats stats) {
        // stats must be non-null, because its getters are called without a check.
        int averageFps = stats.getAverageTime();
        LoggerFacade.verbose(String.format("[fps_trace_collector]: %s, %d fps (%d/%d), %f skip(%d), refresh %d",
            stats.getHost(),
            averageFps,
            stats.getTotalTime(),
            stats.getCount(),
            stats.getErrorRate(),
            stats.getErrorCount(),
            stats.getSuccessCount()));

            // Sent only when the average lies in 1..62 and both count and total time are positive;
            // an average of 58 with count 30 and total 500 passes, while 0 or 75 is logged but
            // dropped.
            if (averageFps > 0 && averageFps <= 62 && stats.getCount() > 0 && stats.getTotalTime() > 0) {
                FpsTraceDeliver.deliver(stats.getHost(), stats.getCount(), stats.getTotalTime(), stats.getErrorCount(), averageFps, stats.getPath(), stats.getMethod());
            }
    }
}
