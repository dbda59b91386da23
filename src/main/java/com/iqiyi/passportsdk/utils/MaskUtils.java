package com.iqiyi.passportsdk.utils;

/**
 * Hides most of an e-mail address for display: the first and last character of the name stay,
 * the domain stays ("ab***z@mail.com" for "abcxyz@mail.com"). Text without "@" is returned as
 * it is.
 */
public class MaskUtils {

    public static String maskEmail(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        String name = email.substring(0, at);
        String shown = name.length() <= 2 ? name.substring(0, 1) + "***"
                : name.substring(0, 1) + "***" + name.charAt(name.length() - 1);
        return shown + email.substring(at);
    }
}
