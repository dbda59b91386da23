/*
 * Reads two facts about the running app from the package manager: the installed version code, and
 * the CHANNEL meta-data value from the manifest. Any failure, such as a null context or a missing
 * package, is absorbed and turned into 0 or "".
 */
package com.velreren.baselib.utils.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's version code and the channel it was distributed through.
 */
public final class AppUtils {

    private AppUtils() {
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // This is the int version code; for a value too large for an int, only the low 32 bits
            // come back in this field.
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The manifest's meta-data "CHANNEL"; "" when there is none. */
    public static String getChannelCode(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // The Bundle's value can be a number when the manifest value looks numeric, which is
            // why it is read as an Object and then turned into text.
            Object channel = meta == null ? null : meta.get("CHANNEL");
            return channel == null ? "" : String.valueOf(channel);
        } catch (Exception e) {
            return "";
        }
    }
}
