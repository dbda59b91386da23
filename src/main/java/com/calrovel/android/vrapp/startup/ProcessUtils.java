/*
 * Finds the current process name by matching this process's pid among the running app processes.
 * It then compares that name with the package name to tell the main process from any other
 * process.
 */
package com.calrovel.android.vrapp.startup;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtils {
    /**
     * 获取当前进程名
     *
     * @return 进程名
     */
    public static String getProcessName(Context context) {
        String currentProcessName = "";
        int pid = android.os.Process.myPid();

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    // There is no break after a match, so the loop keeps scanning; if no entry has
                    // this pid, the empty string set above is returned.
                    currentProcessName = process.processName;
                }
            }
        }

        return currentProcessName;
    }

    /**
     * 是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        return getProcessName(context).equals(context.getPackageName());
    }
}
