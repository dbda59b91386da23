/*
 * Answers VIP and profile questions about the signed-in user by reading the login response of the
 * UserInfo that PassportFacade.getCurrentUser returns. Most getters return null, "" or 0 when the
 * user is not logged in. VIP checks look up vipList entries by their vType string and treat an
 * entry as active when its type and status are both "1" and its validity passes isPositiveNumber.
 * Several readers hold UserManager's read lock while reading those fields; the private
 * checkVipType and findVipInfo take no lock and rely on the caller, as getAllVipTypes does.
 */
package com.iqiyi.psdk.base;

import android.text.TextUtils;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.core.UserManager;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class VipInfoUtils {


    /**
     * A null or empty string counts as positive, so an entry with no validity still passes;
     * otherwise "3" gives true and "0" or "-2" false, and a NumberFormatException from parsing
     * gives false.
     */
    public static boolean isPositiveNumber(String num) {
        if (StringUtils.isEmpty(num)) {
            return true;
        }

        try {
            return StringUtils.parseInt(num) > 0;
        } catch (NumberFormatException e) {
            return false;
        }

    }

    /**
     * True only for a logged-in user whose login response has a vip object with status "0".
     */
    public static boolean isAutoRenewOff() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        if (isLoggedIn(userInfo)) {
            if (userInfo.getLoginResponse().vip != null && "0".equals(userInfo.getLoginResponse().vip.status)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCurrentVipActive() {
        return isVipActive(PassportFacade.getCurrentUser());
    }

    /**
     * The four fields are copied while the read lock is held and compared after it is released, so
     * the comparison does not keep the lock; a user without a login response or vip object leaves
     * them null and gets false.
     */
    public static boolean isVipActive(UserInfo userInfo) {
        String vipLevel = null, code = null, status = null, vipValidity = null;
        ReentrantReadWriteLock.ReadLock readLock = UserManager.getInstance().getReadLock();
        readLock.lock();
        try {
            if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().vip != null) {
                vipLevel = userInfo.getLoginResponse().vip.level;
                code = userInfo.getLoginResponse().vip.type;
                status = userInfo.getLoginResponse().vip.status;
                vipValidity = userInfo.getLoginResponse().vip.validity;
            }
        } finally {
            readLock.unlock();
        }
        // Example: type "1", status "1", validity "30" gives true; status "0" gives false whatever
        // the validity.
        return "1".equals(code) && "1".equals(status) && isPositiveNumber(vipValidity);
    }

    /**
     * Same rule as the public overload but for a given user and without taking the lock;
     * getAllVipTypes calls it while already holding the read lock.
     */
    private static boolean checkVipType(UserInfo userInfo, String vipType) {
        if (StringUtils.isEmpty(vipType)) {
            return false;
        }
        UserInfo.VipListBean vipInfo = findVipInfo(userInfo, vipType);
        if (vipInfo == null) {
            return false;
        }

        return "1".equals(vipInfo.type) && "1".equals(vipInfo.status)
                && isPositiveNumber(vipInfo.validity);
    }

    /**
     * Looks the entry up under the read lock via findCurrentVipInfo; the first vipList entry with
     * that vType decides.
     */
    public static boolean checkVipType(String vipType) {
        if (StringUtils.isEmpty(vipType)) {
            return false;
        }
        UserInfo.VipListBean vipInfo = findCurrentVipInfo(vipType);
        if (vipInfo == null) {
            return false;
        }

        return "1".equals(vipInfo.type) && "1".equals(vipInfo.status)
                && isPositiveNumber(vipInfo.validity);
    }

    public static boolean isWebPlatform(String platform) {
        // Exact, case-sensitive match against three platform strings; null gives false.
        return "pcw".equals(platform) || "ios_h5".equals(platform) || "android_h5".equals(platform);
    }

    public static void saveVipState(int state) {
        PassportLoginManager.getInstance().setSnsLoginType(state);
    }

    /**
     * Changes status only when isAutoRenewOff holds, then goes through updateUserInfo so the
     * change is stored and listeners are notified; isAutoRenewOff reads the current user again
     * rather than using this local.
     */
    public static void enableAutoRenew() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        if (VipInfoUtils.isAutoRenewOff()) {
            userInfo.getLoginResponse().vip.status = "1";
            PassportFacade.updateUserInfo(userInfo);
        }
    }

    /**
     * 给定一个vip type 列表，判断当前账号是否是其中的任意一项
     */
    public static boolean containsAnyVipType(List<String> vipTypeList) {
        // With no login or no active type the string is "", which splits to a single empty element
        // and matches only if the list holds "". Example: active types "1,4" and a list ["4"] give
        // true.
        String vipTypes = getAllVipTypes();
        String[] arr = vipTypes.split(",");
        for (String type : arr) {
            if (vipTypeList.contains(type)) {
                return true;
            }
        }
        return false;
    }


    public static String getAllVipTypes() {
        UserInfo userInfo = PassportFacade.getCurrentUser();

        if (!isLoggedIn(userInfo)) {
            return "";
        }

        StringBuilder typeBuilder = new StringBuilder();
        ReentrantReadWriteLock.ReadLock readLock = UserManager.getInstance().getReadLock();
        readLock.lock();
        try {
            List<UserInfo.VipListBean> vipTypesInfo = userInfo.getLoginResponse().vipList;
            // Each entry is re-checked by vType through findVipInfo, so with duplicate vTypes the
            // first entry's state decides for all of them and an active type is appended once per
            // duplicate.
            if (vipTypesInfo != null)
            for(UserInfo.VipListBean vipInfo :vipTypesInfo){
                if(checkVipType(userInfo, vipInfo.vType)){
                    typeBuilder.append(vipInfo.vType).append(",");
                }
            }
        } finally {
            readLock.unlock();
        }
        String result =typeBuilder.toString();
        LogUtils2.log("PBUtil-->", "getAllVipTypes final result is : " + result);
        // Cuts the trailing comma: "1,4," becomes "1,4".
        return StringUtils.isEmpty(result) ? "" : result.substring(0, typeBuilder.length() - 1);
    }

    public static String getAuthCookie() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        // Null rather than "" when not logged in, unlike getEncryptedUid and getUserIdentifier.
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().cookieQencry : null;
    }

    /**
     * Scans vipList in order and returns the first non-null entry whose vType isVipTypeValid
     * accepts; status and validity are not checked, and an empty or missing list gives null.
     */
    public static UserInfo.VipListBean getFirstValidVipInfo() {
        UserInfo.VipListBean validVipInfo = null;
        List<UserInfo.VipListBean> vipTypesInfo = getVipInfoList();
        if (vipTypesInfo == null || vipTypesInfo.size() == 0) {
            return validVipInfo;
        }
        for (int i = 0; i < vipTypesInfo.size(); i++) {
            validVipInfo = vipTypesInfo.get(i);
            if (validVipInfo != null && isVipTypeValid(validVipInfo.vType)) {
                return validVipInfo;
            }
        }
        return null;
    }

    public static String getEncryptedUid() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().getEncryptedUid() : "";
    }

    public static int getEmailActivateStatus() {
        int emailActivite = -1;
        try {
            // Outside the main process it returns -1 without asking PassportLoginManager; a
            // RuntimeException during the read is logged and also leaves -1.
            if (!PassportFacade.isMainProcess()) {
                LogUtils2.log("isEmailActivite", "this IPassportAction can only access in main process");
                return emailActivite;
            }
            emailActivite = PassportLoginManager.getInstance().getSnsLoginType();
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
        return emailActivite;
    }

    /**
     * @return 有效截止时间，若失败，则是0
     */
    public static long getVipValidTime() {
        long validTime = 0;
        ReentrantReadWriteLock.ReadLock readLock = UserManager.getInstance().getReadLock();
        readLock.lock();
        try {
            // The current user is fetched inside the lock so the vipList walked below is read
            // under it.
            UserInfo userInfo = PassportFacade.getCurrentUser();
            if (!isLoggedIn(userInfo)) {
                return validTime;
            }
            List<UserInfo.VipListBean> vipTypesInfo = userInfo.getLoginResponse().vipList;
            if (vipTypesInfo == null ||vipTypesInfo.size() == 0) {
                return validTime;
            }
            // The first entry with vType "1", "3", "4" or "16" ends the search; its deadline is
            // parsed as a long with 0 on failure, and later entries are ignored even when that
            // deadline gives 0.
            for (UserInfo.VipListBean vipInfo : vipTypesInfo) {
                if(!StringUtils.isEmpty(vipInfo.vType)) {
                    switch (vipInfo.vType) {
                        case "1":
                        case "3":
                        case "4":
                        case "16":
                            return StringUtils.parseLongOrDefault(vipInfo.deadline, 0);
                        default:break;
                    }
                }
            }
        } finally {
            // The finally block also runs for each early return, so the lock is released on every
            // path.
            readLock.unlock();
        }
        return validTime;
    }

    public static String getSharedPreferencesName() {
        // Logged-in users get a per-user name, so uid "123" gives
        // "com.iqiyi.passportsdk.SharedPreferences123"; otherwise the base name is used.
        if (PassportFacade.isLoggedIn()) {
            return "com.iqiyi.passportsdk.SharedPreferences" + getUserIdentifier();
        }
        return "com.iqiyi.passportsdk.SharedPreferences";
    }

    public static String getUserEmailAddress() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().emailAddress : null;
    }

    public static String getUserAvatar() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().icon : null;
    }

    public static String getUserIdentifier() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().getUid() : "";
    }

    public static String getUserNickname() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().uname : null;
    }

    public static String getUserPhoneNumber() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().phoneNumber : null;
    }

    public static String getUserAreaCode() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().areaCode : null;
    }

    public static long getVipExpireDate() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().registerTime : 0;
    }

    public static String getUserRegion() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        return isLoggedIn(userInfo) ? userInfo.getLoginResponse().language : null;
    }

    /**
     * 寻找指定的VIP信息返回，若找不到，则返回null
     *
     * @param vipType 指定的Vip类型，如 `4` `3` `6` `7`等
     * @return VipListBean 指定类型的vip信息，若失败，则是null
     */
    public static UserInfo.VipListBean findVipInfo(UserInfo userInfo, String vipType) {

        // Returns the first vipList entry whose vType equals vipType, or null for a null user,
        // empty type, logged-out user or missing list; no lock is taken here.
        if (userInfo == null || StringUtils.isEmpty(vipType)) {
            return null;
        }

        if (!isLoggedIn(userInfo)) {
            return null;
        }

        List<UserInfo.VipListBean> vipTypesInfo = userInfo.getLoginResponse().vipList;

        if (vipTypesInfo == null) {
            return null;
        }

        for (int i = 0; i < vipTypesInfo.size(); i++) {
            UserInfo.VipListBean vipInfo = vipTypesInfo.get(i);
            if (vipType.equals(vipInfo.vType)) {
                return vipInfo;
            }
        }
        return null;
    }

    public static UserInfo.VipListBean findCurrentVipInfo(String vipType) {
        if (StringUtils.isEmpty(vipType)) {
            return null;
        }
        // The read lock covers both fetching the current user and walking its vipList, and the
        // finally releases it on every return.
        ReentrantReadWriteLock.ReadLock readLock = UserManager.getInstance().getReadLock();
        readLock.lock();
        try {
            UserInfo userInfo = PassportFacade.getCurrentUser();
            if (!isLoggedIn(userInfo)) {
                return null;
            }

            List<UserInfo.VipListBean> vipTypesInfo = userInfo.getLoginResponse().vipList;

            if (vipTypesInfo == null) {
                return null;
            }

            for (int i = 0; i < vipTypesInfo.size(); i++) {
                UserInfo.VipListBean vipInfo = vipTypesInfo.get(i);
                if (vipType.equals(vipInfo.vType)) {
                    return vipInfo;
                }
            }
            return null;
        } finally {
            readLock.unlock();
        }
    }

    private static List<UserInfo.VipListBean> getVipInfoList() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        if (!isLoggedIn(userInfo)) {
            return null;
        }
        // Null for a logged-out user or a missing login response, so callers must check for null.
        if(userInfo.getLoginResponse() == null) return null;
        return userInfo.getLoginResponse().vipList;
    }

    /**
     * Accepts exactly "6", "1", "3", "4" and "16".
     */
    public static boolean isVipTypeValid(String type) {
        switch (type) {
            case "6":
            case "1":
            case "3":
            case "4":
            case "16":
                return true;
            default:break;
        }

        return false;
    }

    public static boolean isLoggedIn(UserInfo userInfo) {
        // Dereferences userInfo without a null check, so callers must pass a non-null user.
        return userInfo.getUserStatus() == UserInfo.UserStatus.LOGIN;
    }

    public static boolean isVipTypeInGroupA() {
        // A new list is built on each call; the result is true when any active type of the current
        // user is in it.
        List<String> typeList = new ArrayList<>();
        typeList.add("1");
        typeList.add("3");
        typeList.add("4");
        typeList.add("16");
        typeList.add("5");
        typeList.add("7");
        typeList.add("8");
        typeList.add("10");
        typeList.add("14");
        typeList.add("13");
        typeList.add("18");
        typeList.add("17");
        typeList.add("45");
        typeList.add("50");
        return VipInfoUtils.containsAnyVipType(typeList);
    }

    public static boolean isUserNameEmpty() {
        // Throws RuntimeException when nobody is logged in, so check PassportFacade.isLoggedIn
        // first; after that it is true when phoneNumber is null or empty.
        if (!PassportFacade.isLoggedIn()) {
            throw new RuntimeException("please login first");
        }
        return TextUtils.isEmpty(PassportFacade.getCurrentUser().getLoginResponse().phoneNumber);
    }

    public static boolean isProfileComplete() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        // A logged-out user counts as complete. For a logged-in user the weibo string must have at
        // least 14 characters and its characters at index 12 and 13 must not be "00" or "10"; a
        // 14-character value ending in "10" gives false.
        if (isLoggedIn(userInfo)) {
            String weiboString = userInfo.getLoginResponse().weibo;
            if (StringUtils.isEmpty(weiboString))
                return false;
            if (weiboString.length() < 14)
                return false;
            String doman = weiboString.substring(12, 14);
            switch (doman) {
                case "00":
                case "10":
                    return false;
            }
        }
        return true;
    }

    public static boolean isSecondVerifyTransfer() {
        // Read from the base, not per-user, preferences file as comma-separated fields: the first
        // is compared with the uid and the second is parsed as a time in milliseconds.
        String secondVerifierInfo = SpHelper.getStringFrom("TRIGGER_SECOND_VERIFY_USER_INFO", "", "com.iqiyi.passportsdk.SharedPreferences");
        LogUtils2.log("isSecondVerifyTransfer:", secondVerifierInfo);
        LogUtils2.log("isSecondVerifyTransfer:", getUserIdentifier());
        LogUtils2.log("isSecondVerifyTransfer:", System.currentTimeMillis() + "");
        if (PassportFacade.isLoggedIn() && !StringUtils.isEmpty(secondVerifierInfo)) {
            String[] info = secondVerifierInfo.split(",");
            // True only when logged in, the stored uid is non-empty and differs from the current
            // user's, and the stored time is at most 604,800,000 ms (7 days) old; that product
            // fits in an int.
            if (info.length >= 2
                    && !StringUtils.isEmpty(info[0])
                    && !info[0].equals(getUserIdentifier())
                    && (System.currentTimeMillis() - StringUtils.parseLong(info[1])) <= 7 * 24 * 60 * 60 * 1000) {
                return true;
            }
        }
        return false;
    }


    public static boolean isVipTypeInGroupB() {
        // Same check as isVipTypeInGroupA with a shorter, six-type list.
        List<String> typeList = new ArrayList<>();
        typeList.add("1");
        typeList.add("3");
        typeList.add("4");
        typeList.add("16");
        typeList.add("13");
        typeList.add("14");
        return VipInfoUtils.containsAnyVipType(typeList);
    }
}
