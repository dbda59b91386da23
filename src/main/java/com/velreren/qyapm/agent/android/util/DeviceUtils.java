package com.velreren.qyapm.agent.android.util;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceUtils {
    /** The app's heap limit in MB (ActivityManager.getMemoryClass), 0 without a context. */
    public static int getMemoryClass(Context context) {
        if (context == null) {
            return 0;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null ? 0 : am.getMemoryClass();
    }
}
