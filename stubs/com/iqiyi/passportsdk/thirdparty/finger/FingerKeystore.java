package com.iqiyi.passportsdk.thirdparty.finger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.velreren.context.QyContext;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the fingerprint key store of the phone's secure hardware (not available here): a
 * random key made for the server's challenge, kept in private preferences, that signs what the
 * fingerprint check releases.
 */
public class FingerKeystore {
    private static final String PREFS = "psdk_finger_keystore";

    public static boolean hasKeystore() {
        return prefs() != null && prefs().contains("key");
    }

    public static void generateKeystore(String challenge) {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString("key", Base64.encodeToString(key, Base64.NO_WRAP))
                    .putString("challenge", challenge == null ? "" : challenge).apply();
        }
    }

    public static String getChallenge() {
        return prefs() == null ? "" : prefs().getString("challenge", "");
    }

    /** Signs text with the stored key; empty without a key. */
    static String sign(String text) {
        if (!hasKeystore()) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.decode(prefs().getString("key", ""), Base64.NO_WRAP), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static SharedPreferences prefs() {
        Context context = QyContext.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
