/*
 * Parses a login or user-info response into a LoginResponse. When a user is logged in, it starts
 * from the response of PassportFacade.copyCurrentUser, so fields absent from this reply keep their
 * earlier values. Top-level and data fields are set first. Codes P02040 and P00223 then store bind
 * data and return, and any other code but A00000 returns. On success, the user object's profile,
 * guide, registration and pendant fields are read; edit flags and auditing state go to
 * PassportPrefs, and the VIP list goes to parseItems. loginMode picks the layout: 1 reads
 * data.login_userinfo, other modes use data, and 0 also passes the code and data to
 * SecondVerifyManager.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.parser.AbsParser;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.ResponseDataUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.verify.SecondVerifyManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoParser extends AbsParser<UserInfo.LoginResponse> {
    /**
     * Used only for code P02040, where the pair goes to ResponseDataUtils.saveData; both are null
     * under the one-argument constructor.
     */
    private String bindKey;
    private String bindValue;
    private int loginMode;

    public UserInfoParser(int mode) {
        super();
        loginMode = mode;
    }

    public UserInfoParser(int mode, String bindKey, String bindValue) {
        super();
        loginMode = mode;
        this.bindKey = bindKey;
        this.bindValue = bindValue;
    }

    /**
     * Example: ("", "x") gives "x" and ("a", "x") gives "a"; used to accept either spelling of the
     * account type key.
     */
    private String chooseNonEmpty(String param, String rParam) {
        return StringUtils.isEmpty(param) ? rParam : param;
    }

    @Override
    public UserInfo.LoginResponse parse(JSONObject jsonObject) {
        LogUtils2.log("AbsParser-->", "code: " + getString(jsonObject, "code"));
        UserInfo.LoginResponse response
                = PassportFacade.isLoggedIn() ? PassportFacade.copyCurrentUser().getLoginResponse() : new UserInfo.LoginResponse();
        String nextStep = getString(jsonObject, "code");
        JSONObject data = getJsonObject(jsonObject, "data");
        response.email = getStringOrDefault(jsonObject, "msg", "");
        response.resultCode = nextStep;
        response.isPasswordSet = getBoolean(data, "degrade", false);
        // The VIP objects are made non-null before any return, including the early return for
        // missing data.
        if (response.vip == null) {
            response.vip = new UserInfo.Vip();
        }
        if (response.tennisVip == null) {
            response.tennisVip = new UserInfo.TennisVip();
        }
        if (response.funVip == null) {
            response.funVip = new UserInfo.FunVip();
        }
        if (response.sportVip == null) {
            response.sportVip = new UserInfo.SportVip();
        }
        if (loginMode == 0) {
            // Runs before the data null check, so it sees every code and even null data.
            SecondVerifyManager.INSTANCE.saveFromResponse(nextStep, data);
        }
        // Without data, only resultCode, email and isPasswordSet have been set.
        if (data == null) {
            return response;
        }
        // LoginResponse field names do not match the keys stored in them; the key, not the field
        // name, tells what each holds.
        response.msg = getStringOrDefault(data, "token", "");
        response.authType = getStringOrDefault(data, "phone", "");
        response.errDetail = getStringOrDefault(data, "area_code", "");
        response.needVerify = getBoolean(data, "guide_to_bind_phone", false);
        response.hasPassword = getBoolean(data, "need_up_msg", false);
        response.isFirstLogin = getBoolean(data, "recommend_qrcode", false);
        response.avatar = getStringOrDefault(data, "master_device", "");
        response.vipLevel = getIntOrDefault(data, "needcode", 0);
        response.age = getInt(data, "imgtype");
        response.setEncryptedUid(getStringOrDefault(data, "encrypt_id", ""));
        // Bind data is saved with this parser's key and value, and the method returns before any
        // user fields are read.
        if ("P02040".equals(nextStep)) {
            ResponseDataUtils.saveData(data, bindKey, bindValue);
            return response;
        }
        // The nested data.data object's level, token and auth_type become the session's bind info.
        // If that object is missing, the bind info is left unchanged.
        if ("P00223".equals(nextStep)) {
            JSONObject dataJson = JsonUtils.optObject(data, "data");
            if (dataJson != null) {
                LoginInfo info = new LoginInfo();
                info.setLevel(dataJson.optInt("level"));
                info.setToken(dataJson.optString("token"));
                info.setAuthType(dataJson.optInt("auth_type"));
                UserSession.getInstance().setBindInfo(info);
            }
            return response;
        }
        if (!"A00000".equals(nextStep)) {
            return response;
        }
        JSONObject userJson;
        // In mode 1, a missing login_userinfo returns null rather than a partial response.
        if (loginMode == 1) {
            userJson = getJsonObject(data, "login_userinfo");
            if (userJson == null) {
                return null;
            }
        } else {
            userJson = data;
        }
        JSONObject userInfo = getJsonObject(userJson, "userinfo");
        JSONObject guidInfo = getJsonObject(userJson, "guid");
        JSONObject updateItems = getJsonObject(userJson, "update_items");
        JSONArray vipList = getJsonArray(userJson, "vip_list");
        JSONObject regInfo = getJsonObject(userJson, "reginfo");
        JSONObject iconPendant = getJsonObject(userJson, "icon_pendant");
        JSONObject sportsInfo = getJsonObject(userJson, "sportsinfo");
        if (sportsInfo != null) {
            response.extra1 = getString(sportsInfo, "xuid");
        }
        // The same guid keys that PrivilegeParser reads, stored here in gender, city, address and
        // zone.
        if (guidInfo != null) {
            response.gender = getString(guidInfo, "privilege_content");
            response.city = getString(guidInfo, "choose_content");
            response.address = getString(guidInfo, "accept_notice");
            response.zone = getString(guidInfo, "bind_type");
        }
        response.vipExpireLevel = getInt(userJson, "insecure_account");
        response.cookieQencry = getString(userJson, "authcookie");
        String uIdStr = getString(userInfo, "uid");
        response.setUid(uIdStr);
        response.uname = getString(userInfo, "nickname");
        response.phoneNumber = getString(userInfo, "phone");
        response.areaCode = getString(userInfo, "area_code");
        response.emailAddress = getString(userInfo, "email");
        response.icon = getString(userInfo, "icon");
        //account_type 和 accountType
        response.accountType = chooseNonEmpty(getString(userInfo, "account_type"), getString(userInfo, "accountType"));
        response.emailAddress = getString(userInfo, "email");
        response.eduLevel = getString(userInfo, "edu");
        response.platform = getString(userInfo, "birthday");
        response.language = getString(userInfo, "self_intro");
        response.education = getString(userInfo, "gender");
        response.ip = getString(userInfo, "province");
        response.region = getString(userInfo, "city");
        response.hobby = getString(userInfo, "real_name");
        response.school = getString(userInfo, "work");
        response.qq = getString(userInfo, "activated");
        response.registerTime = getLong(userInfo, "jointime");
        if (regInfo != null) {
            response.weibo = getString(regInfo, "ptid");
            response.wechat = getString(regInfo, "agenttype");
        }
        // The pendant is kept as raw JSON text, and as an empty string when absent, so mobileArea
        // is not null on this path.
        if(iconPendant == null) {
            response.mobileArea = "";
        } else {
            response.mobileArea = String.valueOf(iconPendant);
        }

        // Prefs store the inverse of each update flag. Example: NICK true stores setNick(false,
        // uid). A missing NICK defaults to false and stores true, but a missing CITY or PROVINCE
        // defaults to true and stores false.
        if (updateItems != null) {
            boolean nickUpdated = updateItems.optBoolean("NICK");
            boolean genderUpdated = updateItems.optBoolean("GENDER");
            boolean iconUpdated = updateItems.optBoolean("ICON");
            boolean briefUpdated = updateItems.optBoolean("SELF_INTRO");
            boolean birthdayUpdated = updateItems.optBoolean("BIRTHDAY");
            boolean cityUpdated = updateItems.optBoolean("CITY", true);
            boolean provinceUpdated = updateItems.optBoolean("PROVINCE", true);

            PassportPrefs.setNick(!nickUpdated, uIdStr);
            PassportPrefs.setIcon(!iconUpdated, uIdStr);
            PassportPrefs.setGender(!genderUpdated, uIdStr);
            PassportPrefs.setBirthday(!birthdayUpdated, uIdStr);
            PassportPrefs.setSelfIntro(!briefUpdated, uIdStr);
            PassportPrefs.setCity(!cityUpdated, uIdStr);
            PassportPrefs.setProvince(!provinceUpdated, uIdStr);
        }
        JSONArray auditingItems = getJsonArray(userJson, "auditing");
        // Both flags are reset first, so auditing from an earlier response does not carry over.
        // Only "ICON" and "NICKNAME" entries set them again; other entries are ignored.
        PassportPrefs.setIconAuditing(false);
        PassportPrefs.setNicknameAuditing(false);
        if (auditingItems != null) {
            for (int i = 0; i < auditingItems.length(); i++) {
                String tmp = auditingItems.optString(i);
                if ("ICON".equals(tmp)) {
                    PassportPrefs.setIconAuditing(true);
                } else if ("NICKNAME".equals(tmp)) {
                    PassportPrefs.setNicknameAuditing(true);
                }
            }
        }
        // The VIP list is parsed last, into the VIP objects ensured above.
        parseItems(vipList, response);
        return response;
    }
}
