package kit.core.device;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id: its Android id (Settings.Secure.ANDROID_ID), "" when it has none.
 */
public class DeviceUtils {
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
