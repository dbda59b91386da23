/*
 * Request helpers: hash turns text into a lower-case MD5 hex string, and encode and decode convert
 * between text and single-line Base64 of its UTF-8 bytes. Null input gives "", and so does empty
 * input for encode and decode. Failures such as a missing MD5 provider or malformed Base64 also
 * give "" instead of throwing.
 */
package com.iqiyi.psdk.base.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes and encodings of request values: hash gives a lower-case MD5 hex, encode the Base64 of
 * the text's UTF-8 bytes (and decode the way back).
 */
public class CryptoUtils {

    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff stops negative bytes from sign-extending, and %02x pads each byte to
                // two digits, so 0x0a becomes "0a" and a 16-byte digest gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static String encode(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
