/*
 * Reports whether Build.MANUFACTURER is HUAWEI or HONOR, compared ignoring case.
 */
package lib.base.common.utils;

import android.os.Build;

/**
 * Who made the device.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
