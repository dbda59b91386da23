package com.iqiyi.passportsdk.mdevice;

/**
 * The entrance a password or phone flow was opened from (0 default, 4 under login...), which the
 * flow's pages read back as type and as mode.
 */
public class Device {

    public int type;
    public int mode;

    public static Device create(int type) {
        Device device = new Device();
        device.type = type;
        device.mode = type;
        return device;
    }
}
