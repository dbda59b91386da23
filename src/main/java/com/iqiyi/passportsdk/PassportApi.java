/*
 * Declares the passport server's account endpoints as annotated interface methods, each returning
 * an HttpRequest that sends its Java arguments under the keys given by @ApiParam to the URL in
 * @ApiPath. getInstance obtains the implementation from PassportFacade, so nothing here constructs
 * one. Five endpoints come in pairs that share one URL, where the New variant adds a verify_token
 * argument. The static helpers near the end share one pattern: read the signed-in user's
 * authcookie from VipInfoUtils, build the request, attach a ResponseCallback, then hand the
 * request to PassportFacade's HTTP executor.
 */
package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginCallback;
import com.iqiyi.passportsdk.login.LoginManager2;
import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.parser.annotation.ApiParam;
import com.iqiyi.passportsdk.parser.annotation.ApiPath;
import com.iqiyi.passportsdk.parser.annotation.ApiType;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;

import org.json.JSONObject;

/**
 * The passport endpoints of password login, registration, binding, password and phone changes,
 * account switching, verify-login and fingerprint login, built by ApiProxyFactory like IPBAPI and
 * PassportClient. Requests whose answer is a login are typed LoginResponse: the caller sets the
 * parser. uid is the user's authcookie (VipInfoUtils.getAuthCookie), targetUid the uid of the user
 * the flow is about, token the flow's temp token (LoginManager.getLoginToken).
 */
public interface PassportApi {

    /**
     * Each static helper below calls this, so every helper call asks PassportFacade for the
     * implementation again; nothing is cached in this interface.
     */
    static PassportApi getInstance() {
        return PassportFacade.getApi(PassportApi.class);
    }

    /**
     * Password login of the account (phone or e-mail) for the LoginPresenter's view; token is the
     * token of a verify step the server asked for before ("" on the first try).
     */
    static void loginWithPassword(String account, String pwd, String areaCode, String openId, String from, String token, LoginCallback callback) {
        // pwdLogin2 takes openId first and account second, unlike this method's own order. All of
        // these are Strings, so a swapped argument would still compile; keep the two orders
        // matched when either signature changes.
        LoginManager2.getInstance().pwdLogin2(openId, account, pwd, areaCode, from, token, callback);
    }

    /**
     * The account, whether phone or e-mail, travels under the email key. keepLogin, checkExist and
     * verifyPhone are plain ints passed through unchanged, and token is empty on a first attempt,
     * as loginWithPassword's comment states.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/login.action")
    HttpRequest<UserInfo.LoginResponse> pwdLogin(@ApiParam("openid") String openId, @ApiParam("email") String account,
                                                 @ApiParam("passwd") String pwd, @ApiParam("keeplogin") int keepLogin,
                                                 @ApiParam("fields") String fields, @ApiParam("checkExist") int checkExist,
                                                 @ApiParam("source") String source, @ApiParam("verifyPhone") int verifyPhone,
                                                 @ApiParam("token") String token);

    /**
     * The answer stays a raw JSONObject, so the caller reads its result fields directly; only
     * requestType is an int, and version, account and authCode go out as strings.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/register_confirm.action")
    HttpRequest<JSONObject> userRegisterConfirm(@ApiParam("requestType") int requestType, @ApiParam("version") String version,
                                                @ApiParam("account") String account, @ApiParam("authCode") String authCode);

    /**
     * loginName goes out under the email key and time under stime. The uid argument is the
     * authcookie, so this call acts for the current session while target_uid names the account
     * being registered.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/third_reg.action")
    HttpRequest<UserInfo.LoginResponse> thirdpartyReg(@ApiParam("token") String token, @ApiParam("requestType") int requestType,
                                                      @ApiParam("email") String loginName, @ApiParam("stime") String time,
                                                      @ApiParam("passwd") String pwd, @ApiParam("target_uid") String targetUid,
                                                      @ApiParam("serviceId") int serviceId, @ApiParam("authcookie") String uid);

    /**
     * Same URL and keys as thirdpartyReg plus verify_token, which sits between stime and passwd in
     * the argument list. A caller moving between the two variants must insert that argument, or
     * every later String shifts by one key.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/third_reg.action")
    HttpRequest<UserInfo.LoginResponse> thirdpartyRegNew(@ApiParam("token") String token, @ApiParam("requestType") int requestType,
                                                         @ApiParam("email") String loginName, @ApiParam("stime") String time,
                                                         @ApiParam("verify_token") String verifyToken, @ApiParam("passwd") String pwd,
                                                         @ApiParam("target_uid") String targetUid, @ApiParam("serviceId") int serviceId,
                                                         @ApiParam("authcookie") String uid);

    /**
     * sdkErrorCode is a String here but an int in setOrChangePhoneNum. The response is typed as a
     * login, so the caller must set the matching parser before sending.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/switch_login.action")
    HttpRequest<UserInfo.LoginResponse> switchLogin(@ApiParam("token") String token, @ApiParam("requestType") int requestType,
                                                    @ApiParam("email") String loginName, @ApiParam("passwd") String pwd,
                                                    @ApiParam("sdk_error_code") String sdkErrorCode, @ApiParam("target_uid") String targetUid,
                                                    @ApiParam("serviceId") int serviceId, @ApiParam("authcookie") String uid);

    /**
     * Adds verify_token before sdk_error_code. All arguments up to serviceId except requestType
     * are Strings, so their order matters and is not checked by the compiler.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/switch_login.action")
    HttpRequest<UserInfo.LoginResponse> switchLoginNew(@ApiParam("token") String token, @ApiParam("requestType") int requestType,
                                                       @ApiParam("email") String loginName, @ApiParam("passwd") String pwd,
                                                       @ApiParam("verify_token") String verifyToken, @ApiParam("sdk_error_code") String sdkErrorCode,
                                                       @ApiParam("target_uid") String targetUid, @ApiParam("serviceId") int serviceId,
                                                       @ApiParam("authcookie") String uid);

    /**
     * The argument list matches switchLogin exactly, with only the URL differing, so a caller can
     * build either request from the same values.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/bind_login.action")
    HttpRequest<UserInfo.LoginResponse> bindLogin(@ApiParam("token") String token, @ApiParam("requestType") int requestType,
                                                  @ApiParam("email") String loginName, @ApiParam("passwd") String pwd,
                                                  @ApiParam("sdk_error_code") String sdkErrorCode, @ApiParam("target_uid") String targetUid,
                                                  @ApiParam("serviceId") int serviceId, @ApiParam("authcookie") String uid);

    /**
     * Mirrors switchLoginNew with the bind_login URL; verifyToken comes right after passwd.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/bind_login.action")
    HttpRequest<UserInfo.LoginResponse> bindLoginNew(@ApiParam("token") String token, @ApiParam("requestType") int requestType,
                                                     @ApiParam("email") String loginName, @ApiParam("passwd") String pwd,
                                                     @ApiParam("verify_token") String verifyToken, @ApiParam("sdk_error_code") String sdkErrorCode,
                                                     @ApiParam("target_uid") String targetUid, @ApiParam("serviceId") int serviceId,
                                                     @ApiParam("authcookie") String uid);

    /**
     * The country argument goes out under area_code, not a country key, and the account itself is
     * not sent; the server identifies it through token and target_uid.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/verify_account.action")
    HttpRequest<UserInfo.LoginResponse> verifyAccount(@ApiParam("token") String token, @ApiParam("requestType") int requestType,
                                                      @ApiParam("area_code") String country, @ApiParam("passwd") String pwd,
                                                      @ApiParam("sdk_error_code") String sdkErrorCode, @ApiParam("target_uid") String targetUid,
                                                      @ApiParam("serviceId") int serviceId, @ApiParam("authcookie") String uid);

    /**
     * The Java argument is named passwordToken but is sent under verify_token, the same key the
     * other New variants use for verifyToken.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/verify_account.action")
    HttpRequest<UserInfo.LoginResponse> verifyAccountNew(@ApiParam("token") String token, @ApiParam("requestType") int requestType,
                                                         @ApiParam("area_code") String country, @ApiParam("passwd") String pwd,
                                                         @ApiParam("verify_token") String passwordToken, @ApiParam("sdk_error_code") String sdkErrorCode,
                                                         @ApiParam("target_uid") String targetUid, @ApiParam("serviceId") int serviceId,
                                                         @ApiParam("authcookie") String uid);

    // Its only caller (VerifyPagePresenter through verifyDeviceLogin) hands the area code, the phone
    // and the SMS code in this order.
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/verify_new_device.action")
    HttpRequest<JSONObject> verifyNewDevice(@ApiParam("agenttype") String agentType, @ApiParam("area_code") String areaCode,
                                            @ApiParam("cellphoneNumber") String phone, @ApiParam("authCode") String authCode,
                                            @ApiParam("requestType") String requestType, @ApiParam("serviceId") String serviceId,
                                            @ApiParam("email") String account, @ApiParam("fields") String fields,
                                            @ApiParam("device_id") String deviceId, @ApiParam("checkExist") String checkExist);

    /**
     * Sends two tokens: token under its own key and vToken under vtoken. requestType and serviceId
     * are ints here, whereas verifyNewDevice sends them as Strings.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/phone/verify_user_phone.action")
    HttpRequest<JSONObject> verifyUserPhone(@ApiParam("token") String token, @ApiParam("vtoken") String vToken,
                                            @ApiParam("cellphoneNumber") String phone, @ApiParam("area_code") String areaCode,
                                            @ApiParam("authCode") String authCode, @ApiParam("serviceId") int serviceId,
                                            @ApiParam("requestType") int requestType, @ApiParam("target_uid") String targetUid,
                                            @ApiParam("authcookie") String uid);

    /**
     * The new number goes under cellphoneNumber and the number being replaced under
     * old_cellphoneNumber; authcookie comes first in the argument list, unlike most endpoints
     * here.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/phone/replace_phone.action")
    HttpRequest<JSONObject> replacePhoneByCaptcha(@ApiParam("authcookie") String uid, @ApiParam("cellphoneNumber") String phone,
                                                  @ApiParam("authCode") String authCode, @ApiParam("token") String token,
                                                  @ApiParam("old_cellphoneNumber") String oldPhone);

    /**
     * token and loginToken go out under separate keys, token and login_token, so the caller must
     * keep them apart.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/user/modify_pwd.action")
    HttpRequest<JSONObject> modifyPasswordByCaptcha(@ApiParam("authcookie") String uid, @ApiParam("token") String token,
                                                    @ApiParam("login_token") String loginToken, @ApiParam("passwd") String pwd);

    /**
     * Sends the current authcookie together with the token under tauthcookie; the new value, if
     * any, is in the returned JSON for the caller to read.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/upgrade_authcookie.action")
    HttpRequest<JSONObject> upgradeAuthcookie(@ApiParam("authcookie") String uid, @ApiParam("tauthcookie") String token);

    /**
     * Unlike most endpoints, requestType is a String, and the loginToken argument is sent under
     * the plain token key.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/phone/bind_phone.action")
    HttpRequest<JSONObject> bindPhoneNumber(@ApiParam("area_code") String areaCode, @ApiParam("cellphoneNumber") String phone,
                                            @ApiParam("authcookie") String uid, @ApiParam("authCode") String authCode,
                                            @ApiParam("requestType") String requestType, @ApiParam("passwd") String pwd,
                                            @ApiParam("envinfo") String envInfo, @ApiParam("address") String address,
                                            @ApiParam("account_type") String accountType, @ApiParam("token") String loginToken);

    /**
     * Same keys as bindPhoneNumber plus verify_token, placed third, before authcookie.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/phone/bind_phone.action")
    HttpRequest<JSONObject> bindPhoneNumberNew(@ApiParam("area_code") String areaCode, @ApiParam("cellphoneNumber") String phone,
                                               @ApiParam("verify_token") String verifyToken, @ApiParam("authcookie") String uid,
                                               @ApiParam("authCode") String authCode, @ApiParam("requestType") String requestType,
                                               @ApiParam("passwd") String pwd, @ApiParam("envinfo") String envInfo,
                                               @ApiParam("address") String address, @ApiParam("account_type") String accountType,
                                               @ApiParam("token") String loginToken);

    /**
     * smsCode is sent as authCode and errorCode as an int under sdk_error_code; finger_token is
     * one more key alongside passwd.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/phone/set_or_change_phone.action")
    HttpRequest<JSONObject> setOrChangePhoneNum(@ApiParam("token") String token, @ApiParam("cellphoneNumber") String newPhone,
                                                @ApiParam("authcookie") String uid, @ApiParam("authCode") String smsCode,
                                                @ApiParam("passwd") String pwd, @ApiParam("finger_token") String fingerToken,
                                                @ApiParam("target_uid") String targetUid, @ApiParam("sdk_error_code") int errorCode,
                                                @ApiParam("requestType") int requestType, @ApiParam("version") String version);

    /**
     * The only body keys are authcookie, passwd, token and envinfo, so the account is known from
     * the authcookie alone.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/user/set_pwd.action")
    HttpRequest<JSONObject> setPassword(@ApiParam("authcookie") String uid, @ApiParam("passwd") String pwd,
                                        @ApiParam("token") String token, @ApiParam("envinfo") String envInfo);

    /**
     * No token is sent; the request rests on the authcookie and the phone number.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/user/save_pwd.action")
    HttpRequest<JSONObject> savePwd(@ApiParam("authcookie") String uid, @ApiParam("cellphoneNumber") String phone,
                                    @ApiParam("passwd") String pwd, @ApiParam("envinfo") String envInfo);

    /**
     * No authcookie is sent, so the account is identified by the mobile, area code and target_uid;
     * passwordMode goes out under pwd_mode.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/user/find_pwd.action")
    HttpRequest<JSONObject> findPasswd(@ApiParam("authCode") String code, @ApiParam("pwd_mode") String passwordMode,
                                       @ApiParam("cellphoneNumber") String mobile, @ApiParam("area_code") String areaCode,
                                       @ApiParam("fp_type") int fpType, @ApiParam("requestType") int requestType,
                                       @ApiParam("target_uid") String targetUid, @ApiParam("version") String version);

    /**
     * Carries both authCode and the user's phone and e-mail under separate keys: mobile goes under
     * cellphoneNumber and userMobile under user_phone.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/user/chpasswd.action")
    HttpRequest<JSONObject> chpasswd(@ApiParam("passwd") String pwd, @ApiParam("authcookie") String uid,
                                     @ApiParam("version") String version, @ApiParam("authCode") String code,
                                     @ApiParam("cellphoneNumber") String mobile, @ApiParam("user_phone") String userMobile,
                                     @ApiParam("user_email") String email, @ApiParam("fp_type") int fpType,
                                     @ApiParam("requestType") int requestType, @ApiParam("target_uid") String targetUid,
                                     @ApiParam("envinfo") String envInfo);

    /**
     * Sends only the authcookie and envinfo.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/user/disable_tip.action")
    HttpRequest<JSONObject> disableTip(@ApiParam("authcookie") String uid, @ApiParam("envinfo") String envInfo);

    /**
     * The only call here whose answer is parsed into AuthModels rather than raw JSON, so the
     * caller sets that parser.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/multi/accounts.action")
    HttpRequest<AuthModels> isSatisfyMultiAccount(@ApiParam("authcookie") String uid);

    /**
     * target_uid names the account to switch to, while the authcookie identifies the session
     * making the switch.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/multi/switch.action")
    HttpRequest<JSONObject> switchAccount(@ApiParam("authcookie") String uid, @ApiParam("target_uid") String targetUid,
                                          @ApiParam("envinfo") String envInfo);

    /**
     * The switchToken argument is sent under the plain token key; requestType and serviceId are
     * Strings here.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/verify_login.action")
    HttpRequest<JSONObject> verifyLogin(@ApiParam("authcookie") String uid, @ApiParam("token") String switchToken,
                                        @ApiParam("authCode") String authCode, @ApiParam("cellphoneNumber") String mobile,
                                        @ApiParam("area_code") String areaCode, @ApiParam("requestType") String requestType,
                                        @ApiParam("serviceId") String serviceId, @ApiParam("envinfo") String envInfo);

    /**
     * No authcookie is sent: the operator token, appid and target_uid are the only identifying
     * keys, so this works without a session.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/reglogin/mobile_token_login.action")
    HttpRequest<JSONObject> getAuthcookieByMobileTokenNew(@ApiParam("token") String token, @ApiParam("operator") String operator,
                                                          @ApiParam("target_uid") String targetUid, @ApiParam("envinfo") String envInfo,
                                                          @ApiParam("appid") String appId, @ApiParam("requestType") int requestType);

    /**
     * Sends only the authcookie.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/del.action")
    HttpRequest<JSONObject> delFinger(@ApiParam("authcookie") String uid);

    /**
     * challenge, fpType and fpAction are sent unchanged under challenge, fp_type and fp_action.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/pre_set.action")
    HttpRequest<JSONObject> preSetFinger(@ApiParam("authcookie") String uid, @ApiParam("challenge") String challenge,
                                         @ApiParam("fp_type") int fpType, @ApiParam("fp_action") int fpAction);

    /**
     * fpType selects which kind of finger setting is checked for the session.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/check_set.action")
    HttpRequest<JSONObject> checkIfSetFingerAlready(@ApiParam("authcookie") String uid, @ApiParam("fp_type") int fpType);

    /**
     * The request carries eleven keys, all Strings except fp_type; key_name and key_value are
     * separate arguments placed far apart in the list.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/env_refresh.action")
    HttpRequest<JSONObject> envCheckRefreshToken(@ApiParam("refresh_token") String refreshToken, @ApiParam("authcookie") String uid,
                                                 @ApiParam("key_name") String keyName, @ApiParam("target_uid") String targetUid,
                                                 @ApiParam("fp_type") int fpType, @ApiParam("device_key") String deviceKey,
                                                 @ApiParam("device_name") String deviceName, @ApiParam("envinfo") String envInfo,
                                                 @ApiParam("timestamp") String timestamp, @ApiParam("version") String version,
                                                 @ApiParam("key_value") String keyValue);

    /**
     * Needs only sms_key and no authcookie.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/ks_pre_login.action")
    HttpRequest<JSONObject> preIqiyiKeystoreFingerLogin(@ApiParam("sms_key") String smsKey);

    /**
     * Same sms_key as the keystore login calls, plus the authcookie.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/ks_pre_reg.action")
    HttpRequest<JSONObject> preRegIqiyiKeystore(@ApiParam("authcookie") String uid, @ApiParam("sms_key") String smsKey);

    /**
     * The only argument is the timestamp string.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/verify_type.action")
    HttpRequest<JSONObject> queryServerFingerVerifyType(@ApiParam("timestamp") String timestamp);

    /**
     * sign and key_id are sent alongside the sms_key that the keystore pre-login call also sends.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/ks_response.action")
    HttpRequest<JSONObject> confirmIqiyiKeystoreingerLogin(@ApiParam("sign") String sign, @ApiParam("key_id") String keyId,
                                                           @ApiParam("sms_key") String smsKey);

    /**
     * Takes the challenge in addition to the authcookie and sms_key.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/ks_reg.action")
    HttpRequest<JSONObject> regIqiyiKeystoreFinger(@ApiParam("authcookie") String uid, @ApiParam("sms_key") String smsKey,
                                                   @ApiParam("challenge") String challenge);

    /**
     * Sends sms_key and finger_key only, without an authcookie.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/turn_on.action")
    HttpRequest<JSONObject> turnOnLoginFinger(@ApiParam("sms_key") String smsKey, @ApiParam("finger_key") String fingerKey);

    /**
     * Sends only the authcookie.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/turn_off.action")
    HttpRequest<JSONObject> turnOffSelfKeystoreFinger(@ApiParam("authcookie") String uid);

    /**
     * uafResponse and fp_data are Strings passed through; fpType is sent as an int under fp_type.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/response.action")
    HttpRequest<JSONObject> confirmFingerLogin(@ApiParam("uafResponse") String uafResponse, @ApiParam("key_id") String keyId,
                                               @ApiParam("fp_type") int fpType, @ApiParam("fp_data") String fpData);

    /**
     * fpType goes out under fp_type together with the authcookie.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/logout.action")
    HttpRequest<JSONObject> logoutFinger(@ApiParam("authcookie") String uid, @ApiParam("fp_type") int fpType);

    /**
     * authType and fingerFlag are ints sent under auth_type and finger_flag.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/set_login.action")
    HttpRequest<JSONObject> setLoginFinger(@ApiParam("authcookie") String uid, @ApiParam("auth_type") int authType,
                                           @ApiParam("token") String token, @ApiParam("finger_flag") int fingerFlag);

    /**
     * snatchToken goes out under snatch_token; type is an int sent unchanged.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/finger/login.action")
    HttpRequest<JSONObject> requestFingerLogin(@ApiParam("snatch_token") String snatchToken, @ApiParam("sign") String sign,
                                               @ApiParam("type") int type);

    /**
     * The signed-in user's detail state (data.detail_flag), for the account page.
     */
    static void queryUserDetail(ResponseCallback<JSONObject> callback) {
        // The authcookie is read at call time, so the query reflects whichever user is signed in
        // when it runs.
        HttpRequest<JSONObject> request = getInstance().userDetail(VipInfoUtils.getAuthCookie());
        // The callback is attached before sendRequest, as in every helper here.
        request.setCallback(callback);
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * Whether the account-management entry is open for the signed-in user (data.is_open) and how
     * many accounts are linked (data.link_acc_num).
     */
    static void queryAccountManage(ResponseCallback<JSONObject> callback) {
        // Same three steps as queryUserDetail, with the account_manage endpoint.
        HttpRequest<JSONObject> request = getInstance().accountManage(VipInfoUtils.getAuthCookie());
        request.setCallback(callback);
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * The personalised-ads switch of the signed-in user: onSuccess when it is on (data.status 1),
     * onFailure when it is off or refused, onNetworkError when the request fails.
     */
    static void queryAdSwitch(com.iqiyi.passportsdk.login2.LoginCallback callback) {
        // readStatus is true, so a success code alone is not enough: data.status must also be 1
        // for onSuccess.
        sendSwitchRequest(getInstance().adSwitch(VipInfoUtils.getAuthCookie()), true, callback);
    }

    /**
     * Turns the personalised-ads switch on (1) or off (0).
     */
    static void setAdSwitch(int status, com.iqiyi.passportsdk.login2.LoginCallback callback) {
        // readStatus is false, so only the code decides the outcome, and a status field in the
        // answer is ignored.
        sendSwitchRequest(getInstance().setAdSwitch(VipInfoUtils.getAuthCookie(), status), false, callback);
    }

    /**
     * Maps a JSON answer onto the three-way login2 callback. With readStatus true the answer
     * {"code":"A00000","data":{"status":0}} ends in onFailure with code "A00000" and the server's
     * msg; with readStatus false the same answer ends in onSuccess.
     */
    static void sendSwitchRequest(HttpRequest<JSONObject> request, final boolean readStatus,
                                  final com.iqiyi.passportsdk.login2.LoginCallback callback) {
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                // optJSONObject gives null when data is missing or not an object, which the status
                // check below guards against.
                JSONObject data = json.optJSONObject("data");
                // A missing code reads as the empty string and so fails the equality; data is read
                // only when readStatus is true, and a missing status reads as 0.
                if ("A00000".equals(json.optString("code")) && (!readStatus || (data != null && data.optInt("status") == 1))) {
                    callback.onSuccess();
                } else {
                    // Both a refused request and a switch that is off land here, passing the
                    // server's code and msg; either may be the empty string when absent.
                    callback.onFailure(json.optString("code"), json.optString("msg"));
                }
            }

            @Override
            public void onFailure(Object error) {
                // The error object is dropped; every transport failure reaches the caller only as
                // onNetworkError.
                callback.onNetworkError();
            }
        });
        // The request goes out only after its callback is set.
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * Backs queryUserDetail; callers outside this interface may also build it directly with any
     * authcookie.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/user/detail.action")
    HttpRequest<JSONObject> userDetail(@ApiParam("authcookie") String authcookie);

    /**
     * Backs queryAccountManage.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/user/account_manage.action")
    HttpRequest<JSONObject> accountManage(@ApiParam("authcookie") String authcookie);

    /**
     * Backs queryAdSwitch, whose answer is read for data.status.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/user/ad_switch.action")
    HttpRequest<JSONObject> adSwitch(@ApiParam("authcookie") String authcookie);

    /**
     * status is sent as an int; setAdSwitch documents 1 for on and 0 for off, and no other value
     * is checked here.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/user/set_ad_switch.action")
    HttpRequest<JSONObject> setAdSwitch(@ApiParam("authcookie") String authcookie, @ApiParam("status") int status);
}
