/*
 * Gathers the static checks the passport pages make on the network, on input text and on the
 * device. Every network question goes through getNetworkInfo, which returns the active connection
 * only while it is connected, so the availability, type and net-type answers all agree on what
 * counts as online. Input checks use precompiled patterns or TextUtils, and the area code picks
 * the mainland or the general phone pattern. The length names all lead to getTextLength. Nothing
 * is cached, so each call reads the system services or the file system again.
 */
package com.iqiyi.passportsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.velreren.context.QyContext;

/**
 * The passport pages' checks of the network, of input text (phone, e-mail, nickname length) and
 * of the login way names.
 */
public class NetworkUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Exactly eleven digits beginning with 1, as in "13812345678"; "+8613812345678" fails on both
     * the plus sign and the extra digits.
     */
    private static final Pattern MAINLAND_PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Four to twenty digits and nothing else, so input with spaces or dashes fails.
     */
    private static final Pattern PHONE = Pattern.compile("^\\d{4,20}$");

    /**
     * A null stream is skipped and an IOException from close is swallowed, so callers can use this
     * in a finally block without their own try.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        // A null manager is treated the same as having no active network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting or is disconnected comes back as null, so
        // callers only ever get a connected NetworkInfo.
        return info != null && info.isConnected() ? info : null;
    }

    public static NetworkInfo getActiveNetwork(Context context) {
        return getNetworkInfo(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkInfo(context) != null;
    }

    /**
     * True exactly when isNetworkAvailable is false, which includes a null context.
     */
    public static boolean isNetworkRestricted(Context context) {
        return getNetworkInfo(context) == null;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Wi-Fi, any other non-mobile type and no connection all give false.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getUserNetType() {
        NetworkInfo info = getNetworkInfo(QyContext.getAppContext());
        if (info == null) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getOperatorName() {
        Context appContext = QyContext.getAppContext();
        if (appContext == null) {
            return "";
        }
        TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // No context, no telephony service and no operator name all come back as "", so callers
        // need no null check.
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getCallingPackage(Activity activity) {
        if (activity == null) {
            return "";
        }
        String caller = activity.getCallingPackage();
        // The calling package is null when the activity was not started for a result, and that
        // case becomes "".
        return caller == null ? "" : caller;
    }

    /**
     * The name of a third-party login way as the pingbacks and pages give it.
     */
    public static String getLoginTypeName(int loginType) {
        switch (loginType) {
            case 1:
                return "baidu";
            case 2:
                return "weibo";
            case 4:
                return "qq";
            case 28:
                return "facebook";
            case 29:
                return "wechat";
            case 30:
                return "xiaomi";
            case 32:
                return "google";
            default:
                // A code with no name falls through to its decimal text, so 3 gives "3" and the
                // result is never null.
                return String.valueOf(loginType);
        }
    }

    public static String getSnsRpage(int loginType) {
        // For example, 29 gives "sns_wechat" and an unknown 7 gives "sns_7".
        return "sns_" + getLoginTypeName(loginType);
    }

    /**
     * The display length of a text: a character outside ASCII counts 2, any other 1.
     */
    public static int getTextLength(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Counts UTF-16 chars, so "ab中" gives 1 + 1 + 2 = 4, and a character stored as a
            // surrogate pair counts 4.
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    /**
     * This and the next two names return the same count as getTextLength.
     */
    public static int getCharLength(CharSequence text) {
        return getTextLength(text);
    }

    public static int getLength(CharSequence text) {
        return getTextLength(text);
    }

    public static int getStringLength(CharSequence text) {
        return getTextLength(text);
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean isBlank(String value) {
        // Unlike isEmpty, this treats whitespace-only text such as "  " as blank, because trim
        // runs first.
        return value == null || value.trim().isEmpty();
    }

    public static boolean hasValue(String value) {
        return !isBlank(value);
    }

    public static boolean isPhoneEmpty(String phone) {
        return isBlank(phone);
    }

    public static String valueOrDefault(String value, String defaultValue) {
        // Only null is replaced; an empty string is returned unchanged.
        return value == null ? defaultValue : value;
    }

    public static boolean isNumeric(String value) {
        // The empty check is needed because TextUtils.isDigitsOnly returns true for an empty
        // string.
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value);
    }

    /**
     * A phone shown with its middle digits masked, such as 138****1234.
     */
    public static boolean isMaskedPhone(String phone) {
        // Any asterisk anywhere counts; the characters around it are not checked.
        return phone != null && phone.contains("*");
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isValidPhone(String phone) {
        return isValidPhone("86", phone);
    }

    /**
     * A mainland number (area code 86) has 11 digits starting with 1; others 4 to 20 digits.
     */
    public static boolean isValidPhone(String areaCode, String phone) {
        if (phone == null) {
            return false;
        }
        // A missing area code counts as mainland, so both "" and "86" require the 11-digit form,
        // while "852" with "12345678" passes the general pattern.
        if (TextUtils.isEmpty(areaCode) || "86".equals(areaCode)) {
            return MAINLAND_PHONE.matcher(phone).matches();
        }
        return PHONE.matcher(phone).matches();
    }

    public static boolean isValidPhoneWithArea(String areaCode, String phone) {
        return isValidPhone(areaCode, phone);
    }

    public static boolean isValidToken(String token) {
        // The literal text "null" is rejected along with blank values.
        return !isBlank(token) && !"null".equals(token);
    }

    /**
     * Weibo login goes through the web page when the Weibo app is not installed.
     */
    public static boolean useWeiboWeb(Context context) {
        if (context == null) {
            return true;
        }
        try {
            // If the lookup returns, the app is installed and the result is false; if it throws
            // NameNotFoundException, the result is true.
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static boolean isRooted() {
        // Only these three fixed paths are checked for an su binary, and the first one found ends
        // the loop with true.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
