/*
 * Keeps the passport SDK's switches, counters, timestamps and cached strings as key-value pairs
 * through SpHelper. They live in three kinds of preference file: a base passport file, the file
 * named default_sharePreference, and per-user files whose names getSpName builds by appending a
 * user id to the base file name. Most methods are single getters or setters on one key, and each
 * getter supplies the default returned when its key was never written. Per-user methods resolve
 * their file anew on every call from the current user identifier, so the same call can touch
 * different files before and after login. The class has no fields; all state lives in the
 * preference files.
 */
package com.iqiyi.psdk.base.util;

import android.content.Context;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.crypto.PsdkCrypto;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.login.UserSession;
import com.velreren.baselib.utils.StrUtils;

/**
 * Each key string is written out literally in both its getter and its setter, so renaming a key
 * means changing every occurrence in this class, or values written under the old name stop being
 * read.
 */
public class PassportPrefs {

    /**
     * Returns a constant without reading any preference, so every check built on it takes the
     * enabled path.
     */
    public static boolean isFeatureAlwaysOn() {
        return true;
    }

    /**
     * Constant result like isFeatureAlwaysOn; no stored value can change it.
     */
    public static boolean isAlwaysTrue() {
        return true;
    }

    public static boolean isPassportRetry() {
        // Defaults to true when never written; setPassportRetry writes the same key in
        // default_sharePreference, not in the base passport file.
        return SpHelper.getBoolean("SP_KEY_PASSPORT_RETRY", true, "default_sharePreference");
    }

    public static String getMobileLoginKey() {
        // Yields an empty string until setMobileLoginKey has stored a value in the base passport
        // file.
        return SpHelper.getStringFrom("mobile_login_key", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setMobileLoginKey(String s) {
        SpHelper.putStringFrom("mobile_login_key", s, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getDnsIp() {
        // Empty string when the key has never been written to the base passport file.
        return SpHelper.getStringFrom("KEY_DNS_IP", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFingerUserId(String s) {
        SpHelper.putStringFrom("KEY_FINGER_USER_ID", s, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getFingerUserId() {
        // The stored finger user id is consulted only while logged out; while logged in the live
        // user identifier wins, so setFingerUserId has no effect on the result until the user logs
        // out.
        return (PassportFacade.isLoggedIn() ?
                VipInfoUtils.getUserIdentifier() :
                SpHelper.getStringFrom("KEY_FINGER_USER_ID", "", "com.iqiyi.passportsdk.SharedPreferences"));
    }

    public static boolean isFingerAlreadyRegistered() {
        return SpHelper.getBoolean("KEY_FINGER_ALREADY_REGISTER", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFingerAvailedWithUid(boolean b) {
        // The target file follows getFingerUserId, so a value written while logged out lands in
        // the file of the stored finger user id (or the base file when that is empty), while a
        // later read after login uses the logged-in user's file and may not see it.
        SpHelper.putBoolean("KEY_FINGER_IS_AVAILED_WITH_UID", b, getSpName(getFingerUserId()));
    }

    public static boolean isFingerAvailedWithUid() {
        // Defaults to true when the resolved per-user file has no entry, which includes the first
        // read after switching to a user who never wrote this key.
        return SpHelper.getBoolean("KEY_FINGER_IS_AVAILED_WITH_UID", true, getSpName(getFingerUserId()));
    }

    public static String getUserSpName() {
        // When the current user identifier is empty, getSpName returns the base passport file, so
        // per-user keys written while logged out share the file with the global keys.
        return getSpName(VipInfoUtils.getUserIdentifier());
    }

    public static void setFingerPhoneNum(String s) {
        SpHelper.putStringFrom("KEY_FINGER_PHONE_NUM", s, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isFingerLoginEnabled() {
        // Defaults to false, so finger login stays off until setFingerLoginEnabled stores true.
        return SpHelper.getBoolean("FINGER_LOGIN_ENABLE", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFingerLoginEnabled(Context context, boolean b) {
        SpHelper.putBoolean("FINGER_LOGIN_ENABLE", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    // Never less than 30
    public static int getCheckFingerIntervalTime() {
        // Unset key reads 0, giving 30; a stored 45 gives 45, and a stored 10 still gives 30
        // because max picks the larger.
        return Math.max(SpHelper.getInt("KEY_CHECK_FINGER_INTERVAL_TIME", 0, "com.iqiyi.passportsdk.SharedPreferences"), 30);
    }

    public static void setCheckFingerIntervalTime(int i) {
        // The raw value is stored as given, with no clamping; the lower bound is only applied when
        // reading.
        SpHelper.putInt("KEY_CHECK_FINGER_INTERVAL_TIME", i, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setCheckFingerTime(boolean b) {
        SpHelper.putBoolean("h5_delete_account_enable", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static long getCheckFingerTime() {
        // Zero means no check time has been recorded yet.
        return SpHelper.getLong("check_finger_time", 0L, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setCheckFingerTime(long l) {
        // This long overload writes check_finger_time; the boolean overload of the same name
        // writes a different key.
        SpHelper.putLong("check_finger_time", l, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getFingerGuidDuration() {
        // Zero when never set.
        return SpHelper.getInt("KEY_FINGER_GUID_DURATION", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFingerGuidDuration(int i) {
        SpHelper.putInt("KEY_FINGER_GUID_DURATION", i, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFingerAutoShowDialog(boolean b) {
        SpHelper.putBoolean("FINGER_AUTO_SHOW_DIALOG", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isFingerAutoShowDialog() {
        // Defaults to true, so the dialog shows automatically unless false has been stored.
        return SpHelper.getBoolean("FINGER_AUTO_SHOW_DIALOG", true, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setUseOwnFingerKeystore(boolean b) {
        SpHelper.putBoolean("SP_KEY_USE_IQIYI_FINGER_KEYSTORE", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isUseOwnFingerKeystore() {
        // Defaults to false when the key is absent.
        return SpHelper.getBoolean("SP_KEY_USE_IQIYI_FINGER_KEYSTORE", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setLastGuideFingerTime(long l) {
        // Stored per user, so each account keeps its own last guide time.
        SpHelper.putLong("KEY_LAST_GUIDE_FINGER_TIME", l, getUserSpName());
    }

    public static long getLastGuideFingerTime() {
        // Zero for a user who has never been guided, or whenever the per-user file lacks the key.
        return SpHelper.getLong("KEY_LAST_GUIDE_FINGER_TIME", 0L, getUserSpName());
    }

    public static void setIconAuditing(boolean b) {
        SpHelper.putBoolean("key_icon_auditing", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isIconAuditing() {
        // Defaults to false; the icon and nickname auditing flags are global, not per user.
        return SpHelper.getBoolean("key_icon_auditing", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setNicknameAuditing(boolean b) {
        SpHelper.putBoolean("key_nickname_auditing", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isNicknameAuditing() {
        return SpHelper.getBoolean("key_nickname_auditing", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    // The profile field flags below are stored inverted
    public static void setSelfIntro(boolean b) {
        // setSelfIntro(true) stores false; isSelfIntroHidden then negates that false and returns
        // true.
        SpHelper.putBoolean("SELF_INTRO", !b, getUserSpName());
    }

    public static void setSelfIntro(boolean b, String s) {
        // Writes to the file of the given user id rather than the logged-in user, so it can update
        // another account's flag; an empty id resolves to the base passport file.
        SpHelper.putBoolean("SELF_INTRO", !b, getSpName(s));
    }

    public static boolean isSelfIntroHidden() {
        // An absent key reads the default true, so a user who never set the flag is reported as
        // not hidden.
        return !SpHelper.getBoolean("SELF_INTRO", true, getUserSpName());
    }

    public static boolean isSelfIntroUnset() {
        // Gives exactly the same answer as isSelfIntroHidden.
        return isSelfIntroHidden();
    }

    public static void setAccountManage(boolean b) {
        // Account manage flag lives in the base passport file, shared by all users.
        SpHelper.putBoolean("psdk_account_manage", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isAccountManage() {
        return SpHelper.getBoolean("psdk_account_manage", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setAutoFillClose(boolean b) {
        SpHelper.putBoolean("AUTO_FILL_CLOSE", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isAutoFillClose() {
        // Defaults to true when never written, unlike most switches here which default to false.
        return SpHelper.getBoolean("AUTO_FILL_CLOSE", true, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setIcon(boolean b) {
        // Same inversion as the other profile flags: true is stored as false in the current user's
        // file.
        SpHelper.putBoolean("ICON", !b, getUserSpName());
    }

    public static void setIcon(boolean b, String s) {
        // Targets the file of the given user id; an empty id falls back to the base passport file.
        SpHelper.putBoolean("ICON", !b, getSpName(s));
    }

    public static boolean isIconHidden() {
        // Returns true only after setIcon(true) on the current user's file; an absent key gives
        // false.
        return !SpHelper.getBoolean("ICON", true, getUserSpName());
    }

    public static void setNick(boolean b) {
        // Inverted write into the current user's file, like the other profile flags.
        SpHelper.putBoolean("NICK", !b, getUserSpName());
    }

    public static void setNick(boolean b, String s) {
        SpHelper.putBoolean("NICK", !b, getSpName(s));
    }

    public static boolean isNickHidden() {
        // False for a user with no stored NICK entry because the default true is negated.
        return !SpHelper.getBoolean("NICK", true, getUserSpName());
    }

    public static void setGender(boolean b) {
        // Inverted write into the current user's file.
        SpHelper.putBoolean("GENDER", !b, getUserSpName());
    }

    public static void setGender(boolean b, String s) {
        SpHelper.putBoolean("GENDER", !b, getSpName(s));
    }

    public static boolean isGenderHidden() {
        // False when GENDER was never written for the current user.
        return !SpHelper.getBoolean("GENDER", true, getUserSpName());
    }

    public static boolean isGenderUnset() {
        // Same result as isGenderHidden.
        return isGenderHidden();
    }

    public static void setBirthday(boolean b) {
        // Inverted write into the current user's file.
        SpHelper.putBoolean("BIRTHDAY", !b, getUserSpName());
    }

    public static void setBirthday(boolean b, String s) {
        SpHelper.putBoolean("BIRTHDAY", !b, getSpName(s));
    }

    private static boolean isBirthdayHidden() {
        // Private; callers reach it only through isBirthdayUnset.
        return !SpHelper.getBoolean("BIRTHDAY", true, getUserSpName());
    }

    public static boolean isBirthdayUnset() {
        return isBirthdayHidden();
    }

    public static void setProvince(boolean b) {
        // Inverted write into the current user's file.
        SpHelper.putBoolean("PROVINCE", !b, getUserSpName());
    }

    public static void setProvince(boolean b, String s) {
        SpHelper.putBoolean("PROVINCE", !b, getSpName(s));
    }

    public static boolean isProvinceHidden() {
        // False when PROVINCE was never written for the current user.
        return !SpHelper.getBoolean("PROVINCE", true, getUserSpName());
    }

    public static void setCity(boolean b) {
        // Inverted write into the current user's file.
        SpHelper.putBoolean("CITY", !b, getUserSpName());
    }

    public static void setCity(boolean b, String s) {
        SpHelper.putBoolean("CITY", !b, getSpName(s));
    }

    public static boolean isCityHidden() {
        // False when CITY was never written for the current user.
        return !SpHelper.getBoolean("CITY", true, getUserSpName());
    }

    public static boolean isNickAndIconHidden() {
        // Reads the stored raw values, not the negated hidden results, so the final expression
        // negates each one itself.
        boolean nick = SpHelper.getBoolean("NICK", true, getUserSpName());
        boolean icon = SpHelper.getBoolean("ICON", true, getUserSpName());
        // True only when both stored values are false, for example after setNick(true) and
        // setIcon(true); if either key is absent its default true makes the result false.
        return !nick && !icon;
    }

    public static String getThirdLoginMsg() {
        // Empty string until setThirdLoginMsg stores a message.
        return SpHelper.getStringFrom("KEY_THIRD_LOGIN_MSG", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setThirdLoginMsg(String s) {
        SpHelper.putStringFrom("KEY_THIRD_LOGIN_MSG", s, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getThirdPartyImportMsg() {
        // Empty string when no import message has been stored.
        return SpHelper.getStringFrom("KEY_THIRD_PARTY_IMPORT_MSG", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setThirdPartyImportMsg(String s) {
        SpHelper.putStringFrom("KEY_THIRD_PARTY_IMPORT_MSG", s, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getEditInfoDes() {
        // Empty string when nothing has been stored.
        return SpHelper.getStringFrom("KEY_EDITINFO_DES", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setEditInfoDes(String s) {
        SpHelper.putStringFrom("KEY_EDITINFO_DES", s, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setAreaCodeMsg(String s) {
        SpHelper.putStringFrom("KEY_AREA_CODE_MSG", s, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getAreaCodeMsg() {
        // Empty string when no area code message has been stored.
        return SpHelper.getStringFrom("KEY_AREA_CODE_MSG", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setAreaCodeMsgRecordTime(long l) {
        SpHelper.putLong("KEY_AREA_CODE_MSG_RECORD_TIME", l, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static long getAreaCodeMsgRecordTime() {
        // Zero when no record time has been stored.
        return SpHelper.getLong("KEY_AREA_CODE_MSG_RECORD_TIME", 0L, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setNewRegUser(boolean b) {
        SpHelper.putBoolean("KEY_IS_NEW_REG_USER", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isNewRegUser() {
        // Defaults to false when never written.
        return SpHelper.getBoolean("KEY_IS_NEW_REG_USER", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getReSnsLoginType() {
        // Empty string when no type has been stored.
        return SpHelper.getStringFrom("KEY_RE_SNS_LOGIN_TYPE", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setReSnsLoginType(String s) {
        SpHelper.putStringFrom("KEY_RE_SNS_LOGIN_TYPE", s, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getPackageRecord(int type) {
        // Any type other than 1 or 2 returns this empty string without reading any file.
        String str = "";
        if (type == 1) {
            str = SpHelper.getStringFrom("KEY_HAS_AUTHOR_PAKAGE", "", "com.iqiyi.passportsdk.SharedPreferences");
        } else if (type == 2) {
            str = SpHelper.getStringFrom("KEY_HAS_REQUEST_PAKAGE", "", "com.iqiyi.passportsdk.SharedPreferences");
        }

        return str;
    }

    // Appends the package to the comma separated record unless it is already there
    public static void addPackageRecord(String packageName, int type) {
        // An empty package name is ignored, so no empty entry or stray comma is ever appended.
        if (StrUtils.isEmpty(packageName)) {
            return;
        }
        // The record keeps a leading comma: the first add to an empty record stores ",pkgA", the
        // next stores ",pkgA,pkgB".
        String property = getPackageRecord(type);
        // Appending a comma to the record and wrapping the name in commas makes the check match
        // whole entries only: ",pkgA,pkgB," contains ",pkgA," so adding pkgA again writes nothing,
        // while a name that is only a prefix of an entry does not match.
        if (StringUtils.isEmpty(property) || !(property + ",").contains("," + packageName + ",")) {
            // Type must match the one used in getPackageRecord; any other type reads an empty
            // record and then writes nothing.
            if (type == 1) {
                SpHelper.putStringFrom("KEY_HAS_AUTHOR_PAKAGE", property + "," + packageName, "com.iqiyi.passportsdk.SharedPreferences");
            } else if (type == 2) {
                SpHelper.putStringFrom("KEY_HAS_REQUEST_PAKAGE", property + "," + packageName, "com.iqiyi.passportsdk.SharedPreferences");
            }
        }
    }

    public static void setRecordSyncCookieResult(boolean b) {
        SpHelper.putBoolean("KEY_RECORD_SYNC_COOKIE_RESULT", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isRecordSyncCookieResult() {
        // Defaults to false when never written.
        return SpHelper.getBoolean("KEY_RECORD_SYNC_COOKIE_RESULT", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isPsdkLoginSign() {
        // Defaults to false when the key is absent.
        return SpHelper.getBoolean("KEY_PSDK_LOGIN_SIGN", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setPsdkLoginSign(boolean b) {
        SpHelper.putBoolean("KEY_PSDK_LOGIN_SIGN", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFidoPaySwitch(boolean b) {
        SpHelper.putBoolean("KEY_FIDO_PAY_SWITCH", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isFidoPaySwitch() {
        // Defaults to false when the key is absent.
        return SpHelper.getBoolean("KEY_FIDO_PAY_SWITCH", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFidoLoginState(boolean b) {
        // setFidoLoginState and setFidoLogin write the same key in the same file, so either one
        // changes what isFidoLogin returns.
        SpHelper.putBoolean("fido_login", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFidoLogin(boolean b) {
        SpHelper.putBoolean("fido_login", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isFidoLogin() {
        // Defaults to false until one of the two setters has run.
        return SpHelper.getBoolean("fido_login", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setKeystoreLoginState(boolean b) {
        // setKeystoreLoginState and setKeystoreLogin both write the same key, so they can be used
        // interchangeably.
        SpHelper.putBoolean("keystore_login", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setKeystoreLogin(boolean b) {
        SpHelper.putBoolean("keystore_login", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isKeystoreLogin() {
        // Defaults to false until one of the two setters has run.
        return SpHelper.getBoolean("keystore_login", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setSecurityTitle(String s) {
        SpHelper.putStringFrom("KEY_SECURITY_TITLE", s, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getSecurityTitle() {
        // Empty string when no title has been stored.
        return SpHelper.getStringFrom("KEY_SECURITY_TITLE", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setShowSecurityEnter(boolean b) {
        SpHelper.putBoolean("KEY_SHOW_SECURITY_ENTER", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isShowSecurityEnter() {
        // Defaults to false when never written.
        return SpHelper.getBoolean("KEY_SHOW_SECURITY_ENTER", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setShowAppleLogin(boolean b) {
        SpHelper.putBoolean("KEY_SHOW_APPLE_LOGIN", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static long getNextUpdateTime(int type) {
        // Resolved once so all three branches read the same per-user file.
        String userSpName = getUserSpName();
        long l;
        // Type 1 selects the icon key and type 2 the SELG_INTRO key; every other value, including
        // 0 or negatives, falls through to the nick key.
        if (type == 1) {
            l = SpHelper.getLong("ICON_UPDATE_NEXT_TIME", 0L, userSpName);
        } else if (type == 2) {
            l = SpHelper.getLong("SELG_INTRO_UPDATE_NEXT_TIME", 0L, userSpName);
        } else {
            l = SpHelper.getLong("NICK_UPDATE_NEXT_TIME", 0L, userSpName);
        }

        // Zero when the chosen key has never been written for the current user.
        return l;
    }

    public static void setUpdateNextTime(int type, long l) {
        String userSpName = getUserSpName();
        // Uses the same type mapping as getNextUpdateTime, so a value stored with one type is read
        // back only with the same type.
        if (type == 1) {
            SpHelper.putLong("ICON_UPDATE_NEXT_TIME", l, userSpName);
        } else if (type == 2) {
            SpHelper.putLong("SELG_INTRO_UPDATE_NEXT_TIME", l, userSpName);
        } else {
            SpHelper.putLong("NICK_UPDATE_NEXT_TIME", l, userSpName);
        }
    }

    public static int getUpdateTimesLimit(int type) {
        int i;
        // Limits are global in the base passport file, unlike the per-user next update times;
        // defaults are 3 for type 1, 3 for type 2 and 2 for any other type.
        if (type == 1) {
            i = SpHelper.getInt("ICON_UPDATE_TIMES_LIMIT", 3, "com.iqiyi.passportsdk.SharedPreferences");
        } else if (type == 2) {
            i = SpHelper.getInt("SIGN_UPDATE_TIMES_LIMIT", 3, "com.iqiyi.passportsdk.SharedPreferences");
        } else {
            i = SpHelper.getInt("NICK_UPDATE_TIMES_LIMIT", 2, "com.iqiyi.passportsdk.SharedPreferences");
        }

        return i;
    }

    /**
     * The count comes first and the type second, the reverse of setUpdateNextTime's parameter
     * order.
     */
    public static void setUpdateTimesLimit(int time, int type) {
        if (type == 1) {
            SpHelper.putInt("ICON_UPDATE_TIMES_LIMIT", time, "com.iqiyi.passportsdk.SharedPreferences");
        } else if (type == 2) {
            SpHelper.putInt("SIGN_UPDATE_TIMES_LIMIT", time, "com.iqiyi.passportsdk.SharedPreferences");
        } else {
            SpHelper.putInt("NICK_UPDATE_TIMES_LIMIT", time, "com.iqiyi.passportsdk.SharedPreferences");
        }
    }

    public static void setUpgradeNickNameOldTimes(Long time) {
        String userSpName = getUserSpName();
        // Stored in the current user's file, so each account keeps its own value.
        SpHelper.putLong("UPGRADE_NICK_NAME_OLD_TIMES", time, userSpName);
    }

    public static Long getUpgradeNickNameOldTimes() {
        // Zero when the current user has no stored value.
        return SpHelper.getLong("UPGRADE_NICK_NAME_OLD_TIMES", 0L, getUserSpName());
    }

    public static void setUpgradeNickNameLimitDays(int i) {
        SpHelper.putInt("UPGRADE_NICK_NAME_LIMIT_DAYS", i, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getUpgradeNickNameLimitDays() {
        // Zero when no limit has been stored.
        return SpHelper.getInt("UPGRADE_NICK_NAME_LIMIT_DAYS", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    // Per-user preference file name
    public static String getSpName(String userId) {
        String sp;
        // An empty id yields the bare base file name; otherwise the id is appended directly with
        // no separator, so user id 123 maps to the base name followed by 123.
        if (StringUtils.isEmpty(userId)) {
            sp = "com.iqiyi.passportsdk.SharedPreferences";
        } else {
            sp = "com.iqiyi.passportsdk.SharedPreferences" + userId;
        }
        return sp;
    }

    public static void setWebViewUrlListWhite(String s) {
        // An empty string is skipped, so this setter cannot clear a previously stored list.
        if (!StrUtils.isEmpty(s)) {
            SpHelper.putStringFrom("WEB_VIEW_URL_LIST_WHITE", s, "com.iqiyi.passportsdk.SharedPreferences");
        }
    }

    public static String getWebViewUrlListWhite() {
        // Empty string when no list has been stored.
        return SpHelper.getStringFrom("WEB_VIEW_URL_LIST_WHITE", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setConfirmSaveInfoWhenLogout(String str) {
        SpHelper.putStringFrom("confirm_save_info_when_logout", str, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setLatestLoginUserId(String s) {
        SpHelper.putStringFrom("LATEST_LOGIN_USER_ID", s, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getLatestLoginUserId() {
        // Empty string when no user id has been stored.
        return SpHelper.getStringFrom("LATEST_LOGIN_USER_ID", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void saveLoginUserContact(String userId) {
        // An empty user id returns before anything is read, so nothing is written to the base file
        // by mistake.
        if (StrUtils.isEmpty(userId)) {
            return;
        }
        // Both values come from the UserSession singleton at call time, not from the passed user
        // id, so they belong to whatever session is current.
        String phone = UserSession.getInstance().getAccountId();
        String email = UserSession.getInstance().getAccountName();
        if (!StrUtils.isEmpty(phone)) {
            // Each value is encrypted with PsdkCrypto before storage; an empty value is skipped
            // and any earlier entry in that user's file stays unchanged.
            SpHelper.putStringFrom("SUCCESS_LOGIN_USER_PHONE", PsdkCrypto.encrypt(phone), getSpName(userId));
        }
        if (!StrUtils.isEmpty(email)) {
            SpHelper.putStringFrom("SUCCESS_LOGIN_USER_EMAIL", PsdkCrypto.encrypt(email), getSpName(userId));
        }
    }

    public static void setLogoutUidLastSave(String uid) {
        // Empty ids are ignored, so the last non-empty uid is kept.
        if (!StrUtils.isEmpty(uid)) {
            SpHelper.putStringFrom("LOGOUT_UID_LAST_SAVE", uid, "com.iqiyi.passportsdk.SharedPreferences");
        }
    }

    public static void saveSuccessLoginUserArea(String uid, String area) {
        // Both uid and area must be non-empty; otherwise the call returns or skips the write and
        // the previous stored area stays.
        if (StrUtils.isEmpty(uid)) {
            return;
        }
        if (!StrUtils.isEmpty(area)) {
            SpHelper.putStringFrom("SUCCESS_LOGIN_USER_AREA", area, getSpName(uid));
        }
    }

    public static void setOpenMasterDevice(Context context, boolean b) {
        SpHelper.putBoolean("OPEN_MASTER_DEVICE", b, "default_sharePreference");
    }

    public static boolean isOpenMasterDevice(Context context) {
        // Defaults to true, unlike the other switches stored in default_sharePreference.
        return SpHelper.getBoolean("OPEN_MASTER_DEVICE", true, "default_sharePreference");
    }

    public static void setDefaultLoginSwitch(Context context, int count) {
        SpHelper.putInt("SP_DEFAULT_LOGIN_SWITCH", count, "default_sharePreference");
    }

    public static int getDefaultLoginSwitch(Context context) {
        // Defaults to 1 when the key has never been written.
        return SpHelper.getInt("SP_DEFAULT_LOGIN_SWITCH", 1, "default_sharePreference");
    }

    public static void setOpenUserinfoGuide(Context context, boolean b) {
        SpHelper.putBoolean("OPEN_USERINFO_GUIDE", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isOpenUserinfoGuide() {
        // Defaults to false when never written.
        return SpHelper.getBoolean("OPEN_USERINFO_GUIDE", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideUserInfoLimitDays(int days) {
        SpHelper.putInt("GUIDE_USER_INFO_LIMIT_DAYS", days, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getGuideUserInfoLimitDays() {
        // Zero when no limit has been stored.
        return SpHelper.getInt("GUIDE_USER_INFO_LIMIT_DAYS", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideModifyTimeAndTimes(Long times) {
        SpHelper.putLong("GUIDE_MODIFY_TIME_AND_TIMES", times, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static Long getGuideModifyTimeAndTimes() {
        // Zero when nothing has been stored.
        return SpHelper.getLong("GUIDE_MODIFY_TIME_AND_TIMES", 0L, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getNewFingerDialogMaxApiLevel() {
        // Zero when no level has been stored.
        return SpHelper.getInt("SP_NEW_FINGER_DIALOG_MAX_API_LEVEL", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setNewFingerDialogMaxApiLevel(int level) {
        SpHelper.putInt("SP_NEW_FINGER_DIALOG_MAX_API_LEVEL", level, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getVipIconUrl() {
        String str = "";
        // The night mode check on the SDK context decides which of the two keys is read, so the
        // result can change when the display mode changes.
        if (StringUtils.isNightMode(PassportFacade.getContext())) {
            str = SpHelper.getStringFrom("KEY_VIP_LEVEL_DARK_ICON_URL", "", "com.iqiyi.passportsdk.SharedPreferences");
            // An empty stored dark URL falls back to a fixed dark icon address.
            if (StringUtils.isEmpty(str)) {
                str = "http://img.example/common/lego/20201204/97a02bd4566c4064941f32e24c52d8e9.png";
            }
        } else {
            str = SpHelper.getStringFrom("KEY_VIP_LEVEL_LIGHT_ICON_URL", "", "com.iqiyi.passportsdk.SharedPreferences");
            // An empty stored light URL falls back to a fixed light icon address.
            if (StringUtils.isEmpty(str)) {
                str = "http://img.example/common/lego/20201204/d00890c0d58f46c2b1bb6275978a388f.png";
            }
        }
        return str;
    }

    public static void setVipLevelDarkIconUrl(String vipLevelDarkIconUrl) {
        SpHelper.putStringFrom("KEY_VIP_LEVEL_DARK_ICON_URL", vipLevelDarkIconUrl, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setVipLevelLightIconUrl(String vipLevelLightIconUrl) {
        SpHelper.putStringFrom("KEY_VIP_LEVEL_LIGHT_ICON_URL", vipLevelLightIconUrl, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setOpenEditPhone(Context context, boolean b) {
        SpHelper.putBoolean("OPEN_EDIT_PHONE", b, "default_sharePreference");
    }

    public static boolean isOpenEditPhone(Context context) {
        // Defaults to false when never written.
        return SpHelper.getBoolean("OPEN_EDIT_PHONE", false, "default_sharePreference");
    }

    public static void setOpenEditPwd(Context context, boolean b) {
        SpHelper.putBoolean("OPEN_EDIT_PWD", b, "default_sharePreference");
    }

    public static boolean isOpenEditPwd(Context context) {
        // Defaults to false when the key is absent.
        return SpHelper.getBoolean("OPEN_EDIT_PWD", false, "default_sharePreference");
    }

    public static void setOpenAppealSys(Context context, boolean b) {
        SpHelper.putBoolean("OPEN_APPEAL_SYS", b, "default_sharePreference");
    }

    public static boolean isOpenAppealSys(Context context) {
        // Defaults to false when the key is absent.
        return SpHelper.getBoolean("OPEN_APPEAL_SYS", false, "default_sharePreference");
    }

    public static void setOpenAccountProtect(Context context, boolean b) {
        SpHelper.putBoolean("OPEN_ACCOUNT_PROTECT", b, "default_sharePreference");
    }

    public static boolean isPassportMobileLoginOppo(Context context) {
        // Defaults to false when never written.
        return SpHelper.getBoolean("PASSPORT_MOBILE_LOGIN__OPPO", false, "default_sharePreference");
    }

    public static void setPassportMobileLoginOppo(Context context, boolean b) {
        SpHelper.putBoolean("PASSPORT_MOBILE_LOGIN__OPPO", b, "default_sharePreference");
    }

    public static boolean isPassportMobileLoginData(Context context) {
        // Defaults to false when never written.
        return SpHelper.getBoolean("PASSPORT_MOBILE_LOGIN__DATA", false, "default_sharePreference");
    }

    public static void setPassportMobileLoginData(Context context, boolean b) {
        SpHelper.putBoolean("PASSPORT_MOBILE_LOGIN__DATA", b, "default_sharePreference");
    }

    public static void setPassportOpenMobileLogin(Context context, boolean b) {
        SpHelper.putBoolean("PASSPORT_OPEN_MOBILE_LOGIN", b, "default_sharePreference");
    }

    public static boolean isPassportOpenMobileLogin(Context context) {
        // Defaults to false; this and the CUCC, CMCC and CTCC switches below are separate keys in
        // default_sharePreference.
        return SpHelper.getBoolean("PASSPORT_OPEN_MOBILE_LOGIN", false, "default_sharePreference");
    }

    public static void setPassportOpenMobileLoginCucc(Context context, boolean b) {
        SpHelper.putBoolean("PASSPORT_OPEN_MOBILE_LOGIN_CUCC", b, "default_sharePreference");
    }

    public static boolean isPassportOpenMobileLoginCucc(Context context) {
        return SpHelper.getBoolean("PASSPORT_OPEN_MOBILE_LOGIN_CUCC", false, "default_sharePreference");
    }

    public static void setPassportOpenMobileLoginCmcc(Context context, boolean b) {
        SpHelper.putBoolean("PASSPORT_OPEN_MOBILE_LOGIN_CMCC", b, "default_sharePreference");
    }

    public static boolean isPassportOpenMobileLoginCmcc(Context context) {
        return SpHelper.getBoolean("PASSPORT_OPEN_MOBILE_LOGIN_CMCC", false, "default_sharePreference");
    }

    public static void setPassportOpenMobileLoginCtcc(Context context, boolean b) {
        SpHelper.putBoolean("PASSPORT_OPEN_MOBILE_LOGIN_CTCC", b, "default_sharePreference");
    }

    public static boolean isPassportOpenMobileLoginCtcc(Context context) {
        return SpHelper.getBoolean("PASSPORT_OPEN_MOBILE_LOGIN_CTCC", false, "default_sharePreference");
    }

    public static void setPassportOpenCtccMobileVerify(boolean passportOpenCtccMobileVerify) {
        // These mobile verify switches use the base passport file, while the mobile login switches
        // above use default_sharePreference.
        SpHelper.putBoolean("PASSPORT_OPEN_CTCC_MOBILE_VERIFY", passportOpenCtccMobileVerify, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isPassportOpenCtccMobileVerify() {
        // Defaults to false when the key is absent.
        return SpHelper.getBoolean("PASSPORT_OPEN_CTCC_MOBILE_VERIFY", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setPassportOpenCmccMobileVerify(boolean passportOpenCmccMobileVerify) {
        SpHelper.putBoolean("PASSPORT_OPEN_CMCC_MOBILE_VERIFY", passportOpenCmccMobileVerify, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isPassportOpenCmccMobileVerify() {
        // Defaults to false when the key is absent.
        return SpHelper.getBoolean("PASSPORT_OPEN_CMCC_MOBILE_VERIFY", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setPassportOpenCuccMobileVerify(boolean passportOpenCuccMobileVerify) {
        SpHelper.putBoolean("PASSPORT_OPEN_CUCC_MOBILE_VERIFY", passportOpenCuccMobileVerify, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isPassportOpenCuccMobileVerify() {
        // Defaults to false when the key is absent.
        return SpHelper.getBoolean("PASSPORT_OPEN_CUCC_MOBILE_VERIFY", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setPassportMobileLoginApiLevel(Context context, int i) {
        SpHelper.putInt("PASSPORT_MOBILE_LOGIN_API_LEVEL", i, "default_sharePreference");
    }

    public static int getPassportMobileLoginApiLevel(Context context) {
        // Defaults to 1 when the key has never been written.
        return SpHelper.getInt("PASSPORT_MOBILE_LOGIN_API_LEVEL", 1, "default_sharePreference");
    }

    public static void setPassportDevProt(Context context, boolean b) {
        SpHelper.putBoolean("SP_KEY_PASSPORT_DEV_PROT", b, "default_sharePreference");
    }

    public static void setPassportRetry(Context context, boolean b) {
        // Writes the key that isPassportRetry reads, in the same default_sharePreference file.
        SpHelper.putBoolean("SP_KEY_PASSPORT_RETRY", b, "default_sharePreference");
    }

    public static void setLastCheckAuthcookieTime(long time) {
        SpHelper.putLong("PSDK_LAST_CHECK_AUTHCOOKIE_TIME", time, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static long getLastCheckAuthcookieTime() {
        // Zero when no check has been recorded.
        return SpHelper.getLong("PSDK_LAST_CHECK_AUTHCOOKIE_TIME", 0L, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getTranLoginControlDataInfo() {
        // Zero when no value has been stored.
        return SpHelper.getInt("TRAN_LOGIN_CONTORL_DATA_INFO", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setTranLoginControlDataInfo(int info) {
        SpHelper.putInt("TRAN_LOGIN_CONTORL_DATA_INFO", info, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setLastUserDeviceType(String s) {
        SpHelper.putStringFrom("KEY_LAST_USER_DEVICE_TYPE", s, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getLastUserDeviceType() {
        // Empty string when no device type has been stored.
        return SpHelper.getStringFrom("KEY_LAST_USER_DEVICE_TYPE", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setBaiduLoginType(String s) {
        SpHelper.putStringFrom("psdk_baidu_login_type", s, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static long getLastUpdateTime() {
        // Zero when no update time has been recorded.
        return SpHelper.getLong("PSDK_LAST_UPDATE_TIME", 0L, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setLastUpdateTime(long time) {
        SpHelper.putLong("PSDK_LAST_UPDATE_TIME", time, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getIosSwitchDuration() {
        // Read from default_sharePreference with a default of 0 when never written.
        return SpHelper.getInt("PSDK_IOS_SWITCH_DURATION", 0, "default_sharePreference");
    }

    public static boolean isLastLoginVip() {
        // Defaults to false when never written.
        return SpHelper.getBoolean("LAST_LOGIN_IS_VIP", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setLastLoginIsVip(boolean isVip) {
        SpHelper.putBoolean("LAST_LOGIN_IS_VIP", isVip, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideMobileLoginExit(Context context, boolean b) {
        SpHelper.putBoolean("GUIDE_MOBILE_LOGIN_EXIT", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideMobileLogin(Context context, boolean b) {
        SpHelper.putBoolean("GUIDE_MOBILE_LOGIN", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isGuideMobileLogin() {
        // Defaults to false when never written.
        return SpHelper.getBoolean("GUIDE_MOBILE_LOGIN", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isGuideMobileLoginExit() {
        // Defaults to false when never written.
        return SpHelper.getBoolean("GUIDE_MOBILE_LOGIN_EXIT", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideMobileLoginExitSign(boolean b) {
        SpHelper.putBoolean("GUIDE_MOBILE_LOGIN_EXIT_SIGN", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isGuideMobileLoginExitSign() {
        // Defaults to false when the key is absent.
        return SpHelper.getBoolean("GUIDE_MOBILE_LOGIN_EXIT_SIGN", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getGuideMobileLoginShowNum() {
        // Zero until a show count has been stored.
        return SpHelper.getInt("GUIDE_MOBILE_LOGIN_SHOW_NUM", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideMobileLoginShowNum(int showNum) {
        SpHelper.putInt("GUIDE_MOBILE_LOGIN_SHOW_NUM", showNum, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getGuideMobileLoginCloseNum() {
        // Zero when the key has never been written.
        return SpHelper.getInt("GUIDE_MOBILE_LOGIN_CLOSE_NUM", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideMobileLoginShowTime(long mobileLoginShowTime) {
        SpHelper.putLong("GUIDE_MOBILE_LOGIN_SHOW_TIME", mobileLoginShowTime, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static long getGuideMobileLoginShowTime() {
        // Zero when no show time has been recorded.
        return SpHelper.getLong("GUIDE_MOBILE_LOGIN_SHOW_TIME", 0L, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setLastRegionCode(String s) {
        SpHelper.putStringFrom("LAST_REGION_CODE", s, "default_sharePreference");
    }

    public static String getLastRegionCode() {
        // Empty string when no region code has been stored.
        return SpHelper.getStringFrom("LAST_REGION_CODE", "", "default_sharePreference");
    }

    public static void setLastRegionName(String s) {
        SpHelper.putStringFrom("LAST_REGION_NAME", s, "default_sharePreference");
    }

    public static String getLastRegionName() {
        // Empty string when no region name has been stored.
        return SpHelper.getStringFrom("LAST_REGION_NAME", "", "default_sharePreference");
    }

    public static boolean isUserinfoFromSp() {
        // Defaults to false when never written.
        return SpHelper.getBoolean("psdk_userinfo_from_sp", false, "default_sharePreference");
    }

    public static String getPhoneRegularExpression() {
        // Empty string when no expression has been stored.
        return SpHelper.getStringFrom("psdk_phone_regular_expression", "", "default_sharePreference");
    }

    public static boolean isTraceSwitchOn() {
        // Defaults to false when the key is absent.
        return SpHelper.getBoolean("psdk_trace_switch", false, "default_sharePreference");
    }

    public static boolean isStrictPhoneCheckOpen() {
        // Defaults to false when the key is absent.
        return SpHelper.getBoolean("psdk_open_strict_phone_check", false, "default_sharePreference");
    }

    public static boolean isYouthModelOpen() {
        return SpHelper.getBoolean("KEY_YOUTH_MODEL_IS_OPEN", false, "default_sharePreference");
    }

    public static boolean isYouthModelSwitch() {
        return SpHelper.getBoolean("SP_KEY_YOUTH_MODEL_SWITCH", false, "default_sharePreference");
    }

    public static boolean isYouthModeEnabled() {
        // True only when no user is logged in and both stored flags are true; the login check runs
        // first, so the flags are not read while logged in.
        return !PassportFacade.getAccountManager().getOperations().isLoggedIn() && isYouthModelSwitch() && isYouthModelOpen();
    }

    public static boolean isGuideEditUserinfoAfterRegister() {
        // Defaults to false when never written.
        return SpHelper.getBoolean("GUIDE_EDIT_USERINFO_AFTER_REGISTER", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideEditUserinfoAfterRegister(Context context, boolean b) {
        SpHelper.putBoolean("GUIDE_EDIT_USERINFO_AFTER_REGISTER", b, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setMobileLoginQdec(Context context, boolean b) {
        // Stored in the base passport file, not in default_sharePreference.
        SpHelper.putBoolean("SP_KEY_MOBILE_LOGIN_QDEC", b, "com.iqiyi.passportsdk.SharedPreferences");
    }
}
