package com.iqiyi.passportsdk.mdevice;

/**
 * Holds the callback of the primary-device flow the host is waiting on; the account pages clear it
 * when they close.
 */
public class MdeviceManager {

    private static final MdeviceManager INSTANCE = new MdeviceManager();

    private MdeviceCallback callback;

    public static MdeviceManager getInstance() {
        return INSTANCE;
    }

    public MdeviceCallback getCallback() {
        return callback;
    }

    public void setCallback(MdeviceCallback callback) {
        this.callback = callback;
    }
}
