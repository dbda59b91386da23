/*
 * Offers each page event to the startup, web-page and React Native collectors in that order. The
 * first collector to return true consumes it; otherwise the event is logged and sent as a plain
 * page start.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.deliver.PageStartDeliver;
import com.velreren.qyapm.agent.android.logger.LoggerFacade;
import com.velreren.qyapm.agent.android.trace.PageEvent;

public class TraceDispatcher {

    public static void dispatchTrace(final PageEvent pageEvent) {
        // Order matters because the collectors' name checks can overlap, and an earlier claim
        // hides the event from later ones.
        if (StartupCollector.collectStartup(pageEvent)) {
            return;
        } else if (WebPageCollector.collectWebPage(pageEvent)) {
            return;
        } else if (ReactNativeCollector.collectReactNative(pageEvent)) {
            return;
        } else {
            LoggerFacade.verbose(String.format("[trace_collector]: %s, %d ms", pageEvent.getName(), pageEvent.getDuration()));
            PageStartDeliver.sendPageStart(pageEvent.getName(), pageEvent.getDuration());
        }
    }
}
