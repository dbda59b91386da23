package org.velreren.android.pingback.context;

import android.content.Context;

/**
 * The older form of the app's pingback values; ParameterDelegateWrapper adapts it to a
 * ParameterDelegate.
 */
public interface PingbackContext {
    Context getContext();

    String getDefaultValue();

    String getDeviceId();

    String getDeviceId2();

    String getUserId();

    String getVersion();

    String getExtra();

    String getMkey();

    String getDfp();

    String getMod();

    String getMod2();

    String getPu();

    String getAppKey();
}
