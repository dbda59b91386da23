/*
 * Builds the device description as JSON text in buildDfp, from Build fields, display metrics,
 * CpuInfo, locale, time zone, package name and ANDROID_ID. A random "seed" is added when
 * setEnabled(true) was called or when the caller passes isNewDevice.
 */
package com.velreren.security.fingerprint.request;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.velreren.security.fingerprint.util.CpuInfo;
import com.velreren.security.fingerprint.wrapper.log.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Collects the device's environment (build, screen, CPU, locale, ids) into the JSON text that is
 * sent as "dim". When enabled (a new device was asked for) a fresh random seed is added, so the
 * API hands out a new fingerprint.
 */
public class DfpCollector {
    private final Context context;
    private boolean enabled;

    public DfpCollector(Context context) {
        // Keeps the application context when there is one, so the collector holds no shorter-lived
        // context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String buildDfp(boolean isNewDevice) {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("device", Build.DEVICE);
            info.put("board", Build.BOARD);
            info.put("os", "android");
            info.put("sdk", Build.VERSION.SDK_INT);
            info.put("release", Build.VERSION.RELEASE);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Written as width x height @ dpi, e.g. "1080x2340@440".
            info.put("screen", dm.widthPixels + "x" + dm.heightPixels + "@" + dm.densityDpi);
            CpuInfo cpu = CpuInfo.getInstance();
            info.put("cpu_cores", cpu.getCoreCount());
            info.put("cpu_freq", cpu.getMaxFrequency());
            info.put("cpu_hw", cpu.getHardware());
            info.put("locale", Locale.getDefault().toString());
            info.put("tz", TimeZone.getDefault().getID());
            info.put("pkg", context.getPackageName());
            // A null value makes JSONObject drop the key instead of storing null.
            info.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            if (enabled || isNewDevice) {
                // Each call gets a fresh UUID, so the seed differs from call to call.
                info.put("seed", UUID.randomUUID().toString());
            }
        } catch (JSONException | RuntimeException e) {
            // A failing field ends collection: keys put before it stay and later ones are missing.
            // The text is still returned, "{}" at worst.
            LogHelper.log("DfpCollector", e);
        }
        return info.toString();
    }
}
