package com.iqiyi.passportsdk.thirdparty.finger;

import org.velreren.video.module.icommunication.Callback;

/**
 * Stand-in for the UAF (FIDO) client of the third-party fingerprint SDK (not served). It asks the
 * phone's fingerprint sensor (FingerprintManager) and answers with a UAF response, the server's
 * request signed by the finger key, or with "cancel", "no_match" or "" as FingerLoginHelper
 * expects.
 */
public class UafVerifier {

    public static void verifyFinger(String fidoRequest, boolean localFingerprint, Callback<String> callback) {
        ThirdPartyFinger.authenticate(fidoRequest, callback);
    }

    public static void verifyFingerWithToken(String fidoRequest, boolean localFingerprint, Callback<String> callback) {
        ThirdPartyFinger.authenticate(fidoRequest, callback);
    }
}
