package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.db.SpHelper;

/**
 * Passport settings kept in the SDK's preferences: the server's last answer on the user's
 * fingerprint, the fingerprint auth type set up, and whether the VIP guide is still to be shown.
 */
public final class PassportSpUtils {

    private static final String SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";

    private PassportSpUtils() {
    }

    public static void saveFingerStatus(String code) {
        SpHelper.putStringFrom("KEY_FINGER_STATUS", code, SP_NAME);
    }

    public static void saveAuthType(int authType) {
        SpHelper.putInt("KEY_FINGER_AUTH_TYPE", authType, SP_NAME);
    }

    /**
     * The side of the full-page QR code's frame in dp set for this app; 0 keeps the layout's.
     */
    public static int getQrLayoutSize() {
        return SpHelper.getInt("KEY_QR_LAYOUT_SIZE", 0, SP_NAME);
    }

    public static boolean getVipGuideFlag() {
        return SpHelper.getBoolean("KEY_VIP_GUIDE", true, SP_NAME);
    }

    public static void setVipGuide(boolean show) {
        SpHelper.putBoolean("KEY_VIP_GUIDE", show, SP_NAME);
    }
}
