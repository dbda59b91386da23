package com.iqiyi.passportsdk.mdevice;

import android.app.Activity;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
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

    /**
     * Fetches the primary-device state of the signed-in account into MdeviceCache, where the
     * device and phone pages read it; a refused or failed fetch leaves the cache as it was.
     */
    public static void check(Activity activity) {
        MdeviceApiNew.getMdeviceInfo(new ResponseCallback<DeviceStatus>() {
            @Override
            public void onSuccess2(DeviceStatus status) {
                if (status != null && "A00000".equals(status.code)) {
                    MdeviceCache.getInstance().setMdeviceInfo(status);
                }
            }

            @Override
            public void onFailure(Object error) {
            }
        });
    }
}
