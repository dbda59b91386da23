/*
 * Supplies user, passport and device identifiers; two of them need a Context.
 */
package com.velreren.security.fingerprint.wrapper.user;

import android.content.Context;

public interface UserInfoSource {
    String getUserId();

    String getQiyiId(Context context);

    String getDeviceId(Context context);

    String getPassportUserId();
}
