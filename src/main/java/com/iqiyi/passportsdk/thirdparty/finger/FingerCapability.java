package com.iqiyi.passportsdk.thirdparty.finger;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.iqiyi.psdk.base.PassportFacade;

/**
 * Whether this device can log in with a fingerprint: a sensor with at least one finger enrolled.
 */
public final class FingerCapability {

    private FingerCapability() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isAvailable() {
        try {
            FingerprintManager manager = (FingerprintManager) PassportFacade.getContext()
                    .getSystemService(Context.FINGERPRINT_SERVICE);
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (RuntimeException e) {
            // no permission or no service on this device
            return false;
        }
    }
}
