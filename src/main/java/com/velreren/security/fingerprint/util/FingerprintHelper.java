/*
 * Static shortcuts onto the FingerprintManager singleton: fetchFingerprint returns getDfp's result
 * directly, and fetchFingerprintAsync hands the callback to getDfpOrRequest.
 */
package com.velreren.security.fingerprint.util;

import android.content.Context;

import com.velreren.security.fingerprint.FingerprintManager;
import com.velreren.security.fingerprint.request.Callback2;

public class FingerprintHelper {

    public static String fetchFingerprint(Context context) {
        return FingerprintManager.getInstance().getDfp(context);
    }

    public static void fetchFingerprintAsync(Context context, Callback2<String> callback) {
        FingerprintManager.getInstance().getDfpOrRequest(context, callback);
    }
}
