/*
 * Singleton PingbackContext used as the fallback when no real context is supplied. Identity
 * getters with no meaningful fallback all go through warnNotSet, which logs an error on every call
 * and returns an empty string. The shared defaultWarned flag lets the usage statistic go out once,
 * from whichever of warnNotSet or getContext runs first. mod and dfp come from
 * MutableParameterDelegate and start empty.
 */
package org.velreren.android.pingback.context;

import android.content.Context;

import org.velreren.android.pingback.internal.log.FeatureFlags;
import org.velreren.android.pingback.internal.utils.PingbackLog;
import org.velreren.android.pingback.internal.utils.PingbackStats;

public final class DefaultPingbackContext extends MutableParameterDelegate {

    private static final PingbackContext INSTANCE = new DefaultPingbackContext();

    /**
     * Set by the first usage report; warnNotSet and getContext both check it, so later calls skip
     * the report.
     */
    private boolean defaultWarned = false;

    private DefaultPingbackContext() {
    }

    public static PingbackContext getInstance() {
        return INSTANCE;
    }

    private String warnNotSet() {
        Throwable error = new IllegalArgumentException("PingbackContext is NOT SET!");
        PingbackLog.error("PingbackManager", error);
        if (!defaultWarned) {
            PingbackStats.report("PM_PingbackContext_Uninitialized",
                    "Default PingbackContext is used.", 100);
            defaultWarned = true;
        }
        return "";
    }

    @Override
    public Context getContext() {
        // When FeatureFlags.isDebug() is true, reading the context sends no report, but warnNotSet
        // still sends one.
        if (!FeatureFlags.isDebug() && !defaultWarned) {
            PingbackStats.report("PM_PingbackContext_Uninitialized",
                    "Default PingbackContext is used.", 100);
            defaultWarned = true;
        }
        return ContextHolder.getContext();
    }

    @Override
    public String getExtra() {
        return warnNotSet();
    }

    @Override
    public String getAppKey() {
        return warnNotSet();
    }

    @Override
    public String getMkey() {
        return warnNotSet();
    }

    @Override
    public String getPu() {
        return warnNotSet();
    }

    @Override
    public String getMod2() {
        return warnNotSet();
    }

    @Override
    public String getUserId() {
        return warnNotSet();
    }
}
