/*
 * Adapts a PingbackContext to the ParameterDelegate that processors read, forwarding each getter
 * but not always to the method of the same name: getDeviceId goes to getDeviceId2, getHu to
 * getDeviceId, getMod to getMod2 and getP1 to getMod. getHwt and getGrayVersion are not forwarded
 * and keep the empty strings from DefaultParameterDelegate. A null delegate is replaced by the
 * DefaultPingbackContext singleton, so the field is never null.
 */
package org.velreren.android.pingback.context;

import android.content.Context;

public final class ParameterDelegateWrapper extends DefaultParameterDelegate {

    /**
     * Shared wrapper around the DefaultPingbackContext singleton.
     */
    public static final ParameterDelegate DEFAULT_CONTEXT = new ParameterDelegateWrapper(DefaultPingbackContext.getInstance());

    private final PingbackContext delegate;

    public ParameterDelegateWrapper(PingbackContext delegate) {
        this.delegate = delegate == null ? DefaultPingbackContext.getInstance() : delegate;
    }

    @Override
    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    public String getExtra() {
        return delegate.getExtra();
    }

    @Override
    public String getMkey() {
        return delegate.getMkey();
    }

    @Override
    public String getDeviceId() {
        return delegate.getDeviceId2();
    }

    @Override
    public String getUserId() {
        return delegate.getUserId();
    }

    @Override
    public String getDfp() {
        return delegate.getDfp();
    }

    @Override
    public String getMod() {
        return delegate.getMod2();
    }

    @Override
    public String getHu() {
        // Example: wrapping a MutableParameterDelegate subclass that does not override getDeviceId
        // makes hu come out as "-1".
        return delegate.getDeviceId();
    }

    @Override
    public String getPu() {
        return delegate.getPu();
    }

    @Override
    public String getP1() {
        return delegate.getMod();
    }

    @Override
    public String getAppKey() {
        return delegate.getAppKey();
    }

    @Override
    public String getDefaultValue() {
        return delegate.getDefaultValue();
    }

    @Override
    public String getVersion() {
        return delegate.getVersion();
    }
}
