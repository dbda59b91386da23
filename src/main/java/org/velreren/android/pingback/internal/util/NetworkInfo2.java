package org.velreren.android.pingback.internal.util;

import android.content.Context;

import org.velreren.net.util.NetworkUtils;

/**
 * The network the pingback goes out on, as the collector's "ntwk" value.
 */
public final class NetworkInfo2 {

    private NetworkInfo2() {
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.getNetworkType(context) != NetworkUtils.NetworkType.NONE;
    }

    /**
     * "-1" offline, "1" Wi-Fi, "2" 2G, "3" 3G, "4" 4G, "5" 5G, "0" other.
     */
    public static String getNetworkType(Context context) {
        switch (NetworkUtils.getNetworkType(context)) {
            case NONE:
                return "-1";
            case WIFI:
                return "1";
            case MOBILE_2G:
                return "2";
            case MOBILE_3G:
                return "3";
            case MOBILE_4G:
                return "4";
            case MOBILE_5G:
                return "5";
            default:
                return "0";
        }
    }
}
