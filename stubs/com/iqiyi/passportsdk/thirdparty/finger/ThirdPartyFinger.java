package com.iqiyi.passportsdk.thirdparty.finger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.iqiyi.passportsdk.login2.LoginCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.Callback;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the third-party fingerprint (UAF) SDK and its FIDO server (a device service and a
 * sign-in service, neither available here). The device side asks the phone's fingerprint sensor
 * through FingerprintManager; the server side keeps this phone's registration in private
 * preferences and checks each UAF response against the finger key (FingerKeystore).
 */
public class ThirdPartyFinger {
    private static boolean dialogShowing;
    private static boolean fingerLoginDone;
    private static CancellationSignal pending;

    public static boolean isDialogShowing() {
        return dialogShowing;
    }

    public static void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }

    public static void cancelDialog() {
        dialogShowing = false;
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }

    public static void setFingerLoginDone(boolean done) {
        fingerLoginDone = done;
    }

    public static boolean hasMatchingFinger() {
        FingerprintManager manager = manager();
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public static boolean isFingerRegistered() {
        return prefs() != null && prefs().getBoolean("registered", false);
    }

    public static boolean isFingerLoginAvailable() {
        return hasMatchingFinger() && isFingerRegistered() && FingerKeystore.hasKeystore();
    }

    /** Opens the phone's fingerprint enrolment. */
    public static void startFingerSetup() {
        Context context = QyContext.getAppContext();
        if (context != null) {
            context.startActivity(new Intent(Settings.ACTION_FINGERPRINT_ENROLL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void preRegisterFinger(String token, LoginCallback callback) {
        if (TextUtils.isEmpty(token) && !isFingerRegistered()) {
            callback.onFailure("P00001", "login required");
        } else {
            callback.onSuccess();
        }
    }

    public static void registerFingerLogin(String token, String keystoreChallenge, LoginCallback callback) {
        if (FingerKeystore.hasKeystore() && FingerKeystore.getChallenge().equals(keystoreChallenge)) {
            setRegistered(true);
            callback.onSuccess();
        } else {
            callback.onFailure("P01101", "finger key does not match");
        }
    }

    public static void registerFingerWithToken(String token, LoginCallback callback) {
        respond(isValid(token), true, callback);
    }

    public static void sendUafResponse(String body, int type, LoginCallback callback) {
        respond(isValid(uafOf(body)), true, callback);
    }

    public static void sendUafLogin(String serverResponse, String body, LoginCallback callback) {
        respond(isFingerRegistered() && isValid(uafOf(body)), false, callback);
    }

    public static void loginByFinger(String token, String keystoreChallenge, LoginCallback callback) {
        respond(isFingerRegistered() && FingerKeystore.getChallenge().equals(keystoreChallenge), false, callback);
    }

    public static void verifyFingerLogin(String token, LoginCallback callback) {
        respond(isFingerRegistered(), false, callback);
    }

    public static void checkFingerServer(String userToken, LoginCallback callback) {
        respond(isFingerRegistered(), false, callback);
    }

    public static void checkLoginPermission(String authKey, String extra, LoginCallback callback) {
        respond(isFingerRegistered() && FingerKeystore.hasKeystore(), false, callback);
    }

    /** Asks the sensor; answers a signed UAF response, "cancel", "no_match" or "". */
    public static void authenticate(final String fidoRequest, final Callback<String> callback) {
        FingerprintManager manager = manager();
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            callback.onSuccess("");
            return;
        }
        cancelDialog();
        dialogShowing = true;
        pending = new CancellationSignal();
        manager.authenticate(null, pending, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                pending = null;
                dialogShowing = false;
                String request = fidoRequest == null ? FingerKeystore.getChallenge() : fidoRequest;
                String signature = FingerKeystore.sign(request);
                callback.onSuccess(signature.isEmpty() ? "" : Base64.encodeToString(
                        (request + "." + signature).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onSuccess("no_match");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                pending = null;
                dialogShowing = false;
                callback.onSuccess(errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED ? "cancel" : "");
            }
        }, null);
    }

    /** A UAF response is valid when its signature is the finger key's over its request. */
    static boolean isValid(String uafResponse) {
        if (TextUtils.isEmpty(uafResponse)) {
            return false;
        }
        try {
            String text = new String(Base64.decode(uafResponse, Base64.NO_WRAP), StandardCharsets.UTF_8);
            int dot = text.lastIndexOf('.');
            return dot > 0 && FingerKeystore.sign(text.substring(0, dot)).equals(text.substring(dot + 1));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static void respond(boolean ok, boolean registers, LoginCallback callback) {
        if (ok) {
            if (registers) {
                setRegistered(true);
            }
            callback.onSuccess();
        } else {
            callback.onFailure("P01102", "finger check failed");
        }
    }

    /** The "uafResponse" of a request body {"uafResponse": ...}. */
    private static String uafOf(String body) {
        try {
            return new JSONObject(body == null || body.isEmpty() ? "{}" : body).optString("uafResponse");
        } catch (JSONException e) {
            return "";
        }
    }

    private static void setRegistered(boolean registered) {
        if (prefs() != null) {
            prefs().edit().putBoolean("registered", registered).apply();
        }
    }

    private static FingerprintManager manager() {
        Context context = QyContext.getAppContext();
        return context == null ? null : (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    private static SharedPreferences prefs() {
        Context context = QyContext.getAppContext();
        return context == null ? null : context.getSharedPreferences("psdk_finger_registration", Context.MODE_PRIVATE);
    }
}
