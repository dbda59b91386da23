package com.velreren.baselib.privacy.crypto;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.velreren.basecore.utils.SpUtils;
import org.velreren.context.QyContext;

/**
 * AES/CBC encryption of the position the app reports. The server's key is not known here: the
 * key and IV are made once per install and kept in the app's preferences.
 */
public final class LocationCrypto {

    private LocationCrypto() {
    }

    public static String getKey() {
        return secret("location_crypto_key");
    }

    public static String getIv() {
        return secret("location_crypto_iv");
    }

    private static synchronized String secret(String name) {
        Context context = QyContext.getAppContext();
        String value = SpUtils.getString(context, name, "");
        if (value.isEmpty() && context != null) {
            byte[] bytes = new byte[12];
            new SecureRandom().nextBytes(bytes);
            value = Base64.encodeToString(bytes, Base64.NO_WRAP);
            SpUtils.putString(context, name, value);
        }
        return value;
    }

    /** Base64 of the AES/CBC/PKCS5 cipher text; "" when key or IV is not 16 bytes. */
    public static String encrypt(String text, String key, String iv) {
        if (text == null || key == null || iv == null || key.length() != 16 || iv.length() != 16) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
