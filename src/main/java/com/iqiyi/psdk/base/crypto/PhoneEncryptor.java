package com.iqiyi.psdk.base.crypto;

/**
 * The phone number as a request sends it: encrypted with the key the passport backend holds.
 */
public class PhoneEncryptor {

    public static String encrypt(String phone) {
        return CipherHelper.encrypt(phone);
    }
}
