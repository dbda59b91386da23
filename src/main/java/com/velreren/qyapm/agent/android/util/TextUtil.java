/*
 * Keys text by the lowercase hex MD5 of its UTF-8 bytes (32 characters), falling back to the
 * decimal String.hashCode.
 */
package com.velreren.qyapm.agent.android.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class TextUtil {
    /** Hex MD5 of the text: the key of a stack trace. */
    public static String hash(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Two digits per byte keep leading zeros, and byte -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
