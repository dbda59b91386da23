/*
 * Applies the passport switch configuration from the server to stored preferences.
 * applyLoginConfig is the one public entry. It runs applySwitchConfig on the object, then the SSO
 * white list, the own-app list and the third-login entry found in the same object.
 * applySwitchConfig reads many keys: string switches count as on only when equal to "1", numbers
 * are stored as read, and nested JSON strings go to helper methods that parse them and write their
 * parts into PassportPrefs or SignChecker. Missing keys come back as "" or 0, which turns most
 * switches off instead of leaving them unchanged.
 */
package com.iqiyi.psdk.base.util;

import android.content.Context;

import com.iqiyi.passportsdk.bean.AuthConfig;
import com.iqiyi.passportsdk.signcheck.SignChecker;
import com.iqiyi.passportsdk.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开关接口配置信息处理类
 */
public class SwitchConfigParser {

    /**
     * 解析和缓存自有app的白名单
     * @param context
     * @param authList
     */
    private static void handleAuthAppList(Context context, String authList) {
        // With no context or an empty list, the current authorized list stays unchanged.
        if (null == context || StringUtils.isEmpty(authList)) {
            return;
        }
        LogUtils2.log("PBSwitchUtil--->", "Auth app list is : " + authList);
        try {
            // Malformed JSON is printed and SignChecker is not updated.
            JSONArray array = new JSONArray(authList);
            SignChecker.updateAuthorizedList(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private static void applyThemeConfig(String jsonString) {
        try {
            // There is no empty check here. If vip_icon cannot be parsed, the exception is logged
            // and neither icon URL is stored.
            JSONObject jsonObject = new JSONObject(jsonString);
            String light = JsonUtils.getString(jsonObject, "light");
            String drak = JsonUtils.getString(jsonObject, "dark");
            PassportPrefs.setVipLevelLightIconUrl(light);
            PassportPrefs.setVipLevelDarkIconUrl( drak);
        } catch (JSONException e) {
            ExceptionUtils.logException(e);
        }
 
     }
    /**
     * 解析passport接口返回信息中，开关串数据的配置信息
     * 例：{......"switch":{"mobile_carrier":5,"mobile_login":"1","retry_switch":"1",
     * "mobile_version":1,"mobile_oppo":1"mobile_data":1"master_dev":"1","appeal_sys":"1",
     * "finger_print":"0","tennis_buy_float":"0","mod_pwd":"1","mod_phone_num":"1",
     * "dev_prot":"1","dev_admin":"1"......}
     *
     * @param context
     * @param jsonObject
     */
    private static void applySwitchConfig(Context context, JSONObject jsonObject) {
        // Nothing is written when the context or the object is missing.
        if (null == context || null == jsonObject) {
            return;
        }
        //一键登录接口版本
        int mobileLoginApiLevel = jsonObject.optInt("mobile_version");
        //联通、电信、移动一键登录是否打开
        int mobileLoginCarrier = jsonObject.optInt("mobile_carrier");
        //是否支持一键登录
        String mobileLogin = jsonObject.optString("mobile_login");
        //是否走oppo一键登录
        int mobileLoginOppo = jsonObject.optInt("mobile_oppo");
        //是否走联通背着流量验证
        int mobileLoginData = jsonObject.optInt("mobile_data");
        //是否开启手机号码验证登录
        String mobileVerifyCarrier = jsonObject.optString("moible_verify_carrrier");
        // The verify-carrier list is applied before the other switches, and the three verify flags
        // are reset each time this runs.
        applyMobileVerifyCarrier(mobileVerifyCarrier);

        PassportPrefs.setPassportMobileLoginApiLevel(context, mobileLoginApiLevel);

        // optString returns "" for a missing key, so only an explicit "1" turns mobile login on.
        boolean openMobileLogin = "1".equals(mobileLogin);
        PassportPrefs.setPassportOpenMobileLogin(context, openMobileLogin);
        boolean openCmcc = false;
        boolean openCucc = false;
        boolean openCtcc = false;
        //0-不走任何一键登录
        //1-移动登录(CMCC)
        //2-联通登录(CUCC)
        //3-电信登录(CTCC)
        //4-移动+电信
        //5-移动+联通
        //6-电信+联通
        //7-移动+电信+联通
        if(mobileLoginCarrier == 1 || mobileLoginCarrier == 4 || mobileLoginCarrier == 5
                || mobileLoginCarrier == 7) {
            openCmcc = true;
        }
        if(mobileLoginCarrier == 2 || mobileLoginCarrier == 5 || mobileLoginCarrier == 6
                || mobileLoginCarrier == 7) {
            openCucc = true;
        }
        if(mobileLoginCarrier == 3 || mobileLoginCarrier == 4 || mobileLoginCarrier == 6
                || mobileLoginCarrier == 7) {
            openCtcc = true;
        }
        PassportPrefs.setPassportOpenMobileLoginCmcc(context, openCmcc);
        PassportPrefs.setPassportOpenMobileLoginCucc(context, openCucc);
        PassportPrefs.setPassportOpenMobileLoginCtcc(context, openCtcc);

        // optInt gives 0 when the key is missing, so these two switches are on only for the value
        // 1.
        boolean oppoSwitch = mobileLoginOppo == 1;
        PassportPrefs.setPassportMobileLoginOppo(context, oppoSwitch);

        boolean cuccData = mobileLoginData == 1;
        PassportPrefs.setPassportMobileLoginData(context, cuccData);

        //是否打开重试
        String retrySwitch = jsonObject.optString("retry_switch");
        //是否支持设备锁
        String masterDevSwitch = jsonObject.optString("master_dev");
        //是否支持账号申诉
        String appealSysSwitch = jsonObject.optString("appeal_sys");
        //是否支持指纹登录
        String fingerPrintSwitch = jsonObject.optString("finger_print");
        //是否显示网球竞猜浮层
        String bookingWorldCupSchedule = jsonObject.optString("tennis_buy_float");
        //是否支持修改密码
        String modPwdSwitch = jsonObject.optString("mod_pwd");
        //是否支持绑定手机
        String modPhoneNumSwitch = jsonObject.optString("mod_phone_num");
        //是否打开账号保护开关
        String devProtSwitch = jsonObject.optString("dev_prot");
        //是否打开账号多设备管理开关
        String devAdminSwitch = jsonObject.optString("dev_admin");

        PassportPrefs.setOpenMasterDevice(context, "1".equals(masterDevSwitch));
        PassportPrefs.setOpenAccountProtect(context, "1".equals(devAdminSwitch));
        PassportPrefs.setOpenEditPhone(context, "1".equals(modPhoneNumSwitch));
        PassportPrefs.setOpenAppealSys(context, "1".equals(appealSysSwitch));
        PassportPrefs.setOpenEditPwd(context, "1".equals(modPwdSwitch));
        PassportPrefs.setPassportRetry(context, "1".equals(retrySwitch));
        PassportPrefs.setPassportDevProt(context, "1".equals(devProtSwitch));

        //展示userinfo引导开关
        String showUserInfoGuid = jsonObject.optString("passport_info_guide");
        //展示用户退出引导开关
        String showUserLogoutGuid = jsonObject.optString("guide_login_exit");
        //展示用户登录引导开关
        String showUserloginGuid = jsonObject.optString("guide_login");
        //展示登录完成后引导用户完善userinfo开关
        String guideEditUserInfoAfterReg = jsonObject.optString("guide_edit_userInfo");
        //默认登录方式
        int defaultLoginSwitch = jsonObject.optInt("default_login");
        //完成指纹登录功能
        String fingerLogin = jsonObject.optString("finger_login_enable");
        //完成指纹支付功能
        String fingerPay = jsonObject.optString("finger_pay_enable");
        //移动全网智能登录
        String qdec = jsonObject.optString("mobile_login_qdec");
        //H5注销账号开关
        String rpfSwitch = jsonObject.optString("h5_delete_account_enable");

        // Read inline, with the same "1" check as the switches around it.
        PassportPrefs.setUseOwnFingerKeystore("1".equals(jsonObject.optString("iqiyi_finger_login")));
        PassportPrefs.setOpenUserinfoGuide(context, "1".equals(showUserInfoGuid));
        PassportPrefs.setGuideMobileLogin(context, "1".equals(showUserloginGuid));
        PassportPrefs.setGuideMobileLoginExit(context, "1".equals(showUserLogoutGuid));
        PassportPrefs.setDefaultLoginSwitch(context, defaultLoginSwitch);
        PassportPrefs.setFingerLoginEnabled(context, "1".equals(fingerLogin));
        PassportPrefs.setFidoPaySwitch("1".equals(fingerPay));
        PassportPrefs.setMobileLoginQdec(context, "1".equals(qdec));
        PassportPrefs.setGuideEditUserinfoAfterRegister(context, "1".equals(guideEditUserInfoAfterReg));

        PassportPrefs.setCheckFingerTime("1".equals(rpfSwitch));
        //finger_print_day_interval:保存设备的时候，输入指纹之后的弹层时间
        int fingerPrintInter = JsonUtils.getInt(jsonObject, "finger_print_day_interval");
        PassportPrefs.setFingerGuidDuration(fingerPrintInter);

        //苹果登录开关
        String appleSwitch = JsonUtils.getString(jsonObject, "showAppleSignIn");
        // "1".endsWith(appleSwitch) is true when appleSwitch is "1" or the empty string.
        PassportPrefs.setShowAppleLogin("1".endsWith(appleSwitch));

        //获取当前Android 设备指纹开关控制
        int androidFingerSwitch = JsonUtils.getInt(jsonObject, "finger_api_version");
        PassportPrefs.setNewFingerDialogMaxApiLevel(androidFingerSwitch);

        //获取账号中心入口的配置,json串
        String entryConfig = JsonUtils.getString(jsonObject, "secCenterEntry");
        // The nested values secCenterEntry, third_login, get_third_party_info, vip_icon and
        // userinfo_update_limit arrive as JSON strings, and each goes to its own helper.
        applySecCenterEntry(entryConfig);

        //第三方登录业务数据配置
        String thirdLogin = JsonUtils.getString(jsonObject, "third_login");
        applyThirdLoginConfig(thirdLogin);
        //第三方用户信息直接补全
        String get_third_party_info = JsonUtils.getString(jsonObject, "get_third_party_info");
        applyThirdPartyInfoConfig(get_third_party_info);

        //是否关闭透传登录
        int transLoginClose = JsonUtils.getIntWithDefault(jsonObject,
                "cloud_close_trans_page_login", 0);
        PassportPrefs.setTranLoginControlDataInfo(transLoginClose);
        //检查Finger固件时间间隔
        int interval = JsonUtils.getInt(jsonObject, "finger_support_check_interval");
        PassportPrefs.setCheckFingerIntervalTime(interval);

        //保存vip明暗图标url地址
        String vip_call = JsonUtils.getString(jsonObject, "vip_icon");
        //json串
        applyThemeConfig(vip_call);

        //用户信息修改次数限制
        String limit = JsonUtils.getString(jsonObject, "userinfo_update_limit");
        applyUserinfoUpdateLimit(limit);

        //引导完善用户信息的间隔天数
        int limitDay = JsonUtils.getInt(jsonObject, "guide_userinfo_day_interval");
        PassportPrefs.setGuideUserInfoLimitDays(limitDay);

        //升级昵称引导的间隔天数
        int limitDay_g = JsonUtils.getInt(jsonObject, "upgrade_nickname_day_interval");
        PassportPrefs.setUpgradeNickNameLimitDays(limitDay_g);

        //SSO自动回填是否关闭
        String enable = jsonObject.optString("auto_fill_close");
        // Only an explicit "0" keeps auto-fill on. A missing key gives "" from optString, which is
        // stored as closed.
        PassportPrefs.setAutoFillClose(!"0".equals(enable));

        //退出登录时展示信息保存选择框
        String showSavaInfoDialogStr = JsonUtils.getStringWithDefault(jsonObject,
                "confirm_save_info_when_logout", "0");
        PassportPrefs.setConfirmSaveInfoWhenLogout(showSavaInfoDialogStr);

    }

    //逗号分隔的运营商列表
    //1-移动(CMCC)
    //2-联通(CUCC)
    //3-电信(CTCC)
    private static void applyMobileVerifyCarrier(String carrierList) {
        // An empty list turns all three verify carriers off.
        if (StringUtils.isEmpty(carrierList)) {
            resetMobileVerifyCarriers();
            return;
        }

        // The reset runs first, so a carrier left out of the new list turns off. For example "1,3"
        // turns on CMCC and CTCC and leaves CUCC off.
        resetMobileVerifyCarriers();
        String[] carriers = carrierList.split(",");
        for (String carrier : carriers) {
            // Only the exact tokens "1", "2" and "3" match. Unknown tokens, or tokens with spaces
            // such as " 2", are ignored.
            switch (carrier) {
                case "1":
                    //开启移动手机号码验证功能
                    PassportPrefs.setPassportOpenCmccMobileVerify(true);
                    break;
                case "2":
                    //开启联通手机号码验证功能
                    PassportPrefs.setPassportOpenCuccMobileVerify(true);
                    break;
                case "3":
                    //开启电信手机号码验证功能
                    PassportPrefs.setPassportOpenCtccMobileVerify(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 应用账号中心设置
     * @param entryConfig  账号中心配置
     */
    private static void applySecCenterEntry(String entryConfig) {
        //获取账号中心入口的配置
        //@params[switch]: 账号中心入口，1：显示
        //@params[text]: 账号中心入口的title
        if (StringUtils.isEmpty(entryConfig)) {
            // With no config, the stored entry switch and title keep their earlier values instead
            // of being reset.
            return;
        }
        try {
            //secCenterEntry
            JSONObject jsonObject = new JSONObject(entryConfig);
            String enable = JsonUtils.getString(jsonObject, "switch");
            String title = JsonUtils.getString(jsonObject, "text");

            // The entry is shown only when switch is "1". The title is stored even when the entry
            // is hidden.
            PassportPrefs.setShowSecurityEnter("1".equals(enable));
            PassportPrefs.setSecurityTitle(title);
        } catch (JSONException e) {
            ExceptionUtils.logException(e);
        }

    }

    /**
     * 旧接口适配方法，Passport 登录信息直接在这个入口处理。
     * @param context
     * @param jsonObject
     */
    public static void applyLoginConfig(Context context, JSONObject jsonObject) {
        // A null or empty object returns before any preference is touched, so all earlier settings
        // stay in place.
        if (jsonObject == null || jsonObject.length() == 0) {
            return;
        }

        applySwitchConfig(context, jsonObject);
        //应用SSO白名单
        String authAppList
                = JsonUtils.getString(jsonObject, "auth_white_list");
        // The SSO white list and the own-app list are both read from the top-level object, next to
        // the switch keys.
        applyAuthWhiteList(context, authAppList);

        //应用自有app白名单
        String thirdAppList
                = JsonUtils.getString(jsonObject, "auth_login_app_list");
        handleAuthAppList(context, thirdAppList);
        //保存第三方登陆入口信息
        String thirdLoginEntry = JsonUtils.getString(jsonObject, "third_login_entry");
        applyThirdLoginEntry(context, thirdLoginEntry);
    }

    //保存第三方登录信息
    private static void applyThirdLoginConfig(String jsonString) {
        // The raw string, even an empty one, replaces the stored third-login message.
        PassportPrefs.setThirdLoginMsg(jsonString);
    }


    /**
     * 保存第三方授权登录的相关信息
     *
     * @param jsonString
     */
    private static void applyThirdLoginEntry(Context context, String jsonString) {
        if (null == context || StringUtils.isEmpty(jsonString)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Only the nested "thirdlogin" object is passed to AuthConfig. Parse failures are
            // logged and nothing is passed on.
            JSONObject thirdLoginObject = JsonUtils.getJSONObject(jsonObject, "thirdlogin");
            AuthConfig.parseThirdLogin(thirdLoginObject);
        } catch (JSONException e) {
            ExceptionUtils.logException(e);
        }

    }

    /**
     * 处理用户信息修改限制配置信息
     * 数据结构: {"switch":2,"text":3}
     *
     * @param jsonString
     */
    private static void applyUserinfoUpdateLimit(String jsonString) {
        if (StringUtils.isEmpty(jsonString)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Defaults are 2 for slot 0 and 3 for the others. Slots 1 and 2 both read "text", so
            // {"switch":4,"text":5} stores 4, 5 and 5.
            int updateTimes = JsonUtils.getIntWithDefault(jsonObject, "switch", 2);
            int updatePicTimes = JsonUtils.getIntWithDefault(jsonObject, "text", 3);
            int updateUserNameTimes = JsonUtils.getIntWithDefault(jsonObject, "text", 3);
            PassportPrefs.setUpdateTimesLimit(updateTimes, 0);
            PassportPrefs.setUpdateTimesLimit(updatePicTimes, 1);
            PassportPrefs.setUpdateTimesLimit(updateUserNameTimes, 2);
        } catch (JSONException e) {
            ExceptionUtils.logException(e);
        }

    }
    /**
     * 应用SSO白名单配置
     *
     * @param context
     * @param authWhiteList
     */
    private static void applyAuthWhiteList(Context context, String authWhiteList) {
        if (null == context || StringUtils.isEmpty(authWhiteList)) {
            return;
        }
        //不是主应用包名时不进行赋值，从而防止sso误识别用户
        if (!StringUtils.isMainPackage(context)){
            LogUtils2.log("PBSwitchUtil--->", "current package is not host app ,so return");
            return;
        }
        try {
            JSONArray array = new JSONArray(authWhiteList);
            // Parsed callers are merged into SignChecker's list, which stays as it was if the JSON
            // is malformed.
            SignChecker.mergeGameCallers(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void resetMobileVerifyCarriers() {
        PassportPrefs.setPassportOpenCmccMobileVerify(false);
        PassportPrefs.setPassportOpenCuccMobileVerify(false);
        PassportPrefs.setPassportOpenCtccMobileVerify(false);
    }


    private static void applyThirdPartyInfoConfig(String jsonString){
        // The raw string, even an empty one, is stored as the third-party import message.
        PassportPrefs.setThirdPartyImportMsg(jsonString);
    }



}
