package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.mdevice.model.DeviceStatus;

/**
 * Rules the primary device puts on the account.
 */
public class MdeviceChecker {

    /**
     * The phone may be changed from this device when the account has no primary device or this
     * device is it; not when another device is the primary one, nor before the state is known.
     */
    public static boolean canChangePhone() {
        DeviceStatus status = MdeviceCache.getInstance().getMdeviceInfo();
        return status != null && (status.getLoginState() == 0 || status.getLoginState() == 1);
    }
}
