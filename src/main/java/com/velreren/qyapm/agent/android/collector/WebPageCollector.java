/*
 * Claims page events whose name passes the prefix check, splits the name on the #*# separator, and
 * reports two parts of it as a page-start time.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.deliver.PageStartDeliver;
import com.velreren.qyapm.agent.android.logger.LoggerFacade;
import com.velreren.qyapm.agent.android.trace.PageEvent;

public class WebPageCollector {

    public static boolean collectWebPage(PageEvent pv) {
        String name = pv.getName();
        if (name != null && name.startsWith("")) {
            LoggerFacade.verbose(String.format("[web page start time]: %d ms", pv.getDuration()));
            int firstSep = name.indexOf("#*#");
            int lastSep = name.lastIndexOf("#*#");
            try {
                // Takes the text between the first and last separator, then the text after the
                // last, so abc#*#home#*#detail yields home and detail. With a single separator or
                // none, substring throws; the exception is swallowed and the event still counts as
                // handled.
                PageStartDeliver.sendPageStartWithUrl(
                    name.substring(firstSep + 3, lastSep),
                    name.substring(lastSep + 3), pv.getDuration());
            } catch (Throwable e) {}
            return true;
        }
        return false;
    }
}
