package com.iqiyi.passportsdk.thirdparty.finger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.parser.annotation.ApiParam;
import com.iqiyi.passportsdk.parser.annotation.ApiPath;
import com.iqiyi.passportsdk.parser.annotation.ApiType;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.Callback;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the third-party fingerprint (UAF) SDK and its FIDO server (a device service and a
 * sign-in service, neither available here). The device side asks the phone's fingerprint sensor
 * through FingerprintManager; the server side keeps this phone's registration in private
 * preferences and checks each UAF response against the finger key (FingerKeystore). Setup asks
 * the passport to check the SMS code sent to the signed-in user (finger/pre_register). A finger
 * registered while a user is signed in is bound to that user at the passport (finger/bind), and a
 * finger login the key confirms signs that user in (finger/login, then the SDK's account login).
 */
public class ThirdPartyFinger {
    /** The passport's finger endpoints. */
    public interface Endpoints {
        @ApiType(1)
        @ApiPath("https://passport.example/apis/finger/bind.action")
        HttpRequest<JSONObject> bind(@ApiParam("authcookie") String authCookie);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/finger/pre_register.action")
        HttpRequest<JSONObject> preRegister(@ApiParam("authcookie") String authCookie, @ApiParam("code") String code);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/finger/login.action")
        HttpRequest<JSONObject> login(@ApiParam("finger_token") String fingerToken);
    }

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

    /**
     * A finger is set up after an SMS check: with no code, asks for one (P01100); with one, the
     * passport checks it against the code it sent to the signed-in user's phone and hands the
     * challenge the finger key is made for.
     */
    public static void preRegisterFinger(String token, final LoginCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onFailure("P01100", "sms check required");
            return;
        }
        send(PassportFacade.getApi(Endpoints.class).preRegister(VipInfoUtils.getAuthCookie(), token), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                String challenge = data(json, "challenge");
                if (challenge.isEmpty()) {
                    callback.onFailure(json.optString("code"), json.optString("msg"));
                } else {
                    LoginRegisterManager.getInstance().setChallenge(challenge);
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onNetworkError();
            }
        });
    }

    public static void registerFingerLogin(String token, String keystoreChallenge, LoginCallback callback) {
        if (FingerKeystore.hasKeystore() && FingerKeystore.getChallenge().equals(keystoreChallenge)) {
            register(callback);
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
        login(isFingerRegistered() && isValid(uafOf(body)), callback);
    }

    public static void loginByFinger(String token, String keystoreChallenge, LoginCallback callback) {
        login(isFingerRegistered() && FingerKeystore.getChallenge().equals(keystoreChallenge), callback);
    }

    /** A confirmed finger signs in the user it is bound to; an unbound one signs nobody in. */
    private static void login(boolean confirmed, final LoginCallback callback) {
        String fingerToken = prefs() == null ? "" : prefs().getString("finger_token", "");
        if (!confirmed || TextUtils.isEmpty(fingerToken)) {
            callback.onFailure("P01102", "finger check failed");
            return;
        }
        send(PassportFacade.getApi(Endpoints.class).login(fingerToken), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                String authCookie = data(json, "authcookie");
                if (authCookie.isEmpty()) {
                    callback.onFailure(json.optString("code"), json.optString("msg"));
                } else {
                    PassportFacade.loginByAccount(authCookie, callback);
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onNetworkError();
            }
        });
    }

    private static String data(JSONObject json, String name) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        return data == null ? "" : data.optString(name);
    }

    private static void send(HttpRequest<JSONObject> request, ResponseCallback<JSONObject> callback) {
        request.setCallback(callback);
        PassportFacade.getHttpExecutor().sendRequest(request);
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
            return dot >= 0 && FingerKeystore.sign(text.substring(0, dot)).equals(text.substring(dot + 1));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static void respond(boolean ok, boolean registers, LoginCallback callback) {
        if (ok && registers) {
            register(callback);
        } else if (ok) {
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

    /** Registers this phone's finger; with a user signed in, the passport binds it to that user first. */
    private static void register(final LoginCallback callback) {
        setRegistered(true);
        String authCookie = VipInfoUtils.getAuthCookie();
        if (TextUtils.isEmpty(authCookie)) {
            callback.onSuccess();
            return;
        }
        send(PassportFacade.getApi(Endpoints.class).bind(authCookie), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                String fingerToken = data(json, "finger_token");
                if (!fingerToken.isEmpty() && prefs() != null) {
                    prefs().edit().putString("finger_token", fingerToken).apply();
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(Object error) {
                callback.onNetworkError();
            }
        });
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
