/*
 * Base ParameterDelegate that supplies fallback values. The context comes from ContextHolder, and
 * the device id and app version come from DeviceInfo. getHu returns the default value "-1", and
 * every other getter shown here returns an empty string. Subclasses override only what they have:
 * ParameterDelegateWrapper keeps the empty getHwt and getGrayVersion, so CommonParamProcessor
 * leaves hwt and grayv out.
 */
package org.velreren.android.pingback.context;

import android.content.Context;

import org.velreren.android.pingback.utils.DeviceInfo;

public abstract class DefaultParameterDelegate implements ParameterDelegate {

    protected DefaultParameterDelegate() {
    }

    public String getDefaultValue() {
        return "-1";
    }

    @Override
    public Context getContext() {
        return ContextHolder.getContext();
    }

    @Override
    public String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }

    @Override
    public String getHu() {
        return getDefaultValue();
    }

    @Override
    public String getVersion() {
        return DeviceInfo.getAppVersion();
    }

    @Override
    public String getExtra() {
        return "";
    }

    @Override
    public String getMkey() {
        return "";
    }

    @Override
    public String getDfp() {
        return "";
    }

    @Override
    public String getMod() {
        return "";
    }

    @Override
    public String getHwt() {
        return "";
    }

    @Override
    public String getPu() {
        return "";
    }

    @Override
    public String getGrayVersion() {
        return "";
    }

    @Override
    public String getAppKey() {
        return "";
    }
}
