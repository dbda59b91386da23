package com.iqiyi.psdk.base.crypto;

/**
 * Encrypts what the SDK keeps or sends that others must not read in passing: the stored lists of
 * allowed callers and the phone numbers sent to the passport backend (which holds the same key).
 * The cipher is PsdkCrypto's, with the shared key; decrypt gives "" for what it cannot read.
 */
public class CipherHelper {

    public static String encrypt(String plain) {
        return PsdkCrypto.encrypt(plain, true);
    }

    public static String decrypt(String encrypted) {
        return PsdkCrypto.decrypt(encrypted, true);
    }
}
