package com.velreren.baselib.utils;

/**
 * Checks of mainland resident identity card numbers: the old 15-digit form, and the 18-character
 * form whose last character is the ISO 7064 MOD 11-2 check (0-9 or X).
 */
public class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECKS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValid15Digits(String id) {
        return id != null && id.matches("\\d{15}");
    }

    public static boolean isValid18Digits(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == CHECKS[sum % 11];
    }
}
