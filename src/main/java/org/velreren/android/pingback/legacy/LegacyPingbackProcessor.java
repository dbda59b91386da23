/*
 * Deprecated processor that hands every pingback to the CommonParamProcessor singleton. The
 * context and delegate checks of AbstractPingbackProcessor still run, and that processor's result
 * is returned unchanged.
 */
package org.velreren.android.pingback.legacy;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.processor.CommonParamProcessor;
import org.velreren.android.pingback.processor.DeprecatedProcessorBase;

@Deprecated
public class LegacyPingbackProcessor extends DeprecatedProcessorBase {

    @Override
    public boolean process(Pingback pingback) {
        return CommonParamProcessor.getInstance().process(pingback);
    }
}
