package com.iqiyi.passportsdk.mdevice.model;

/**
 * The primary-device state of the account on this device. loginState: 0 no primary device, 1 this
 * device is the primary one, 2 this device is another account's primary device, 3 and 4 another
 * device is the account's primary one.
 */
public class DeviceStatus {

    public String code;
    public String message;
    public int loginState;
    public String userName;
    public String deviceName;
    public OnlineLimit onlineLimit;
    public ProtectStatus protectStatus;

    public static class OnlineLimit {
        public int isOverLimit;
    }

    /**
     * The device lock: protectStatus is 1 while it is on.
     */
    public static class ProtectStatus {
        public int protectStatus;
    }

    public int getLoginState() {
        return loginState;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setProtectStatus(boolean on) {
        if (protectStatus == null) {
            protectStatus = new ProtectStatus();
        }
        protectStatus.protectStatus = on ? 1 : 0;
    }

    public void setMasterState(boolean master) {
        loginState = master ? 1 : 0;
    }
}
