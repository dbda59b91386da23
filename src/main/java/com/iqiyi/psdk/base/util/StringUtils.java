/*
 * Static helpers for the passport SDK, covering text checks and masking, intent and bundle reads,
 * device, network and theme queries, keyboard and window control, and clickable HTML text. The
 * methods keep no state of their own apart from the main-thread Handler, and many getters read the
 * global context from PassportFacade.getContext(), falling back or returning "" where it is
 * absent. The class's own isEmpty treats null, "" and the text "null" in any case as missing, and
 * most checks here pass through it before doing their work. The read-safe helpers catch runtime
 * failures, log them and return the caller's default. Many late methods are plain aliases of
 * earlier ones.
 */
package com.iqiyi.psdk.base.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.basecore.utils.DebugLog;
import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.signcheck.SignChecker;
import com.iqiyi.passportsdk.theme.DarkColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.crypto.CryptoUtils;
import com.iqiyi.psdk.base.login.UserSession;
import com.velreren.baselib.collection.MapUtils;
import com.velreren.baselib.net.NetworkHelper;
import com.velreren.baselib.utils.IdCardUtils;
import com.velreren.baselib.utils.StringHelper;
import com.velreren.baselib.utils.app.IntentHelper;
import com.velreren.baselib.utils.device.DeviceHelper;
import com.velreren.baselib.utils.ui.StatusBarHelper;
import org.velreren.context.cloud.CloudResCache;
import org.velreren.context.device.IntentUtils;
import org.velreren.context.license.LicenseChecker;
import org.velreren.context.theme.ThemeUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velreren.context.QyContext;

public class StringUtils {
    /**
     * Bound to the main looper when the class loads, so runnables posted through runOnMainThread
     * run on the UI thread, in the order they were posted.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The dotted package name is built at class load by turning each '|' into '.', and
     * isMobilePackage compares it by exact equality with context.getPackageName().
     */
    public static final String MOBILE_PACKAGE = "tv|pps|mobile".replace('|', '.');
    public static final String MAIN_PACKAGE = "com|qiyi|video".replace('|', '.');
    public static final String PAD_PACKAGE = "com|qiyi|video|pad".replace('|', '.');

    /**
     * Both conditions are needed: the gap must be under 86,400,000 ms and both instants must fall
     * on the same local day index. For example, 23:00 and 01:00 the next day are only 2 hours
     * apart, but their indexes differ, so the result is false.
     */
    public static boolean isSameDay(long time1, long time2) {
        return Math.abs(time1 - time2) < 24 * 60 * 60 * 1000 && getDayIndex(time1) == getDayIndex(time2);
    }

    public static long getDayIndex(long time) {
        TimeZone timeZone = TimeZone.getDefault();
        // The offset is taken at that instant and includes daylight saving, so the index counts
        // local calendar days. In UTC+8 the offset is 28,800,000; 16 hours after the epoch,
        // (57,600,000 + 28,800,000) / 86,400,000 = 1, which is already the second local day.
        int offset = timeZone.getOffset(time);
        return (time + offset) / (24 * 60 * 60 * 1000);
    }

    static public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static int ceilHalf(int asize) {
        // Rounds half up for positive sizes: 5 gives 3 and 4 gives 2. For a negative size, -5
        // gives ceil(-2.5) = -2.
        return (int) Math.ceil((double) asize / 2);
    }

    public static void generateAndStoreId() {
        SecureRandom r = new SecureRandom();
        // The token hashes the device id, the current milliseconds and a random int, so two calls
        // at the same millisecond still differ. It is then handed to the shared UserSession.
        String authToken = CryptoUtils.hash(getQiyiId() + System.currentTimeMillis() + r.nextInt());
        UserSession.getInstance().setAuthToken(authToken);
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Returns the 32-character lowercase hex of the 16-byte digest. If MD5 or UTF-8 is
     * unavailable, it logs and returns the input unchanged, so callers cannot tell a failure from
     * a hash by the result alone. A null input throws at getBytes.
     */
    public static String md5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(string.getBytes("UTF-8"));
            byte[] md5Bytes = md.digest();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < md5Bytes.length; i++) {
                // Integer.toHexString drops leading zeros, so a byte 0x0A yields "a" and is padded
                // to "0a", keeping every byte at two characters.
                if (Integer.toHexString(0xFF & md5Bytes[i]).length() == 1) {
                    builder.append("0").append(Integer.toHexString(0xFF & md5Bytes[i]));
                } else {
                    builder.append(Integer.toHexString(0xFF & md5Bytes[i]));
                }
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            ExceptionUtils.logException(e);
            return string;
        } catch (UnsupportedEncodingException e) {
            ExceptionUtils.logException(e);
            return string;
        }
    }

    /**
     * for Xiaomi
     */
    public static boolean isMiui() {
        // Uses this class's isEmpty, so a property whose value is the text "null" counts as
        // absent. isEmui uses TextUtils.isEmpty instead, which accepts that text as present.
        return !isEmpty(getSystemProperty("ro.miui.ui.version.name", ""));
    }

    public static String getMiuiVersion() {
        if (isMiui()) {
            return getSystemProperty("ro.miui.ui.version.name", "");
        } else {
            return "";
        }
    }

    /**
     * for Huawei
     */
    public static boolean isEmui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui", ""));
    }

    public static String getEmuiVersion() {
        if (isEmui()) {
            return getSystemProperty("ro.build.version.emui", "");
        } else {
            return "";
        }
    }

    /**
     * for Meizu
     */
    public static boolean isFlyme() {
        // A case-insensitive substring test on the build display id. It returns false when the
        // property read fails and falls back to "".
        return getDisplayId().toLowerCase().contains("flyme");
    }

    public static String getFlymeVersion() {
        if (isFlyme()) {
            return getSystemProperty("ro.build.display.id", "");
        } else {
            return "";
        }
    }

    private static String getDisplayId() {
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * Reads a hidden platform property through reflection. The class object is passed as the
     * receiver, which a static method ignores. Each reflective failure listed is logged and the
     * given default is returned instead.
     */
    private static String getSystemProperty(String propName, String defaultValue) {
        Class<?> classSystemProperties;
        try {
            classSystemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = classSystemProperties.getMethod("get", new Class[]{
                    String.class, String.class
            });
            return (String) getMethod.invoke(classSystemProperties, new Object[]{
                    propName, defaultValue
            });
        } catch (ClassNotFoundException e) {
            ExceptionUtils.logException(e);
        } catch (NoSuchMethodException e) {
            ExceptionUtils.logException(e);
        } catch (SecurityException e) {
            ExceptionUtils.logException(e);
        } catch (IllegalAccessException e) {
            ExceptionUtils.logException(e);
        } catch (IllegalArgumentException e) {
            ExceptionUtils.logException(e);
        } catch (InvocationTargetException e) {
            ExceptionUtils.logException(e);
        }
        return defaultValue;
    }

    public static String getOsVersionName() {
        // The first matching ROM check wins, and the version then comes from that ROM's own
        // property. Only when none match is the plain Android release string returned.
        if (isMiui()) {
            return getMiuiVersion();
        } else if (isEmui()) {
            return getEmuiVersion();
        } else if (isFlyme()) {
            return getFlymeVersion();
        }
        return getAndroidVersion();
    }

    /**
     * 获取Android版本，即4.4,5.0之类的那种
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String urlEncode(String content) {
        // Null, "" and "null" become "" before encoding. Encoding is form-style UTF-8: "a b&c"
        // becomes "a+b%26c".
        if (isEmpty(content)) return "";
        try {
            content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ExceptionUtils.logException(e);
            content = "";
        }
        return content;
    }

    public static String urlDecodeSafe(String content) {
        // The inverse of urlEncode: '+' becomes a space and %XX sequences are read as UTF-8.
        // Missing input, including the text "null", gives "".
        if (isEmpty(content)) return "";
        try {
            content = URLDecoder.decode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ExceptionUtils.logException(e);
            content = "";
        }
        return content;
    }

    /**
     * A null intent returns the default directly. A RuntimeException from unparcelling the extras
     * is logged and also yields the default, as in the int and boolean variants below.
     */
    public static long getLongExtraSafe(Intent intent, String key, long defaultValue) {
        long result = defaultValue;
        if (intent != null) {
            try {
                result = intent.getLongExtra(key, defaultValue);
            } catch (RuntimeException e) {
                ExceptionUtils.logException(e);
            }
        }
        return result;
    }

    public static int getIntExtraSafe(Intent intent, String key, int defaultValue) {
        int result = defaultValue;
        if (intent != null) {
            try {
                result = intent.getIntExtra(key, defaultValue);
            } catch (RuntimeException e) {
                ExceptionUtils.logException(e);
            }
        }
        return result;
    }

    public static boolean getBooleanExtraSafe(Intent intent, String key, boolean defaultValue) {
        boolean result = defaultValue;
        if (intent != null) {
            try {
                result = intent.getBooleanExtra(key, defaultValue);
            } catch (RuntimeException e) {
                ExceptionUtils.logException(e);
            }
        }
        return result;
    }

    /**
     * Unlike the primitive variants, there is no caller default: a null intent, a missing key or a
     * failed read all give null. The Parcelable and Bundle variants follow the same rule.
     */
    public static String getStringExtraSafe(Intent intent, String key) {
        String result = null;
        if (intent != null) {
            try {
                result = intent.getStringExtra(key);
            } catch (RuntimeException e) {
                ExceptionUtils.logException(e);
            }
        }
        return result;
    }

    public static Parcelable getParcelableExtraSafe(Intent intent, String key) {
        Parcelable result = null;
        if (intent != null) {
            try {
                result = intent.getParcelableExtra(key);
            } catch (RuntimeException e) {
                ExceptionUtils.logException(e);
            }
        }
        return result;
    }

    /** The Serializable extra, or null when it is missing or the intent's extras do not unparcel. */
    public static Serializable getSerializableFromIntent(Intent intent, String key) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getSerializableExtra(key);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
            return null;
        }
    }

    public static Bundle getBundleExtraSafe(Intent intent, String key) {
        Bundle result = null;
        if (intent != null) {
            try {
                result = intent.getBundleExtra(key);
            } catch (RuntimeException e) {
                ExceptionUtils.logException(e);
            }
        }
        return result;
    }

    /**
     * Failures are swallowed without logging, and a null bundle or missing key gives null.
     */
    public static String getBundleString(Bundle bundle, String key) {
        String result = null;
        if (bundle != null) {
            try {
                result = bundle.getString(key);
            } catch (RuntimeException e) {
            }
        }
        return result;
    }

    /**
     * Returns false both for a null bundle and for a missing key, so it cannot tell an absent flag
     * from one stored as false. getBooleanFromBundleOr lets the caller choose that value.
     */
    public static boolean getBooleanFromBundle(Bundle bundle, String key) {
        boolean result = false;
        if (bundle != null) {
            try {
                result = bundle.getBoolean(key);
            } catch (RuntimeException e) {
            }
        }
        return result;
    }

    public static boolean getBooleanFromBundleOr(Bundle bundle, String key, boolean or) {
        boolean result = or;
        if (bundle != null) {
            try {
                result = bundle.getBoolean(key, or);
            } catch (RuntimeException e) {
            }
        }
        return result;
    }


    public static NetworkInfo getNetworkInfo(Context context) {
        return NetworkHelper.getNetworkInfo(context);
    }

    /**
     * Returns the enum constant's name from NetworkHelper, not a display label.
     */
    public static String getNetworkType(Context context) {
        return NetworkHelper.getNetworkType(context).name();
    }

    public static String buildQueryString(Map<String, String> params) {
        // A null or empty map gives null, not "". Keys and values are appended without URL
        // encoding, in the map's iteration order.
        if (params == null || params.size() == 0) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> s : params.entrySet()) {
                String key = s.getKey();
                String value = s.getValue();
                // Each pair is followed by '&', and the trailing one is removed below. For {a=1,
                // b=2} the result is "a=1&b=2"; a null value is written as "null".
                sb.append(key).append("=").append(value).append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkHelper.isNetworkAvailable(context);
    }

    public static boolean isActivityAlive(Activity activity) {
        // Activity.isDestroyed exists only from API 17, so older devices can check only
        // isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(activity == null || activity.isFinishing() || activity.isDestroyed());
        } else {
            return !(activity == null || activity.isFinishing());
        }
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        return IntentHelper.canResolve(context, intent);
    }

    public static boolean isMainPackage(Context context) {
        String packageName = context.getPackageName();
        return MAIN_PACKAGE.equals(packageName);
    }

    /**
     * A null context falls back to the facade's context. The main package follows the app's own
     * night setting through ThemeUtils, while every other package follows the system UI mode.
     */
    public static boolean isThemeDark(Context context) {
        if (context == null) {
            context = PassportFacade.getContext();
        }
        if (isMainPackage(context)) {
            return ThemeUtils.isAppNightMode(context);
        }
        return isNightMode(context);
    }

    public static boolean isMobilePackage(Context context) {
        String packageName = context.getPackageName();
        return MOBILE_PACKAGE.equals(packageName);
    }

    public static String appendQueryParam(String url, String param) {
        // Adds a separator only when one is needed: "a" + "x=1" gives "a?x=1", "a?b=2" gives
        // "a?b=2&x=1", and "a?" or "a?b=2&" get the parameter appended directly.
        if (url.contains("?")) {
            if (url.endsWith("?") || url.endsWith("&")) {
                url = url + param;
            } else {
                url = url + "&" + param;
            }
        } else {
            url = url + "?" + param;
        }
        return url;
    }

    /**
     * Compare two dot-separated versions. Return 1 if version1 > version2, return -1 if
     * version1 < version2 or both are empty, return 0 if equal. Falls back to
     * String.compareTo when a part is not numeric.
     *
     * @param version1 version1.
     * @param version2 version2.
     * @return Integer.
     */
    public static int compareVersion(String version1, String version2) {
        // These guards use isEmpty, so "null" counts as an empty version.
        if (isEmpty(version1) && isEmpty(version2)) {
            return -1;
        }
        if (!isEmpty(version1) && isEmpty(version2)) {
            return 1;
        }
        if (isEmpty(version1)) {
            return -1;
        }

        // Parts are compared as ints pairwise over the shorter array, so "1.10" is greater than
        // "1.9". When all shared parts are equal, the longer version wins: "1.2.3" versus "1.2"
        // gives 1, and "1.0" versus "1" also gives 1.
        String[] vals1 = version1.split("\\.");
        String[] vals2 = version2.split("\\.");

        int i = 0;

        while (i < vals1.length && i < vals2.length) {
            try {
                int v1 = Integer.parseInt(vals1[i]);
                int v2 = Integer.parseInt(vals2[i]);
                if (v1 < v2) {
                    return -1;
                } else if (v1 > v2) {
                    return 1;
                }
            } catch (NumberFormatException ne) {
                DebugLog.printException("PBUtils", ne);
                // On a non-numeric part, the whole strings are compared lexicographically. Only
                // the sign of the result is meaningful here, since its size can exceed 1.
                return version1.compareTo(version2);
            }
            i++;
        }

        if (vals1.length > i) {
            return 1;
        } else if (vals2.length > i) {
            return -1;
        }

        return 0;
    }

    public static boolean isEmpty(String s) {
        // Null, "" and "null", "NULL" or "Null" all count as empty. Whitespace such as " " does
        // not.
        return s == null || "".equals(s) || "null".equalsIgnoreCase(s);
    }

    /** The text, or "" for null. */
    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    public static boolean equalsNullSafe(String n1, String n2) {
        if (n1 == null && n2 == null) return true;
        if (n1 == null || n2 == null) return false;
        return n1.equals(n2);
    }


    public static boolean isNotNumeric(String string) {
        return !isDigits(string);
    }

    public static boolean isDigits(String string) {
        // The check comes first because "[0-9]*" also matches the empty string. Only ASCII digits
        // pass: "0123" is true, while "12a" and "" are false.
        if (isEmpty(string)) {
            return false;
        }
        String reg = "[0-9]*";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }

    public static String getNumericOrEmpty(String string) {
        if (StringHelper.isEmpty(string)) {
            return "";
        }
        if (isDigits(string)) {
            return string;
        }
        return "";
    }

    /**
     * Pieces must equal the target exactly, with no trimming: in "a, b" the target "b" is not
     * found, because the second piece is " b". String.split also drops trailing empty pieces.
     */
    public static boolean containsInCsv(String csv, String target) {
        if (isEmpty(csv) || isEmpty(target)) {
            return false;
        }
        String[] pieces = csv.split(",");
        for (String piece : pieces) {
            if (target.equals(piece)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInterflowLoginAvailable() {
        // Looks up the authorized caller for the session's package name. Login is available only
        // when that caller exists, has a non-empty apkSign, and that sign appears in the
        // comma-separated package record.
        CallerInfo callerInfo = SignChecker.getAuthorizedList().
                get(UserSession.getInstance().getPackageName());
        String packageRecord = PassportPrefs.getPackageRecord(2);
        return (callerInfo != null && (!isEmpty(callerInfo.apkSign)) && containsInCsv(packageRecord, callerInfo.apkSign));
    }

    public static boolean isValidPhone(String phoneAreaCode, String phoneNum) {
        // TextUtils.isEmpty lets the text "null" through here, but isDigits then rejects it.
        if (TextUtils.isEmpty(phoneAreaCode) || TextUtils.isEmpty(phoneNum)) {
            return false;
        }
        boolean isDigits = isDigits(phoneNum);
        if (!isDigits) {
            return false;
        }

        boolean valid = false;
        //CN, only consider areaCode == CN, do not support areaCode == TW/MO
        if ("86".equals(phoneAreaCode)) {
            valid = phoneNum.length() == 11;
        } else if ("886".equals(phoneAreaCode)) {
            valid = phoneNum.length() == 10;
        } else {
            valid = phoneNum.length() != 0;
        }

        return valid;
    }

    /**
     * 判断国内手机号是否有效
     */
    public static boolean isChinaMobileValid(String phoneAreaCode, String phoneNum) {
        boolean valid = true;
        //CN, only consider areaCode == CN, do not support areaCode == TW/MO
        if (isEmpty(phoneAreaCode) || !"86".equals(phoneAreaCode)) {
            return isDigits(phoneNum);
        }

        String phoneNumTemp = phoneNum;
        if (isEmpty(phoneNumTemp)) {
            return false;
        }

        if (phoneNumTemp.length() != 11) {
            return false;
        }

        //debug mode
        if (LogUtils2.isDebugEnabled()) {
            return isDigits(phoneNumTemp);
        }

        //not open strict check
        if (!PassportPrefs.isStrictPhoneCheckOpen()) {
            return isDigits(phoneNumTemp);
        }

        if (phoneNumTemp.startsWith("111")) {
            return isDigits(phoneNumTemp);
        }
        // A stored pattern replaces the built-in one. With the built-in pattern, "13812345678"
        // matches the "13[0-9]" prefix followed by 8 digits.
        String regularExpression = PassportPrefs.getPhoneRegularExpression();
        if (isEmpty(regularExpression)) {
            regularExpression = "^(13[0-9]|14[5-9]|15[0-3,5-9]|16[2,5,6,7]|17[0-8]|18[0-9]|19[1,3,5,8,9])\\d{8}$";
        }
        Pattern pattern = Pattern.compile(regularExpression);
        Matcher matcher = pattern.matcher(phoneNumTemp);
        valid = matcher.matches();
        return valid;
    }


    public static boolean isEmail(String email) {
        if (isEmpty(email)) {
            return false;
        }
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static boolean isValidIdCard(String idCard) {
        if (isEmpty(idCard)) {
            return false;
        }
        boolean validity = false;
        // Only 15- and 18-character numbers are checked, by their own validators. Any other length
        // is false.
        if (idCard.length() == 15) {
            validity = IdCardUtils.isValid15Digits(idCard);
        } else if (idCard.length() == 18) {
            validity = IdCardUtils.isValid18Digits(idCard);
        }
        return validity;
    }

    /**
     * Returns -1 in airplane mode, when the SIM operator string is empty, on any exception, or for
     * a code outside the listed ones. Otherwise it returns 1, 2 or 3 by the groups in the switch
     * below.
     */
    public static int getCarrierType(Context context) {
        int carrierType = -1;
        // 飞行模式下直接返回carrierType
        int airplaneMode = Settings.System
                .getInt(context.getApplicationContext().getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0);
        if (airplaneMode == 1) {
            return carrierType;
        }
        try {
            String carrierInfo = "";
            if (isEmpty(carrierInfo)) {
                TelephonyManager telManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // getSimOperator gives the operator's MCC+MNC digits as one string, or "" when
                // there is no SIM. A missing TelephonyManager is treated the same way.
                carrierInfo = telManager == null ? "" : telManager.getSimOperator();
            }
            LogUtils2.log("PBUtils", "getSimOperator is : " + carrierInfo);
            if (!StringUtils.isEmpty(carrierInfo)) {
                /*
                 * 中国移动: 46000 46002 46004 46007 中国联通: 46001 46006 46009
                 * 中国电信: 46003 46005 46011
                 */
                switch (carrierInfo) {
                    case "46000":
                    case "46002":
                    case "46007":
                    case "46004":
                        carrierType = 1;
                        break;
                    case "46001":
                    case "46006":
                    case "46009":
                        carrierType = 2;
                        break;
                    case "46003":
                    case "46005":
                    case "46011":
                        carrierType = 3;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogUtils2.log("PBUtils", e.getMessage());
        }

        return carrierType;
    }


    /**
     * 根据给定的 Map, 像HashMap/Hashtable等等, 获取 key 对应的 value.
     */
    public static String getMapValue(Map<String, String> keyValues, String key) {
        return MapUtils.getValue(keyValues, key);
    }

    /**
     * 判断微信客户端是否存在
     */
    public static boolean isWeChatInstalled(Context context) {
        // The package is looked up by its fixed name. NameNotFoundException means it is not
        // installed, which is logged and gives false.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm",
                    PackageManager.GET_SIGNATURES);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.log("PBUtils", e.getMessage());
        }
        return false;
    }

    public static String getEncodedDeviceName() {
        return urlEncode(DeviceHelper.getDeviceName());
    }

    public static String getBluetoothName() {
        String deviceName = null;
        // Without the BLUETOOTH permission, or with no adapter or a failed read, the name stays
        // null and the fallback below is used.
        int hasPermission = ContextCompat.checkSelfPermission(PassportFacade.getContext(), Manifest.permission.BLUETOOTH);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                try {
                    deviceName = bluetoothAdapter.getName();
                } catch (NullPointerException e) {
                    ExceptionUtils.logException(e);
                } catch (SecurityException e) {
                    ExceptionUtils.logException(e);
                }
            }
        }
        // The adapter name is returned as is, but the fallback is the URL-encoded device name, so
        // callers can receive either form.
        return (isEmpty(deviceName)) ? getEncodedDeviceName() : deviceName;
    }

    public static void hideKeyboardForActivity(Activity activity) {
        // Runs only when some view holds focus, since the keyboard is hidden through that view's
        // window token.
        if (null != activity && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Asks the input method to hide the keyboard for the given view's window token; a null
        // view or a missing service does nothing.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first because showSoftInput acts on the view that holds input focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) return;
        imm.showSoftInput(view, 0);
    }

    public static void showKeyboardForActivity(View view, Activity activity) {
        // The view must be non-null, since it is used before the activity check. The keyboard is
        // then shown for whichever view has focus.
        view.requestFocus();
        if (null != activity && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(activity.getCurrentFocus(), 0);
        }
    }

    /**
     * 手机号打*
     */
    public static String maskPhone(String phoneAreaCode, String phone, String starSymbol) {
        StringBuilder phoneNumber = new StringBuilder();
        if (isEmpty(phone)) {
            return "";
        }
        if (!isEmpty(phoneAreaCode))
            phoneNumber.append('+').append(phoneAreaCode).append(' ');
        // For length 6 or more, the middle four characters are replaced by a single starSymbol.
        // For "13812345678", (11 - 4) / 2 = 3, so the head is "138" and the tail starts at 7,
        // giving "5678". With area code "86" and "****", that makes "+86 138****5678". Shorter
        // numbers are returned unmasked.
        int phoneLength = phone.length();
        String head;
        String tail;
        if (phoneLength < 6) {
            return phoneNumber.append(phone).toString();
        } else {
            head = phone.substring(0, (phoneLength - 4) / 2);
            tail = phone.substring((phoneLength - 4) / 2 + 4, phoneLength);

            phoneNumber.append(head).append(starSymbol).append(tail);
            return phoneNumber.toString();
        }
    }

    public static boolean isProtocolAgreed() {
        // Logs only the negative outcome and returns the license check result unchanged.
        boolean r = LicenseChecker.checkLicensed();
        if (!r)
            LogUtils2.log("PBUtils", "isProtocolAgreed result is false");
        return r;
    }

    public static boolean isSmsLoginMode() {
        // True exactly when the current theme object is a DarkColorTheme.
        return ThemeManager.getInstance().getTheme() instanceof DarkColorTheme;
    }

    public static void setImageByMode(ImageView logo, int normalMode, int smsMode) {
        // A null view is ignored.
        if (logo == null) {
            return;
        }
        if (isSmsLoginMode()) {
            logo.setImageResource(normalMode);
        } else {
            logo.setImageResource(smsMode);
        }
    }

    public static String getPlatformCode() {
        return "21";
    }

    public static String getSecretValue(String name) {
        return CloudResCache.getInstance().getCachedPath(name);
    }

    /**
     * Reads the device id for the facade's global context. generateAndStoreId and the aliases
     * below depend on it.
     */
    public static String getQiyiId() {
        return QyContext.getQiyiId(PassportFacade.getContext());
    }

    public static String getQyProductKey() {
        return QyContext.getProductKey(PassportFacade.getContext());
    }

    public static String getQyPlatformId() {
        return QyContext.getPlatformId();
    }

    public static String getQyClientVersion() {
        return QyContext.getClientVersion(PassportFacade.getContext());
    }

    /**
     * Gives "" when the package lookup fails, but a null versionName passes through as null.
     */
    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionUtils.logException(e);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
        return version;
    }

    public static String getAppId() {
        return QyContext.getAppId();
    }

    public static String getAppLabel(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (null != info) {
                // The label must be a string resource. A label of 0 makes getString throw
                // Resources.NotFoundException, a RuntimeException that is caught, so the result is
                // "".
                int label = info.applicationInfo.labelRes;
                version = context.getResources().getString(label);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionUtils.logException(e);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
        return version;
    }

    public static int dpToPx(float dpValue) {
        // With no facade context, the system's display metrics are used. Adding 0.5 rounds
        // positive values half up: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        final float scale = PassportFacade.getContext() != null
                ? PassportFacade.getContext().getResources().getDisplayMetrics().density : Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** Pixels of a text size given in sp, at the current text scale. */
    public static int scaleSize(int sp) {
        DisplayMetrics metrics = PassportFacade.getContext() != null
                ? PassportFacade.getContext().getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
        // applyDimension uses the scaled density, so the user's font size setting counts: 14sp at
        // a scaled density of 3 gives 42px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics) + 0.5f);
    }

    public static int dpToPxInContext(Context context, float dpValue) {
        // A null context falls back to the facade-based conversion; otherwise the same rounding
        // uses this context's density.
        if (context == null) return dpToPx(dpValue);
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void setStatusBarStyle(Activity activity) {
        StatusBarHelper.setStatusBarMode(activity, 1);
    }

    public static void setStatusBarDark(Activity activity) {
        StatusBarHelper.setStatusBarMode(activity, 6);
    }

    /** Shows the activity's texts in the language of the app's area (AreaManager's locale, e.g. zh_TW). */
    public static void applyLanguage(Activity activity) {
        // A locale "zh_TW" becomes Locale("zh", "TW"), and "en" becomes Locale("en"). The region
        // is uppercased.
        String[] parts = org.velreren.context.area.AreaManager.getLocale().split("_");
        java.util.Locale locale = parts.length > 1 ? new java.util.Locale(parts[0], parts[1].toUpperCase(java.util.Locale.ROOT))
                : new java.util.Locale(parts[0]);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        // The activity's Resources configuration is updated in place, so only text loaded after
        // this call uses the new locale. Views that already show text keep it.
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** Hides the status bar over the activity's window. */
    public static void setFullScreen(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Shows the status bar again. */
    public static void setNormalScreen(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Opens its URL by handing a bundle with action "webview" to the account manager instead of
     * firing a view intent. It also draws the link without an underline.
     */
    private static class UrlClickSpan extends ClickableSpan {
        private String url;

        public UrlClickSpan(String url) {
            this.url = url;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View widget) {
            Bundle bundle = new Bundle();
            bundle.putString("action", "webview");
            bundle.putString("title", null);
            bundle.putString("url", url);
            PassportFacade.getAccountManager().handleAction(bundle);
            // The click is reported to the analytics helper after the action has been handled.
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * @param tv            textView
     * @param htmlContent   带Url的Html
     * @param clickableForg 带Url消息文字的颜色
     */
    public static void setHtmlTextWithLinks(TextView tv, String htmlContent, int clickableForg) {
        if (tv == null) return;
        // Each URLSpan is replaced at the same range by a UrlClickSpan plus a colour span, so
        // links open through the passport web view in the given colour.
        Spanned sp = Html.fromHtml(htmlContent);
        SpannableString ss = new SpannableString(sp);
        URLSpan[] spans = ss.getSpans(0, ss.length(), URLSpan.class);
        if (spans != null) {
            for (URLSpan span : spans) {
                int start = ss.getSpanStart(span);
                int end = ss.getSpanEnd(span);
                String url = span.getURL();
                // The original URLSpan is removed first, or its own click handling would run
                // alongside UrlClickSpan.
                ss.removeSpan(span);
                ss.setSpan(new UrlClickSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(clickableForg), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setText(ss);
        // LinkMovementMethod is what makes the spans clickable. The transparent highlight hides
        // the pressed-link background.
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static int parseColorOrZero(String color) {
        return parseColorOrDefault(color, 0);
    }

    public static int parseColorOrDefault(String color, int def) {
        try {
            // Accepts "#RRGGBB", "#AARRGGBB" and the named colours that Color.parseColor knows:
            // "#FF0000" gives 0xFFFF0000. An empty input, "null" or an unreadable colour returns
            // def.
            return !isEmpty(color) ? Color.parseColor(color) : def;
        } catch (IllegalArgumentException e) {
            ExceptionUtils.logException(e);
            return def;
        }
    }

    public static void dispatchIntent(Intent intent) {
        IntentUtils.getTargetParam(intent);
    }

    /**
     * 获取当前进程名
     */
    public static String getProcessName(Context context) {
        return DeviceHelper.getProcessName(context);
    }

    public static void setWebViewDataSuffix(Context context) {
        // Data directory suffixes exist only from API 28, so older versions return early.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            LogUtils2.log("PBUtils", "Build.VERSION.SDK_INT is lower than android P, so return");
            return;
        }
        String processName = getProcessName(context);
        if (isEmpty(processName)) {
            LogUtils2.log("PBUtils", "processName is empty, so return");
            return;
        }
        // Only processes other than the main one get a suffix, named after the process, so their
        // WebView data is kept apart. It must run before the process creates any WebView.
        if (!processName.equals(context.getPackageName())) {
            WebView.setDataDirectorySuffix(processName);
        }
    }

    public static long parseLong(String num) {
        return StringHelper.parseLong(num, 0L);
    }


    public static String getDeviceUuid() {
        return QyContext.getDeviceUuid(PassportFacade.getContext());
    }

    public static String getYYID() {
        return QyContext.getYYId(PassportFacade.getContext());
    }

    public static boolean isMobileDataEnabled(Context context) {
        if (context == null) return false;
        try {
            Context appContext = context.getApplicationContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Calls the hidden ConnectivityManager method by reflection. A missing method or a
            // failed call is logged and reported as disabled.
            java.lang.reflect.Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(connectivityManager);
        } catch (NoSuchMethodException e) {
            ExceptionUtils.logException(e);
        } catch (IllegalAccessException e) {
            ExceptionUtils.logException(e);
        } catch (IllegalArgumentException e) {
            ExceptionUtils.logException(e);
        } catch (InvocationTargetException e) {
            ExceptionUtils.logException(e);
        }
        return false;
    }

    public static String getEncodedPhone() {
        // The "+86 " prefix in the format maskPhone produces is removed before encoding, so
        // mainland numbers are sent bare.
        return CryptoUtils.encode(UserSession.getInstance().getSecurityPhone().replace("+86 ", ""));
    }

    public static String maskString(String string, String starSymbol) {
        StringBuilder builder = new StringBuilder();
        if (isEmpty(string)) {
            return "";
        }
        int length = string.length();
        // Strings of 6 or more characters keep their first 3 and last 2 characters, with one
        // starSymbol for each character between. "abcdefgh" (8 characters) becomes "abc" + 3 stars
        // + "gh". Shorter strings are returned unmasked.
        if (length < 6) {
            return builder.append(string).toString();
        } else {
            String head = string.substring(0, 3);
            String tail = string.substring(length - 2, length);

            builder.append(head);
            for (int i = 0; i < length - 5; i++) {
                builder.append(starSymbol);
            }
            builder.append(tail);
            return builder.toString();
        }
    }

    public static int parseInt(String num) {
        return StringHelper.parseInt(num);
    }

    public static int parseIntOrDefault(Object num, int defVal) {
        return StringHelper.toInt(num, defVal);
    }

    public static long parseLongOrDefault(Object num, long defVal) {
        if (num == null) {
            return defVal;
        }
        try {
            // The value goes through String.valueOf, so a Long 5 parses but a Double 5.0 becomes
            // "5.0", fails and returns defVal.
            return Long.parseLong(String.valueOf(num));
        } catch (NumberFormatException e) {
            ExceptionUtils.logException(e);
            return defVal;
        }

    }

    public static String decodeString(String value) {
        return StringHelper.decode(value);
    }

    public static String getCurrentPackageName() {
        // Returns "" before the facade has a context.
        if (PassportFacade.getContext() == null) {
            return "";
        }
        return PassportFacade.getContext().getPackageName();
    }

    /**
     * Same form-style URL encoding as urlEncode.
     */
    public static String encode(String content) {
        return urlEncode(content);
    }

    public static String getAppVersion(Context context) {
        return getAppVersionName(context);
    }

    public static String getVersionName(Context context) {
        return getAppVersionName(context);
    }

    public static String getOsVersion() {
        return getOsVersionName();
    }

    /**
     * Uses the facade's global context.
     */
    public static String getNetworkType() {
        return getNetworkType(PassportFacade.getContext());
    }

    public static String appendParam(String url, String param) {
        return appendQueryParam(url, param);
    }

    public static boolean isPassportMobile(Context context) {
        return isMobilePackage(context);
    }

    public static String getQyid() {
        return getQiyiId();
    }

    /**
     * The device id the pingbacks send as "u".
     */
    public static String getUserId() {
        return getQiyiId();
    }

    public static String getQyidV2() {
        return getDeviceUuid();
    }

    public static String getQyidv2() {
        return getQyidV2();
    }

    public static String getIqid() {
        return getYYID();
    }

    public static String getBiqid() {
        return QyContext.getOaid(PassportFacade.getContext());
    }

    /**
     * The version of the app's passport pages, which ship with the app.
     */
    public static String getHuiVersion() {
        return getAppVersionName(PassportFacade.getContext());
    }

    /**
     * The encrypted hardware parameters; this build has no source for them, so none are sent.
     */
    public static String getEhp() {
        return "";
    }

    /**
     * "1": the request comes from the passport SDK.
     */
    public static String getFromSdk() {
        return "1";
    }

    public static String getDeviceName() {
        return DeviceHelper.getDeviceName();
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getDeviceType() {
        return getDeviceModel();
    }

    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    /**
     * A tablet: its smallest screen width is at least 600dp.
     */
    public static boolean isPadDevice(Context context) {
        // A null context is not a tablet.
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The activity is shown in landscape.
     */
    public static boolean isLandscape(Activity activity) {
        // A null activity is not in landscape.
        return activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The last 8 characters of an ID card number: 7 digits, then a digit or X.
     */
    public static boolean isValidTailIdentity(String tail) {
        // The whole string must match: "1234567X" and "1234567x" pass, "123456X" fails.
        return tail != null && tail.matches("\\d{7}[\\dXx]");
    }

    /**
     * Shows the dark-theme or the light-theme image.
     */
    public static void setThemeImage(ImageView view, int darkRes, int lightRes) {
        // The view must be non-null. The choice follows isThemeDark for the view's own context.
        view.setImageResource(isThemeDark(view.getContext()) ? darkRes : lightRes);
    }

    /**
     * A process other than the app's main one.
     */
    public static boolean isRestrictedContext(Context context) {
        // A process name that cannot be read is treated as another process, since equals(null) is
        // false.
        return context != null && !context.getPackageName().equals(getProcessName(context));
    }

    /**
     * The agent type whose login app keys the switch list is asked for.
     */
    public static String getAppKeyParam() {
        // Reads the agent type from the facade's passport config.
        return PassportFacade.getPassportConfig().getAgentType();
    }

    /**
     * The text as the passport backend takes an account, phone or area code in a request: the
     * Base64 of its UTF-8 bytes.
     */
    public static String encrypt(String text) {
        return CryptoUtils.encode(text);
    }

    public static int toColorInt(String color) {
        // Same result as parseColorOrZero: 0 for empty or unreadable input.
        return parseColorOrZero(color);
    }

    public static int parseColor(String color) {
        return parseColorOrZero(color);
    }

    /**
     * The colour with its alpha made fully opaque; 0 for a colour that cannot be read.
     */
    public static int toOpaqueColor(String color) {
        return parseColorOrZero(color) | 0xFF000000;
    }
}
