package org.velreren.android.pingback.contract.f;

import androidx.core.util.Pools;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackConfig2;
import org.velreren.android.pingback.contract.PingbackContract;
import org.velreren.android.pingback.legacy.LegacyPingbackSingletonOne;
import org.velreren.android.pingback.processor.ProcessorRegistry;

/**
 * The app-startup pingback (type "startupexit_pbcldctr"), under the name its caller uses: p()
 * obtains one, q/r/s set the os, re (screen) and tm (time) fields.
 */
public final class d_2 extends PingbackContract {
    private static final Pools.SimplePool<d_2> pool = new Pools.SimplePool<>(2);

    private String os;
    private String re;
    private String tm;

    private d_2() {
    }

    public static d_2 p() {
        d_2 instance = pool.acquire();
        if (instance == null) {
            instance = new d_2();
        }
        instance.setDefaults();
        return instance;
    }

    public d_2 q(String os) {
        this.os = os;
        return this;
    }

    public d_2 r(String re) {
        this.re = re;
        return this;
    }

    public d_2 s(String tm) {
        this.tm = tm;
        return this;
    }

    @Override
    protected void fillPingback(Pingback pingback) {
        super.fillPingback(pingback);
        pingback.addParam("t", "startup");
        pingback.addParam("os", os);
        pingback.addParam("re", re);
        pingback.addParam("tm", tm);
        pingback.applyProcessor(LegacyPingbackSingletonOne.getInstance(), true);
        pingback.applyProcessor(ProcessorRegistry.resolve(pingback), true);
    }

    @Override
    protected String getBaseUrl() {
        return PingbackConfig2.getRequestHost() + "/startup";
    }

    @Override
    public String getTypeName() {
        return "startupexit_pbcldctr";
    }

    @Override
    protected String[] getParamParts() {
        return new String[] {"startup", os, tm};
    }

    @Override
    protected void setDefaults() {
        super.setDefaults();
        sync = true;
        realtime = true;
    }

    @Override
    protected void reset() {
        super.reset();
        os = null;
        re = null;
        tm = null;
        try {
            pool.release(this);
        } catch (IllegalStateException e) {
            // already pooled: dropped
        }
    }
}
