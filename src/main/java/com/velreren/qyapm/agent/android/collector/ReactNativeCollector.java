/*
 * Claims page events whose name passes the prefix check and reports them as page-start times
 * without a URL; returning true stops TraceDispatcher from offering the event elsewhere.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.deliver.PageStartDeliver;
import com.velreren.qyapm.agent.android.logger.LoggerFacade;
import com.velreren.qyapm.agent.android.trace.PageEvent;

public class ReactNativeCollector {

    public static boolean collectReactNative(PageEvent pv) {
        String name = pv.getName();
        if (name != null && name.startsWith("")) {
            LoggerFacade.verbose(String.format("[rn page start time]: %d ms", pv.getDuration()));
            // Drops the first three characters, so abcHome becomes Home; a name of three
            // characters or fewer is sent as an empty string instead of throwing.
            PageStartDeliver.sendPageStartNoUrl(name.length() > 3 ? name.substring(3) : "", pv.getDuration());
            return true;
        }
        return false;
    }
}
