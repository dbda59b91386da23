package com.velreren;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the native signing library (a device-bound signature the app computes in native
 * code). Here: hex SHA-256 of the key number and the text, so the same input signs the same way.
 */
public class Protect {
    public static String getQdsf(Context context, long key, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest((key + ":" + text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The same signature with the signer's version folded into the key. */
    public static String getQdsf(Context context, long key, String text, long version) {
        return getQdsf(context, key, version + ":" + text);
    }

    /** The signature of a code string (the passport's "qdsc"). */
    public static String getQdsc(Object context, String code) {
        return getQdsf(context instanceof Context ? (Context) context : null, 0L, code);
    }
}
