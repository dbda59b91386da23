/*
 * Deprecated base PingbackContext that keeps mod and dfp as mutable fields, both starting as empty
 * strings and changed through setMod and setDfp. getDeviceId returns the default value "-1", while
 * getDeviceId2 returns the DeviceInfo device id. ParameterDelegateWrapper relies on that split,
 * mapping its getHu to getDeviceId and its getDeviceId to getDeviceId2.
 */
package org.velreren.android.pingback.context;

import android.content.Context;

import org.velreren.android.pingback.utils.DeviceInfo;

@Deprecated
public abstract class MutableParameterDelegate implements PingbackContext {

    private String mod = "";
    private String dfp = "";

    @Override
    public Context getContext() {
        return ContextHolder.getContext();
    }

    @Override
    public String getDefaultValue() {
        return "-1";
    }

    @Override
    public String getDeviceId() {
        return getDefaultValue();
    }

    @Override
    public String getDfp() {
        return dfp;
    }

    @Override
    public String getMod() {
        return mod;
    }

    @Override
    public String getVersion() {
        return DeviceInfo.getAppVersion();
    }

    @Override
    public String getDeviceId2() {
        return DeviceInfo.getDeviceId();
    }

    public void setMod(String mod) {
        this.mod = mod;
    }

    public void setDfp(String dfp) {
        this.dfp = dfp;
    }
}
