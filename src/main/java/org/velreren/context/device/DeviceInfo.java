/*
 * Builds small JSON strings about the hardware: the core count from the runtime, memory in
 * megabytes and Build.HARDWARE. getDeviceInfo reports total device RAM through ActivityManager,
 * while getPerformanceInfo reports this process's heap limit.
 */
package org.velreren.context.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's hardware, for the "dev_hw" parameter.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** CPU cores, memory (MB) and the hardware name. */
    public static String getDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("cpu", Runtime.getRuntime().availableProcessors());
            json.put("mem", totalMemoryMb(context));
            json.put("hw", Build.HARDWARE == null ? "" : Build.HARDWARE);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** The same without the system service: CPU cores and this process's memory limit (MB). */
    public static String getPerformanceInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("cpu", Runtime.getRuntime().availableProcessors());
            // maxMemory is in bytes: 268435456 bytes gives 256.
            json.put("mem", Runtime.getRuntime().maxMemory() / (1024 * 1024));
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    private static long totalMemoryMb(Context context) {
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without a context or the service, memory is reported as 0.
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is in bytes: 4294967296 bytes gives 4096.
        return info.totalMem / (1024 * 1024);
    }
}
