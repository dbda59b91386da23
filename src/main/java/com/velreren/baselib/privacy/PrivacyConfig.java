/*
 * Settings PrivacyGuard consults: license and authorization checks, cache seconds per interval
 * level, and a Context.
 */
package com.velreren.baselib.privacy;

import android.content.Context;

public interface PrivacyConfig {
    boolean isLicensed();

    boolean isAuthorized(Context context);

    long getIntervalSeconds(int intervalLevel);

    Context getContext();
}
