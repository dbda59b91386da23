package org.velreren.android.pingback.legacy;

/**
 * The common parameters of the older act pingbacks (block, click and page views).
 */
@Deprecated
public class LegacyActParams extends LegacyPingbackProcessor {
    private static final LegacyActParams INSTANCE = new LegacyActParams();

    private LegacyActParams() {
    }

    public static LegacyActParams getInstance() {
        return INSTANCE;
    }
}
