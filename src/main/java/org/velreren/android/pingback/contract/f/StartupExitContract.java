/*
 * This is the shared body of the startup and exit pingbacks. The kind passed by the subclass picks
 * the "t" value, the URL path and the first param part, while the chained setters fill os, re and
 * tm. The self type T lets AppStartupContract.obtain().setOs(...).setTime(...) keep the subclass
 * type.
 */
package org.velreren.android.pingback.contract.f;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackConfig2;
import org.velreren.android.pingback.contract.PingbackContract;
import org.velreren.android.pingback.legacy.LegacyPingbackSingletonOne;
import org.velreren.android.pingback.processor.ProcessorRegistry;

/**
 * The app start-up and exit pingbacks (type "startupexit_pbcldctr"), told apart by their kind
 * ("startup" or "exit"): setOs/setResolution/setTime set the os, re (screen) and tm (time) fields.
 */
public abstract class StartupExitContract<T extends StartupExitContract<T>> extends PingbackContract {
    private final String kind;
    private String os;
    private String re;
    private String tm;

    StartupExitContract(String kind) {
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    public T setOs(String os) {
        this.os = os;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setResolution(String re) {
        this.re = re;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setTime(String tm) {
        this.tm = tm;
        return (T) this;
    }

    /** Hands this instance back to its pool. */
    abstract void release();

    @Override
    protected void fillPingback(Pingback pingback) {
        super.fillPingback(pingback);
        // These are added after super.fillPingback and before both processors run on the pingback.
        pingback.addParam("t", kind);
        pingback.addParam("os", os);
        pingback.addParam("re", re);
        pingback.addParam("tm", tm);
        pingback.applyProcessor(LegacyPingbackSingletonOne.getInstance(), true);
        pingback.applyProcessor(ProcessorRegistry.resolve(pingback), true);
    }

    @Override
    protected String getBaseUrl() {
        // For kind "exit" this gives the request host followed by "/exit".
        return PingbackConfig2.getRequestHost() + "/" + kind;
    }

    @Override
    public String getTypeName() {
        return "startupexit_pbcldctr";
    }

    @Override
    protected String[] getParamParts() {
        // The parts are kind, os and tm in that order; re is left out.
        return new String[] {kind, os, tm};
    }

    @Override
    protected void setDefaults() {
        super.setDefaults();
        // These run after super.setDefaults, so these two flags override whatever it sets.
        sync = true;
        realtime = true;
    }

    @Override
    protected void reset() {
        super.reset();
        os = null;
        re = null;
        tm = null;
        // release runs last, after the fields are cleared. androidx SimplePool throws
        // IllegalStateException when the instance is already in the pool; catching it lets a
        // second reset end quietly.
        try {
            release();
        } catch (IllegalStateException e) {
            // already pooled: dropped
        }
    }
}
