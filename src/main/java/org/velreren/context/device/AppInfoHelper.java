/*
 * Caches four app identity strings in static fields, filling each on first use from the app
 * config, the Context or AppUtils, and returning "" rather than null.
 */
package org.velreren.context.device;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.baselib.utils.StringUtils;
import com.velreren.baselib.utils.app.AppUtils;
import com.velreren.baselib.utils.config.AppConfig;

final class AppInfoHelper {
    private static String appKey;
    private static String packageName;
    private static String versionCode;
    private static String channelCode;

    /**
     * An empty cached value counts as unset, so a lookup that yields "" or null is tried again on
     * every call instead of being kept.
     */
    static String getAppKey() {
        if (TextUtils.isEmpty(appKey)) {
            appKey = StringUtils.toStr(AppConfig.getAppKey());
        }
        return nullToEmpty(appKey);
    }

    static String getPackageName(Context context) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        return nullToEmpty(packageName);
    }

    static String getVersionCode(Context context) {
        if (TextUtils.isEmpty(versionCode)) {
            versionCode = String.valueOf(AppUtils.getVersionCode(context));
        }
        return nullToEmpty(versionCode);
    }

    static String getChannelCode(Context context) {
        if (TextUtils.isEmpty(channelCode)) {
            channelCode = String.valueOf(AppUtils.getChannelCode(context));
        }
        return nullToEmpty(channelCode);
    }

    /**
     * Guards every getter so callers get a non-null string.
     */
    private static String nullToEmpty(String text) {
        if (text == null) {
            return "";
        }
        return text;
    }
}
