package lib.base.common.utils;

import android.content.Context;

import com.velreren.baselib.privacy.PrivacyApi;

/**
 * The device's own ids, through the privacy guard: the primary one is the Android id, the
 * secondary the IMEI (empty where the phone state may not be read).
 */
public final class DeviceIds {

    private DeviceIds() {
    }

    public static String getPrimaryId(Context context) {
        return PrivacyApi.getPhoneAndId(context);
    }

    public static String getSecondaryId(Context context) {
        return PrivacyApi.getImei(context);
    }
}
