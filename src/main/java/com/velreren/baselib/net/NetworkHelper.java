/*
 * Reads the active connection through ConnectivityManager and maps it to a NetworkType. The
 * status, fetch and cache methods are thin layers over those two reads. The two cached fields are
 * written only by the cache setters, and they are volatile so a value set on one thread is seen by
 * readers on another.
 */
package com.velreren.baselib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's network as the app reads it: the active connection, its type, and the last state
 * the network-change receiver saw.
 */
public class NetworkHelper {

    private static volatile NetworkType primaryState;
    private static volatile NetworkInfo secondaryState;

    public static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        // Without ACCESS_NETWORK_STATE this call can throw SecurityException, which is treated as
        // no network.
        try {
            info = manager == null ? null : manager.getActiveNetworkInfo();
        } catch (SecurityException ignored) {
        }
        // A network that exists but is not connected counts as none, so every caller gets either
        // null or a connected network.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkInfo(context) != null;
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null) {
            return NetworkType.OFF;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.OTHER;
        }
        // For example, an LTE subtype gives MOBILE_4G and EDGE gives MOBILE_2G. Any subtype not
        // listed, including unknown, falls to MOBILE_3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.MOBILE_5G;
            default:
                return NetworkType.MOBILE_3G;
        }
    }

    /**
     * The network type's name, as a request parameter sends it.
     */
    public static String getNetworkStatus(Context context) {
        // This is never null, because getNetworkType returns OFF instead of null. With no
        // connection it sends "OFF".
        return getNetworkType(context).name();
    }

    public static NetworkType fetchPrimaryState(Context context) {
        return getNetworkType(context);
    }

    public static NetworkInfo fetchSecondaryState(Context context) {
        return getNetworkInfo(context);
    }

    public static void cachePrimaryState(NetworkType state) {
        primaryState = state;
    }

    public static void cacheSecondaryState(NetworkInfo state) {
        secondaryState = state;
    }

    /**
     * This is null until cachePrimaryState is first called.
     */
    public static NetworkType getCachedPrimaryState() {
        return primaryState;
    }

    public static NetworkInfo getCachedSecondaryState() {
        return secondaryState;
    }
}
