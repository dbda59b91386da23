/*
 * Gives the device model name and the name of the current process. The process name comes from the
 * platform call on Android 9 and later; on older versions it comes from matching this pid in the
 * running-process list. When no match is found, the package name is used.
 */
package com.velreren.baselib.utils.device;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

/**
 * The device's name and the name of the process the code runs in.
 */
public class DeviceHelper {

    public static String getDeviceName() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On these versions the context is not needed, so a null context still gets the
            // process name.
            return Application.getProcessName();
        }
        ActivityManager manager = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            int pid = android.os.Process.myPid();
            // The list holds only processes visible to this app, which includes its own process; a
            // match on pid gives that process's name.
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // This is also the fallback for a null context, which yields "".
        return context == null ? "" : context.getPackageName();
    }
}
