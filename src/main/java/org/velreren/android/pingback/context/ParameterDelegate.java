package org.velreren.android.pingback.context;

import android.content.Context;

/**
 * The app's values for the common pingback parameters.
 */
public interface ParameterDelegate {
    Context getContext();

    /** "u": the user's device id. */
    String getUserId();

    /** "p1": the platform id. */
    String getP1();

    /** "de": the device id. */
    String getDeviceId();

    String getHu();

    /** "v": the app version. */
    String getVersion();

    String getExtra();

    String getMkey();

    String getDfp();

    String getMod();

    String getHwt();

    String getPu();

    String getGrayVersion();

    String getAppKey();
}
