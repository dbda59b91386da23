/*
 * Gathers device values for request parameters: the OS release, the SIM state, whether the device
 * is charging, and the local time as text. Each method works without shared state, and a null
 * context gives a neutral value rather than an error.
 */
package com.velreren.baselib.utils.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device state for the request parameters.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /** The SIM state (TelephonyManager.SIM_STATE_*). */
    public static int getSid(Context context) {
        TelephonyManager tm = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no context or no telephony service, the result is SIM_STATE_UNKNOWN.
        return tm == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm.getSimState();
    }

    /** "1" while the device is charging, else "0". */
    public static String getIsc(Context context) {
        if (context == null) {
            return "0";
        }
        // With a null receiver, nothing is registered; the call only returns the last sticky
        // battery broadcast, or null.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing intent or a missing extra gives -1, which counts as not charging.
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A battery that is full while plugged in counts as charging, so STATUS_FULL gives "1" as
        // well.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                ? "1" : "0";
    }

    /** The local date and time. */
    public static String getLdt() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the device's default time zone, and Locale.US keeps the digits ASCII, for example
        // "2020-01-02 03:04:05" in that pattern.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
