package com.velreren.baselib.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.velreren.context.QyContext;

/**
 * AES/CBC for the ids kept in shared storage. The key is derived from the app's package name,
 * so every install of the app can read what an earlier one wrote.
 */
public final class AesUtils {

    private AesUtils() {
    }

    private static byte[] keyBytes() throws Exception {
        String seed = QyContext.getAppContext() == null ? "" : QyContext.getAppContext().getPackageName();
        return MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = keyBytes();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(key, 16, 32)));
        return cipher;
    }

    /** Base64 cipher text; "" on failure. */
    public static String encrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)),
                    Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** The plain text; "" when the input is not ours. */
    public static String decrypt(String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) {
            return "";
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
