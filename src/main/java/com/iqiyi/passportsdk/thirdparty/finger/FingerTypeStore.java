package com.iqiyi.passportsdk.thirdparty.finger;

import com.iqiyi.psdk.base.db.SpHelper;

/**
 * What is stored about this device's fingerprint login: whether the server has a fingerprint
 * registered for the user (read back by PassportPrefs.isFingerAlreadyRegistered) and the finger
 * type found for each check.
 */
public final class FingerTypeStore {

    private static final String SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";

    private FingerTypeStore() {
    }

    public static void setFingerRegistered(boolean registered) {
        SpHelper.putBoolean("KEY_FINGER_ALREADY_REGISTER", registered, SP_NAME);
    }

    public static void saveFingerType(String key, String type) {
        SpHelper.putStringFrom("KEY_FINGER_TYPE_" + key, type, SP_NAME);
    }

    public static void clearFingerType(String key) {
        SpHelper.putStringFrom("KEY_FINGER_TYPE_" + key, "", SP_NAME);
    }

    /**
     * A keystore-backed fingerprint login needs a fingerprint sensor with a finger enrolled.
     */
    public static boolean isKeystoreSupported() {
        return FingerCapability.isAvailable();
    }
}
