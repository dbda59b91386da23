/*
 * Answers region, channel and platform-code strings for the running app, asking an optional
 * ChannelProvider first and falling back to values derived from the AppFlavor checks or the
 * configured Platform. Region and platform code are cached in static fields after the first
 * fallback, so later calls return the cached value without checking the flavor again. The Platform
 * is GPHONE until setPlatform changes it.
 */
package org.velreren.context.device;

import android.content.Context;
import android.text.TextUtils;

public class ChannelHelper {
    private static ChannelProvider sChannelProvider;
    private static Platform sPlatform = Platform.GPHONE;
    private static String sPlatformCode;
    private static String sRegion;
    private static String sChannelOverride;

    public enum Platform {GPHONE, GPAD, GPLAY, PPS, OTHER}

    public interface ChannelProvider {
        String getRegion(Context context);

        String getChannel(Context context);

        String getPlatformCode(Context context);
    }

    /**
     * A non-empty provider answer is returned on each call and is not cached; only the
     * flavor-derived default is stored in sRegion.
     */
    public static String getRegion(Context context) {
        if (sChannelProvider != null) {
            String region = sChannelProvider.getRegion(context);
            if (!TextUtils.isEmpty(region)) {
                return region;
            }
        }
        if (!TextUtils.isEmpty(sRegion)) {
            return sRegion;
        } else {
            String region;
            // The checks run in order, so an app that is both PPS and i18n gets "1".
            if (AppFlavor.isPpsApp(context)) {
                region = "1";
            } else if (AppFlavor.isI18nApp(context)) {
                region = "i18nvideo";
            } else {
                region = "0";
            }
            sRegion = region;
            return region;
        }
    }

    public static Platform getPlatform() {
        return sPlatform;
    }

    /**
     * Precedence is override, then a non-empty provider channel, then "GPad" or "GPhone" from the
     * current Platform; GPLAY, PPS and OTHER all fall through to "GPhone".
     */
    public static String getChannel(Context context) {
        if (hasChannelOverride()) {
            return sChannelOverride;
        } else if (sChannelProvider != null) {
            String channel = sChannelProvider.getChannel(context);
            if (!TextUtils.isEmpty(channel)) {
                return channel;
            }
        }
        return isGPad() ? "GPad" : "GPhone";
    }

    public static String getPlatformCode(Context context) {
        if (sChannelProvider != null) {
            String platformCode = sChannelProvider.getPlatformCode(context);
            if (!TextUtils.isEmpty(platformCode)) {
                return platformCode;
            }
        }
        if (!TextUtils.isEmpty(sPlatformCode)) {
            return sPlatformCode;
        } else {
            String platformCode;
            // First match wins: a pad app that is also a PPS app gets "11", not "5".
            if (AppFlavor.isPadApp(context)) {
                platformCode = "11";
            } else if (AppFlavor.isPpsApp(context)) {
                platformCode = "5";
            } else if (AppFlavor.isI18nApp(context)) {
                platformCode = "1070";
            } else {
                platformCode = "10";
            }
            sPlatformCode = platformCode;
            return platformCode;
        }
    }

    public static boolean isGPad() {
        return getPlatform() == Platform.GPAD;
    }

    public static boolean isGPlay() {
        return getPlatform() == Platform.GPLAY;
    }

    public static boolean hasChannelOverride() {
        return !TextUtils.isEmpty(sChannelOverride);
    }

    public static void setPlatform(Platform platform) {
        sPlatform = platform;
    }

}
