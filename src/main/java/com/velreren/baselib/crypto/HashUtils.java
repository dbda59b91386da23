package com.velreren.baselib.crypto;

import com.velreren.baselib.security.Md5Utils;

/**
 * Names derived from keys (e.g. the file an id is kept in).
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static String hash(String key) {
        return Md5Utils.md5(key);
    }
}
