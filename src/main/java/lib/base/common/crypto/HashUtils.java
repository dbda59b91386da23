package lib.base.common.crypto;

import com.velreren.baselib.security.Md5Utils;

/**
 * Digest of a text (hex MD5).
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static String digest(String text) {
        return Md5Utils.md5(text);
    }
}
