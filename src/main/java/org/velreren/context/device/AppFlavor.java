package org.velreren.context.device;

import android.content.Context;

/**
 * Which build of the video app this is, by its package name: the PPS, international and pad
 * builds carry their own suffix; this app is the plain build.
 */
public final class AppFlavor {

    private AppFlavor() {
    }

    private static String pkg(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static boolean isPpsApp(Context context) {
        return pkg(context).endsWith(".pps");
    }

    public static boolean isNotPpsApp(Context context) {
        return !isPpsApp(context);
    }

    public static boolean isI18nApp(Context context) {
        return pkg(context).endsWith(".i18n");
    }

    public static boolean isPadApp(Context context) {
        return pkg(context).endsWith(".pad");
    }
}
