/*
 * Hashes the UTF-8 bytes of a text with MD5 and returns the 16-byte digest as 32 lower-case hex
 * characters; null is hashed as the empty text.
 */
package com.velreren.baselib.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5.
 */
public final class Md5Utils {

    private Md5Utils() {
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // For a Byte argument, %x prints the unsigned value, so -1 becomes "ff" and 10
                // becomes "0a"; the padding keeps each byte at two characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
