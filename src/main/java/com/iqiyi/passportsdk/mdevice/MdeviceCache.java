package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.mdevice.model.DeviceStatus;

/**
 * The primary-device state last fetched, kept for the pages that need it again.
 */
public class MdeviceCache {

    private static final MdeviceCache INSTANCE = new MdeviceCache();

    private DeviceStatus mdeviceInfo;

    public static MdeviceCache getInstance() {
        return INSTANCE;
    }

    public DeviceStatus getMdeviceInfo() {
        return mdeviceInfo;
    }

    public void setMdeviceInfo(DeviceStatus mdeviceInfo) {
        this.mdeviceInfo = mdeviceInfo;
    }
}
