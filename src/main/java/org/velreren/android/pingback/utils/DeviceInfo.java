/*
 * Reads device and app values from Build, the package manager and QyContext, resolving the context
 * through ContextHolder first. getResolution and getClientInstallTime return "" or 0 when no
 * context is found. The session id pairs the device id with a start time fixed once per process.
 */
package org.velreren.android.pingback.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.security.MessageDigest;

import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.context.QyContext;

/**
 * Device and app values that every pingback carries.
 */
public final class DeviceInfo {

    /** Start of this process's session; the session id is derived from it. */
    private static final long SESSION_START = System.currentTimeMillis();

    private DeviceInfo() {
    }

    private static Context context() {
        Context context = ContextHolder.getContext();
        // This falls back to QyContext's app context when ContextHolder has none, for example
        // before a tracker's build() has set it.
        return context != null ? context : QyContext.getAppContext();
    }

    public static String getAppVersion() {
        return QyContext.getClientVersion(context());
    }

    public static String getDeviceId() {
        return QyContext.getQiyiId(context());
    }

    public static String getIqid(Context context) {
        return QyContext.getQiyiId(context);
    }

    public static String getBiqid(Context context) {
        return QyContext.getQiyiId(context);
    }

    public static String getOaid(Context context) {
        return QyContext.getOaid(context);
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /** The screen in pixels, "width*height". */
    public static String getResolution() {
        Context context = context();
        if (context == null) {
            return "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The value comes from the current display metrics; for example, 1080 by 2340 pixels gives
        // "1080*2340".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static long getClientInstallTime() {
        Context context = context();
        if (context == null) {
            return 0L;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime;
        } catch (Exception e) {
            // Any lookup failure, such as a missing package, gives 0, the same as having no
            // context.
            return 0L;
        }
    }

    /**
     * The md5 of the device id and the session start, so one session keeps one id.
     */
    public static String getSessionId(String deviceId) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // SESSION_START is fixed when the class initializes, so every call with the same
            // device id in one process gives the same id. A null device id hashes as the text
            // "null" followed by the millis.
            byte[] digest = md5.digest((deviceId + SESSION_START).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the 16-byte digest becomes 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
