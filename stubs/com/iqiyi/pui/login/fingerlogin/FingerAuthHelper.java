package com.iqiyi.pui.login.fingerlogin;

import android.app.Activity;

import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.thirdparty.finger.FingerKeystore;
import com.iqiyi.passportsdk.thirdparty.finger.ThirdPartyFinger;

import org.velreren.video.module.icommunication.Callback;

/**
 * Stand-in for the phone's own fingerprint prompt (the device's biometrics, not available here).
 * show asks the fingerprint sensor for the finger key's challenge and, on success, hands it to
 * LoginRegisterManager as the device prompt does; a lost key (the enrolled fingers changed)
 * reports onFingerInvalid.
 */
public class FingerAuthHelper {

    public interface FingerAuthListener {
        void onSuccess(String uafResponse, String keystoreChallenge);

        void onCancel();

        void onFailed();

        void onFingerInvalid();
    }

    private final FingerAuthListener listener;

    private FingerAuthHelper(FingerAuthListener listener) {
        this.listener = listener;
    }

    public static FingerAuthHelper create(int mode, FingerAuthListener listener) {
        return new FingerAuthHelper(listener);
    }

    public void show(Activity activity) {
        if (!FingerKeystore.hasKeystore()) {
            listener.onFingerInvalid();
            return;
        }
        ThirdPartyFinger.authenticate(null, new Callback<String>() {
            @Override
            public void onSuccess(String uafResponse) {
                if ("cancel".equals(uafResponse)) {
                    listener.onCancel();
                } else if (uafResponse == null || uafResponse.isEmpty() || "no_match".equals(uafResponse)) {
                    listener.onFailed();
                } else {
                    LoginRegisterManager.getInstance().setPendingToken(FingerKeystore.getChallenge());
                    listener.onSuccess(uafResponse, FingerKeystore.getChallenge());
                }
            }
        });
    }
}
