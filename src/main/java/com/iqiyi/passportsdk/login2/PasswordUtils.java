/*
 * Checks password text for registration: character classes, length bounds, an allowed charset, and
 * a graded strength. Each character test looks the char up in a fixed ASCII list, and the digit,
 * case and special tests log every hit under the RegisterHelper tag. getPasswordStrength builds on
 * those tests. It sums points for length and for each class, then maps the sum to 0 for empty
 * text, or else 1 weak, 2 medium or 3 strong.
 */
package com.iqiyi.passportsdk.login2;

import android.text.TextUtils;

import com.iqiyi.psdk.base.util.LogUtils2;

public class PasswordUtils {

    /**
     * 密码字母数字组合
     *
     * @param password 密码
     */
    public static boolean isLetterDigitMix(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // True when at least two of the classes letter, digit and special are present. Each loop
        // stops at its first hit, so a class adds at most one. Example: "abc!" scores letter 1,
        // digit 0, special 1, so 2 and true, while "abcdef" stays at 1 and returns false.
        char[] ch = password.toCharArray();
        int strength = 0;
        for (int i = 0; i < ch.length; i++) {
            if (isLetter(ch[i])) {
                strength++;
                break;
            }
        }
        for (int i = 0; i < ch.length; i++) {
            if (isDigit(ch[i])) {
                strength++;
                break;
            }
        }
        if (strength > 1) {
            return true;
        } else {
            // Specials are checked only when letter and digit did not already reach two.
            for (int i = 0; i < ch.length; i++) {
                if (isSpecialChar(ch[i])) {
                    strength++;
                    break;
                }
            }
            if (strength > 1)
                return true;
        }
        return false;
    }

    /**
     * 密码长度范围
     */
    public static boolean isLengthInRange(int min, int max, String password) {
        boolean isThanSix = false;
        if (!TextUtils.isEmpty(password)) {
            int n = password.length();
            // Both bounds are inclusive: with min 6 and max 20, lengths 6 and 20 pass while 5 and
            // 21 fail; null or empty text fails.
            isThanSix = n >= min && n <= max;
        }
        if (isThanSix) {
            LogUtils2.log("RegisterHelper", "密码长度正确");
        } else {
            LogUtils2.log("RegisterHelper", "密码必须是6-20位");
        }

        return isThanSix;
    }

    /**
     * 密码字符
     */
    public static boolean isValidCharset(String source) {
        // Square brackets are stripped before matching because the regex class lists neither,
        // which is how "[" and "]" get accepted; source must be non-null.
        if (source.contains("[")) {
            source = source.replace("[", "");
            LogUtils2.log("RegisterHelper", "source = " + source);
        }
        if (source.contains("]")) {
            source = source.replace("]", "");
            LogUtils2.log("RegisterHelper", "source = " + source);
        }
        String rep = "[A-Za-z0-9\\/_~!@#$%^&*()_+=|<>,.{}:;\\-?\"']+";
        // matches needs the whole string to fit, and the + needs at least one character, so "" and
        // "[]" both return false; spaces are rejected.
        boolean isOK = source.matches(rep);
        if (isOK) {
            LogUtils2.log("RegisterHelper", "有效字符");
        } else {
            LogUtils2.log("RegisterHelper", "无效字符");
        }
        return isOK;
    }

    public static boolean isLetter(char c) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        // Only ASCII letters count; other Unicode letters return false.
        return letters.indexOf(c) != -1;
    }

    public static boolean isDigit(char c) {
        String digits = "0123456789";
        if (digits.indexOf(c) != -1) {
            LogUtils2.log("RegisterHelper", "数字>>" + c);
            return true;
        }
        return false;
    }

    public static boolean isLowerCase(char c) {
        String lowercases = "abcdefghijklmnopqrstuvwxyz";
        if (lowercases.indexOf(c) != -1) {
            LogUtils2.log("RegisterHelper", "小写字母>>" + c);
            return true;
        }
        return false;
    }

    public static boolean isSpecialChar(char c) {
        String digits = "_~!@#$%^&*()_+=|<>,.{}:;][-\\ / ? \"'";
        if (digits.indexOf(c) != -1) {
            LogUtils2.log("RegisterHelper", "特殊字符>>" + c);
            return true;
        }
        return false;
    }

    public static boolean isUpperCase(char c) {
        String uppercases = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        if (uppercases.indexOf(c) != -1) {
            LogUtils2.log("RegisterHelper", "大写字母>>" + c);
            return true;
        }
        return false;
    }

    /* ---------------- 用于校验密码强度 ------------------*/
    public static int getPasswordStrength(String pwdText) {
        if (TextUtils.isEmpty(pwdText)) {
            return 0;
        }
        int passwdLength = pwdText.length();
        int passwdScore = 0;
        // Length points: under 6 gives 0, 6 to 10 gives 5, 11 to 15 gives 10, over 15 gives 25.
        if (passwdLength >= 6 && passwdLength <= 10) {
            passwdScore = 5;
        } else if (passwdLength >= 11 && passwdLength <= 15) {
            passwdScore = 10;
        } else if (passwdLength > 15) {
            passwdScore = 25;
        }
        LogUtils2.log("RegisterHelper", "passwdLength = " + passwdLength + ">>passwdScore = " + passwdScore);

        //是否大小写混合
        boolean flag4LowerCase /*小写字母*/ = false;
        boolean flag4UpperCase /*大写字母*/ = false;
        int numberCount = 0;
        int specialCharacterCount = 0;
        boolean flag4Number = false/*数字*/, flag4SpecialChar = false/* 特殊字符 */;
        char[] chars = pwdText.toCharArray();
        // One pass sets the case flags and counts digits and specials; the four lists share no
        // character.
        for (char c : chars) {
            if (isLowerCase(c)) {
                flag4LowerCase = true;
            }
            if (isUpperCase(c)) {
                flag4UpperCase = true;
            }
            if (isDigit(c)) {
                numberCount++;
                flag4Number = true;
            }
            if (isSpecialChar(c)) {
                specialCharacterCount++;
                flag4SpecialChar = true;
            }
        }
        //选取安全级别--1:低(弱)，2:中，3:高(强)
        //安全级别
        int passwdComplexity = 0;
        //大小写字母混合
        int upperAndLowerCaseScore = 0;
        int numberScore = 0;
        int specialCharacterScore = 0;
        int passwdMixScore = 0;

        if (flag4LowerCase && flag4UpperCase) {
            upperAndLowerCaseScore = 20;
        } else if (flag4LowerCase || flag4UpperCase) {
            upperAndLowerCaseScore = 10;
        }
        LogUtils2.log("RegisterHelper", "alphaScore = " + upperAndLowerCaseScore);
        // Digits give 10 for one or two and 20 for three or more; specials give 10 for one and 25
        // for two or more.
        if (numberCount == 0) {
            numberScore = 0;
        } else if (numberCount == 1 || numberCount == 2) {
            numberScore = 10;
        } else if (numberCount >= 3) {
            numberScore = 20;
        }
        LogUtils2.log("RegisterHelper", "digitCount = " + numberCount + ">>digitScore = " + numberScore);
        if (specialCharacterCount == 0) {
            specialCharacterScore = 0;
        } else if (specialCharacterCount == 1) {
            specialCharacterScore = 10;
        } else if (specialCharacterCount > 1) {
            specialCharacterScore = 25;
        }
        LogUtils2.log("RegisterHelper", "specialCount = " + specialCharacterCount + ">>specialScore = " + specialCharacterScore);

        // The mix bonus needs a digit: both cases plus a special gives 5, one case plus a special
        // gives 3, and one case alone gives 2; both cases without a special gives 0.
        if (flag4Number) { //包含数字时才计组合分
            if (flag4LowerCase && flag4UpperCase) {
                if (flag4SpecialChar) {
                    //大小写字母，数字，符号：5
                    LogUtils2.log("RegisterHelper", "大小写字母、数字和符号 ");
                    passwdMixScore = 5;
                }
            } else if (flag4LowerCase || flag4UpperCase) {
                if (flag4SpecialChar) {
                    //字母，数字，符号：3
                    LogUtils2.log("RegisterHelper", "字母、数字和符号 ");
                    passwdMixScore = 3;
                } else {
                    //字母，数字：2
                    LogUtils2.log("RegisterHelper", "字母和数字");
                    passwdMixScore = 2;
                }
            }
        }
        LogUtils2.log("RegisterHelper", "complementScore = " + passwdMixScore);

        // Example "Abc123!@": 5 for length 8, 20 for both cases, 20 for three digits, 25 for two
        // specials and 5 mix, for a total of 75 and strength 3. "abcdef12" gives 5+10+10+0+2 = 27,
        // strength 1.
        int totalScore = passwdScore + upperAndLowerCaseScore + numberScore + specialCharacterScore + passwdMixScore;

        LogUtils2.log("RegisterHelper", "totalScore = " + totalScore);
        // 70 or more gives 3, 41 to 69 gives 2, and 40 or less gives 1; the highest reachable
        // total is 95.
        if (totalScore >= 70) {
            passwdComplexity = 3;
        } else if (totalScore < 70 && totalScore > 40) {
            passwdComplexity = 2;
        } else {
            passwdComplexity = 1;
        }
        LogUtils2.log("RegisterHelper", "strength = " + passwdComplexity);
        return passwdComplexity;
    }
}
