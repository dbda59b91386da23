/*
 * Works out and caches the current process name, and answers whether a given process is the
 * current one, the main one, or running at all. getProcessName tries several lookups in order: the
 * public API on Android P and later, then reflection on ActivityThread, then ActivityManager's
 * running processes, and last the /proc cmdline file. It caches the first non-empty result in a
 * static field, which the isCurrentProcess and isMainProcess checks reuse.
 */
package com.iqiyi.cable.process;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.cable.CableManager;
import com.iqiyi.cable.SpecialProcessRules;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtils {

    /**
     * Holds only a non-empty name, so a failed lookup is retried on the next call instead of being
     * cached.
     */
    private static String cachedProcessName;

    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        // Returns null when every lookup fails, and nothing is cached in that case.
        String processName = queryProcessName(context);
        if (!TextUtils.isEmpty(processName)) {
            cachedProcessName = processName;
            return processName;
        }
        return null;
    }

    /**
     * get the name of the process with the given pid from its cmdline file
     */
    private static String readCmdlineName(int pid) {
        BufferedReader reader = null;
        String name = null;
        try {
            // The file is NUL-separated; readLine reads up to the first newline, and trim also
            // drops trailing NULs because String.trim removes every char up to U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            name = reader.readLine();
            if (!TextUtils.isEmpty(name)) {
                name = name.trim();
            }
        } catch (Exception e) {
            // Any read failure leaves name null, and the finally block still closes the reader.
            CableLog.info("Process", "getProcessName read is fail. exception=%s", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    CableLog.info("Process", "getProcessName close is fail. exception=%s", e);
                }
            }
        }
        return name;
    }

    @SuppressLint("DiscouragedPrivateApi")
    private static String queryProcessName(Context context) {
        final int sdkInt = Build.VERSION.SDK_INT;
        // Android P (API 28) exposes the name publicly, so reflection is not needed there.
        if (sdkInt >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }

        try {
            Class<?> cls = Class.forName("android.app.ActivityThread",
                    false,
                    ProcessUtils.class.getClassLoader());
            Method declaredMethod;
            Object invoke;
            // From API 18, ActivityThread has a static currentProcessName; older versions need the
            // current ActivityThread instance and its getProcessName.
            if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                declaredMethod = cls.getDeclaredMethod("currentProcessName");
                declaredMethod.setAccessible(true);
                invoke = declaredMethod.invoke(null);
            } else {
                declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                Method getProcessNameMethod = cls.getDeclaredMethod("getProcessName");
                getProcessNameMethod.setAccessible(true);
                invoke = getProcessNameMethod.invoke(declaredMethod.invoke(null));
            }

            // A non-String or null result falls through to the ActivityManager lookup below
            // instead of being returned.
            if (invoke instanceof String) {
                return (String) invoke;
            }

        } catch (Throwable e) {
            CableLog.info("Process", "Unable to check ActivityThread for processName", e);
        }

        // ActivityThread lookup failed, so ask ActivityManager for the process name
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (actManager == null) {
            return null;
        }
        final int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processInfos = null;
        try {
            // This call can throw at runtime; the failure is logged and the lookup moves on to the
            // cmdline fallback.
            processInfos = actManager.getRunningAppProcesses();
        } catch (RuntimeException e) {
            CableLog.info("Process", "getRunningAppProcesses fail. exception=%s", e);
        }
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo proInfo : processInfos) {
                // Matches on this process's pid, and skips entries with an empty name.
                if (proInfo.pid == pid && !TextUtils.isEmpty(proInfo.processName)) {
                    return proInfo.processName;
                }
            }
        }

        // fall back to reading the process name from cmdline
        String name = readCmdlineName(pid);
        // The cmdline result is accepted only if it contains the app's package name, which filters
        // out empty or unrelated values.
        if (!TextUtils.isEmpty(name) && name.contains(context.getPackageName())) {
            return name;
        }

        return null;
    }

    /**
     * Empty binderProcess means the main process. A name containing ":" is treated as a suffix, so
     * ":push" in package app.demo is compared with "app.demo:push". Any other name must equal the
     * full process name.
     */
    public static boolean isCurrentProcess(Context context, String binderProcess) {
        if (TextUtils.isEmpty(binderProcess)) {
            return isMainProcess(context);
        } else if (binderProcess.contains(":")) {
            return (context.getPackageName() + binderProcess).equals(getProcessName(context));
        } else {
            return binderProcess.equals(getProcessName(context));
        }
    }

    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(getProcessName(context), context.getPackageName());
    }

    /**
     * Compares the given name with the package name and does not look up the current process.
     */
    public static boolean isPackageProcess(Context context, String processName) {
        return TextUtils.equals(processName, context.getPackageName());
    }

    /**
     * Rules in SpecialProcessRules take priority and return true. When CableManager disables
     * process queries, the answer is false without asking the system. Otherwise the name must
     * exactly match a running process's full name, so ":"-suffix names are not expanded here.
     */
    public static boolean isProcessRunning(Context context, String process) {
        if (SpecialProcessRules.isAlwaysRunning(process)) {
            return true;
        }

        if (!CableManager.getInstance().isProcessQueryEnabled()) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = null;
            try {
                processInfos = am.getRunningAppProcesses();
            } catch (RuntimeException e) {
                CableLog.info("Process", "getRunningAppProcesses fail. exception=%s", e);
            }
            if (processInfos != null) {
                for (ActivityManager.RunningAppProcessInfo proInfo : processInfos) {
                    if (TextUtils.equals(proInfo.processName, process)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
