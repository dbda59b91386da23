/*
 * Forwards a TimedEntry to MemStatsDeliver.send and skips null entries, so the deliverer is never
 * called with null from here.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.deliver.MemStatsDeliver;
import com.velreren.qyapm.agent.android.metrics.TimedEntry;

public class WebViewDispatcher {

    public static void dispatchWebView(final TimedEntry mem) {
        if (mem != null ) {
            MemStatsDeliver.send(mem);
        }
    }
}
