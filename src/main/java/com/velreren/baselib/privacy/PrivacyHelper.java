/*
 * Resolves one MAC address through PrivacyApi, trying the network-interface lookup and the Wi-Fi
 * MAC lookup in an order chosen by SDK level, and caches the first result for the process.
 */
package com.velreren.baselib.privacy;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.net.SocketException;

import org.velreren.basecore.utils.DebugLog;

public class PrivacyHelper {
    private static boolean whiteMacCached = false;
    private static String cachedWhiteMac = "";

    /**
     * 获取Mac地址，首次结果会被缓存
     */
    public static synchronized String getWhiteMacAddress(Context context) {
        // The flag caches any result, including "", so a failed lookup is never retried;
        // synchronized limits concurrent first calls to one lookup.
        if (whiteMacCached) {
            DebugLog.log("PrivacyApi", "PrivacyHelper_getWhiteMacAddress#cache:", cachedWhiteMac);
            return cachedWhiteMac;
        }
        String whiteMac;
        // From M on the interface lookup goes first; below M the Wi-Fi MAC does. An empty or
        // listed placeholder result triggers the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            whiteMac = getMacByConfig(context);
            DebugLog.log("PrivacyApi", "PrivacyHelper_getWhiteMacAddress#getMacByConfig:", whiteMac);
            if (TextUtils.isEmpty(whiteMac) || PrivacyApi.invalidMacs.contains(whiteMac)) {
                whiteMac = PrivacyApi.getWifiMac(context);
            }
        } else {
            whiteMac = PrivacyApi.getWifiMac(context);
            DebugLog.log("PrivacyApi", "PrivacyHelper_getWhiteMacAddress#getPhWhiteWifiMac:", whiteMac);
            if (TextUtils.isEmpty(whiteMac) || PrivacyApi.invalidMacs.contains(whiteMac)) {
                whiteMac = getMacByConfig(context);
            }
        }
        // Normalizes null so the cache and callers only see strings.
        if (whiteMac == null) {
            whiteMac = "";
        }
        cachedWhiteMac = whiteMac;
        whiteMacCached = true;
        return whiteMac;
    }


    private static String getMacByConfig(Context context) {
        String localMac = "";
        try {
            // wlan0 first, eth0 only if that is empty; a SocketException prints its trace and the
            // method returns "".
            localMac = PrivacyApi.getWhiteMacByInterface(context, "wlan0");
            if (TextUtils.isEmpty(localMac)) {
                localMac = PrivacyApi.getWhiteMacByInterface(context, "eth0");
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return localMac;
    }


}
