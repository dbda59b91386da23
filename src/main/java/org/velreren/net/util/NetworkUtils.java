package org.velreren.net.util;

import android.content.Context;

import com.velreren.baselib.net.NetworkHelper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * The device's network type and the kind of a network failure.
 */
public class NetworkUtils {

    public enum NetworkType {
        NONE, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G, OTHER
    }

    /** The device's network, as baselib's {@link NetworkHelper} reads it. */
    public static NetworkType getNetworkType(Context context) {
        com.velreren.baselib.net.NetworkType type = NetworkHelper.getNetworkType(context);
        return type == com.velreren.baselib.net.NetworkType.OFF ? NetworkType.NONE : NetworkType.valueOf(type.name());
    }

    /**
     * Failures to reach the server at all: refused, unreachable, reset, timed out.
     */
    public static boolean isConnectionError(Throwable t) {
        return t instanceof ConnectException || t instanceof NoRouteToHostException
                || t instanceof SocketException || t instanceof InterruptedIOException;
    }

    public static boolean isDnsRelatedError(IOException e) {
        return e instanceof UnknownHostException || isConnectionError(e);
    }
}
