package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.login.DeviceInfoParser;

/**
 * The device a scanned QR code stands for, fetched before the authorization page shows it.
 */
public class DeviceManager {

    private static final DeviceManager INSTANCE = new DeviceManager();

    private DeviceInfoParser.DeviceInfo deviceInfo;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public DeviceInfoParser.DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfoParser.DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
