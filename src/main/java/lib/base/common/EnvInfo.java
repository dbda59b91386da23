package lib.base.common;

import android.os.Build;

/**
 * The environment an id was made in (device model and OS build), for signing cached ids.
 */
public final class EnvInfo {

    private EnvInfo() {
    }

    public static String getEnvTag() {
        return Build.MODEL + "_" + Build.VERSION.SDK_INT + "_" + Build.FINGERPRINT;
    }
}
