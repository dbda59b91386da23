/*
 * Passes the bytes and flags straight to android.util.Base64.encode and returns its encoded bytes.
 */
package com.velreren.security.fingerprint.util;

import android.util.Base64;

/**
 * Base64 with android.util.Base64's flags (2 = NO_WRAP).
 */
public class ByteCodec {
    public static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }
}
