package com.iqiyi.psdk.base.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.iqiyi.psdk.base.PassportFacade;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the user's phone, e-mail and keys before the SDK stores them (user table, preferences):
 * AES-CBC with a random IV, written as Base64 of IV + cipher text, with this install's own key.
 * CipherHelper uses the shared key that the passport backend holds too. decrypt gives "" for
 * anything it cannot read, so callers keep the stored text.
 */
public class PsdkCrypto {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static SecretKeySpec sharedKey() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest("com.iqiyi.psdk.base.crypto.PsdkCrypto".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /**
     * Made once at random and kept in the app's private preferences.
     */
    private static synchronized SecretKeySpec key() throws Exception {
        SharedPreferences sp = PassportFacade.getContext().getSharedPreferences("psdk_crypto", Context.MODE_PRIVATE);
        String stored = sp.getString("key", "");
        if (stored.isEmpty()) {
            byte[] raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            stored = Base64.encodeToString(raw, Base64.NO_WRAP);
            sp.edit().putString("key", stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    public static String encrypt(String plain) {
        return encrypt(plain, false);
    }

    static String encrypt(String plain, boolean shared) {
        if (plain == null || plain.isEmpty()) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, shared ? sharedKey() : key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String encrypted) {
        return decrypt(encrypted, false);
    }

    static String decrypt(String encrypted, boolean shared) {
        if (encrypted == null || encrypted.isEmpty()) {
            return "";
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, shared ? sharedKey() : key(), new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // What was stored before the install had its own key was encrypted with the shared key.
            return shared ? "" : decrypt(encrypted, true);
        }
    }

    /**
     * A stored value that is not plain text is decrypted; what cannot be decrypted is kept.
     */
    public static String decodeValue(String value) {
        String plain = decrypt(value);
        return plain.isEmpty() ? value : plain;
    }

    public static String encryptPhone(String phone) {
        return encrypt(phone);
    }
}
