/*
 * Lazily created singleton processor that fills in the common parameters of a pingback. Identity
 * values come from the ParameterDelegate, and device, session and network values from DeviceInfo
 * and NetworkInfo2. It also adds the creation time and the fixed os value "android". Every value
 * is added with addParamIfAbsent, and the base class checks have already passed before this runs.
 */
package org.velreren.android.pingback.processor;

import android.content.Context;
import android.text.TextUtils;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.internal.util.NetworkInfo2;
import org.velreren.android.pingback.utils.DeviceInfo;

public class CommonParamProcessor extends AbstractPingbackProcessor {

    private static volatile CommonParamProcessor instance = null;

    private CommonParamProcessor() {
    }

    /**
     * Double-checked locking on a volatile field, so at most one instance is published and other
     * threads see it fully constructed.
     */
    public static CommonParamProcessor getInstance() {
        if (instance == null) {
            synchronized (CommonParamProcessor.class) {
                if (instance == null) {
                    instance = new CommonParamProcessor();
                }
            }
        }
        return instance;
    }

    @Override
    protected boolean doProcess(Pingback pingback, Context context, ParameterDelegate delegate) {
        // The delegate's getDeviceId feeds both de and the session id. Through
        // ParameterDelegateWrapper this is the context's getDeviceId2, that is
        // DeviceInfo.getDeviceId(), while the hu parameter below uses getHu, which the wrapper
        // maps to the context's getDeviceId.
        String hu = delegate.getDeviceId();
        // stime is the pingback's creation time, not the processing time, so a pingback processed
        // later still carries the moment it was made.
        pingback.addParamIfAbsent("u", delegate.getUserId())
                .addParamIfAbsent("pu", delegate.getPu())
                .addParamIfAbsent("p1", delegate.getP1())
                .addParamIfAbsent("v", delegate.getVersion())
                .addParamIfAbsent("dfp", delegate.getDfp())
                .addParamIfAbsent("de", hu)
                .addParamIfAbsent("sid", DeviceInfo.getSessionId(hu))
                .addParamIfAbsent("stime", String.valueOf(pingback.getCreateTime()))
                .addParamIfAbsent("mod", delegate.getMod())
                .addParamIfAbsent("iqid", DeviceInfo.getIqid(context))
                .addParamIfAbsent("biqid", DeviceInfo.getBiqid(context))
                .addParamIfAbsent("oaid", DeviceInfo.getOaid(context))
                .addParamIfAbsent("mkey", delegate.getMkey())
                .addParamIfAbsent("model", DeviceInfo.getModel())
                .addParamIfAbsent("os", "android")
                .addParamIfAbsent("osv", DeviceInfo.getOsVersion())
                .addParamIfAbsent("ntwk", NetworkInfo2.getNetworkType(context))
                .addParamIfAbsent("citime", String.valueOf(DeviceInfo.getClientInstallTime()))
                .addParamIfAbsent("hu", delegate.getHu())
                .addParamIfAbsent("re", DeviceInfo.getResolution());
        // hwt and grayv are added only when non-empty. A delegate that keeps the
        // DefaultParameterDelegate defaults, such as ParameterDelegateWrapper, returns "" for
        // both, so these keys are left out.
        if (!TextUtils.isEmpty(delegate.getHwt())) {
            pingback.addParamIfAbsent("hwt", delegate.getHwt());
        }
        if (!TextUtils.isEmpty(delegate.getGrayVersion())) {
            pingback.addParamIfAbsent("grayv", delegate.getGrayVersion());
        }
        // Always true once reached; failures are reported only by the checks in process.
        return true;
    }
}
