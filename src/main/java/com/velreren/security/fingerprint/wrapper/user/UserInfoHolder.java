/*
 * Static facade that answers identifier queries from the current UserInfoSource, which starts as
 * ModuleUserInfo.
 */
package com.velreren.security.fingerprint.wrapper.user;

import android.content.Context;

public class UserInfoHolder {

    private static UserInfoSource source;

    static {
        source = new ModuleUserInfo();
    }

    public static String getUserId() {
        return source.getUserId();
    }

    public static String getQiyiId(Context context) {
        return source.getQiyiId(context);
    }

    public static String getDeviceId(Context context) {
        return source.getDeviceId(context);
    }

    public static String getPassportUserId() {
        return source.getPassportUserId();
    }

    /**
     * Null is ignored, so configuring without a user-info source keeps ModuleUserInfo or the last
     * non-null source.
     */
    public static void setUserInfoSource(UserInfoSource source) {
        if (source != null) {
            UserInfoHolder.source = source;
        }
    }
}
