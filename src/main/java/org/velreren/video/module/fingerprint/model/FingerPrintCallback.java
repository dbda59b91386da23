package org.velreren.video.module.fingerprint.model;

/**
 * The end of a device fingerprint request: the fingerprint, or why there is none.
 */
public interface FingerPrintCallback {
    void onSuccess(String fingerPrint);

    void onFailed(String message);
}
