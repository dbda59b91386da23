package org.velreren.android.pingback;

import org.velreren.android.pingback.processor.CommonParamProcessor;
import org.velreren.android.pingback.processor.PingbackProcessor;

/**
 * Where a pingback without its own URL or processor gets them.
 */
public final class PingbackHub {
    private static final PingbackHub INSTANCE = new PingbackHub();

    public static PingbackHub getInstance() {
        return INSTANCE;
    }

    /** The event endpoint of the collector. */
    public String getDefaultUrl() {
        return PingbackConfig2.getBaseUrl() + "/evt";
    }

    /** The common parameters go on every pingback to the collector. */
    public PingbackProcessor getProcessor(String url) {
        return url != null && url.startsWith(PingbackConfig2.getRequestHost())
                ? CommonParamProcessor.getInstance() : null;
    }

    /** A delayed pingback gets the common parameters again when it goes out. */
    public PingbackProcessor getDefaultProcessor() {
        return CommonParamProcessor.getInstance();
    }
}
