package com.iqiyi.passportsdk.interflow.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The login key of an interflow request and the sealing of the token a sibling app hands back
 * with it: the token's bytes XOR a SHA-256 stream of the key, in Base64. Only the app that made
 * the key can open the token.
 */
public class InterflowTokenHelper {

    public static final String TOKEN_FAILED = "TOKEN_FAILED";

    /** A fresh positive key; 0 stays the mark of "no request made". */
    public static long getLoginKey() {
        long key = 0;
        SecureRandom random = new SecureRandom();
        while (key <= 0) {
            key = random.nextLong() & Long.MAX_VALUE;
        }
        return key;
    }

    public static String sealInterflowToken(String token, long key) {
        byte[] sealed = xor(token.getBytes(StandardCharsets.UTF_8), key);
        return Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    /** The plain token, or TOKEN_FAILED when the sibling failed or the token does not open. */
    public static String exchangeInterflowToken(String interflowToken, long key) {
        if (interflowToken == null || TOKEN_FAILED.equals(interflowToken)) {
            return TOKEN_FAILED;
        }
        try {
            byte[] plain = xor(Base64.decode(interflowToken, Base64.NO_WRAP), key);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return TOKEN_FAILED;
        }
    }

    private static byte[] xor(byte[] data, long key) {
        byte[] stream;
        try {
            stream = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ stream[i % stream.length]);
        }
        return out;
    }
}
