/*
 * Wraps the passport network calls. Each static method builds an HttpRequest, mostly from the PB
 * API factory on PassportFacade, and attaches a ResponseCallback that reads the JSON "code" field
 * and treats "A00000" as success. It then hands the request to the shared HTTP executor. Results
 * go back through the caller's callback, which is null-checked on every path. Some handlers also
 * write server values into the UserInfo response, PassportPrefs or SharedPreferences, or feed
 * LoginStatContext and LoginStatistics. checkAccount sets up the shared LoginVerifyInfo itself
 * before it sends the verify-begin pingback.
 */
package com.iqiyi.psdk.base.iface;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.auth.AppAuthManager;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.bean.SportMergeBean;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.iface.parser.AreaListParser;
import com.iqiyi.passportsdk.login2.AreaCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.utils.AccountUtils;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.crypto.PhoneEncryptor;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.ErrorReporter;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.LoginVerifyInfo;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.util.SwitchConfigParser;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * all internal network request
 */
public class PassportApiHelper {

    /**
     * Trades the response's cookieQencry for a value that is stored on response.wanKey. A network
     * failure maps to callback.onNetworkError, while a non-success server code maps to
     * onFailure(code, msg), so callers can tell the two apart.
     */
    public static void exchangeXAuthCookie(final UserInfo.LoginResponse response, final LoginCallback callback) {
        HttpRequest<JSONObject> request = PassportFacade.getPbApi().exchangeSportXauthCookie(response.cookieQencry);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject obj) {
                LogUtils2.log("PBAPI--->", "exchangeSportXAuthCookie code is : " + JsonUtils.readString(obj, "code"));
                String code = JsonUtils.readString(obj, "code");
                String msg = JsonUtils.readString(obj, "msg");
                // The wanKey write happens before the code check, so it is overwritten with
                // whatever "data" holds even when the code is not "A00000".
                response.wanKey = JsonUtils.readString(obj, "data");
                if ("A00000".equals(code)) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * The first two getAreaCode arguments are fixed at 1, and only type varies.
     * AreaListParser(false) turns the body into a map of Region lists.
     */
    public static void loadAreaCode(int type, final AreaCallback callback) {
        HttpRequest<Map<String, List<Region>>> request = PassportFacade.getPbApi().getAreaCode(1, 1, type);
        request.setParser(new AreaListParser(false));
        request.setCallback(new ResponseCallback<Map<String, List<Region>>>() {
            @Override
            public void onSuccess2(Map<String, List<Region>> result) {
                // A null parsed map is reported through onFailed, exactly like a transport
                // failure, so the caller gets no reason for the failure.
                if (result != null) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * On "A00000", hands data.apps to AppAuthManager.parseAppList and signals success with a null
     * payload. Any other code is logged and routed into this callback's own onFailure(null), so
     * server-code failures and transport failures both reach the caller as
     * callback.onFailure(null).
     */
    public static void loadAuthApps(final String source, final ResponseCallback<Void> callback) {
        HttpRequest<JSONObject> request = PassportFacade.getPbApi().queryAuthAppList(source);
        // Sets the request's timeout to 1000.
        request.setTimeout(1000);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                LogUtils2.log("PBAPI--->", "queryUserAuthAppList result is : " + object);
                String code = JsonUtils.readString(object, "code");
                if ("A00000".equals(code)) {
                    JSONObject data = JsonUtils.readObj(object, "data");
                    JSONArray apps = JsonUtils.readArr(data, "apps");

                    AppAuthManager.parseAppList(apps, true);

                    if (callback != null) {
                        callback.onSuccess2(null);
                    }
                    // This return keeps the success path from falling through to the
                    // onFailure(null) call below.
                    return;
                } else {
                    LogUtils2.log("PBAPI--->", "queryUserAuthAppList result code is : " + code);
                }

                onFailure(null);
            }

            @Override
            public void onFailure(Object obj) {
                LogUtils2.log("PBAPI--->", "queryUserAuthAppList result failed");
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * Fetches one config value from a fixed URL with method code 0, without using the PB API
     * factory. On "A00000", the "value" string is saved through PassportPrefs.setEditInfoDes
     * before it is passed to the caller. A non-success code and a transport failure both end in
     * callback.onFailure(null).
     */
    public static void requestStrategy(final ResponseCallback<String> callback) {
        HttpRequest<JSONObject> request = HttpRequest.create(JSONObject.class)
            .setMethod(0)
            .setUrl("https://config-api.example/kestrel/fetch?key=passport-{msg-[all]}")
            .setCallback(new ResponseCallback<JSONObject>() {

                @Override
                public void onSuccess2(JSONObject object) {
                    String code = JsonUtils.readString(object, "code");
                    if ("A00000".equals(code)) {
                        String value = JsonUtils.readString(object, "value");
                        PassportPrefs.setEditInfoDes(value);
                        if (callback != null) {
                            callback.onSuccess2(value);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                    }
                }

                @Override
                public void onFailure(Object obj) {
                    LogUtils2.log("PBAPI--->", "requestStrategy failed");
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                }
            });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * Fetches the login switch configuration and caches its fields locally. There is no caller
     * callback, so results are visible only through the stored preferences. setSync is called on
     * the request before it is sent. A null body, a non-"A00000" code or a null data object leaves
     * every stored value untouched.
     */
    public static void requestMobileAppKey() {
        HttpRequest<JSONObject> request = PassportFacade.getPbApi().getMobileLoginAppKey(StringUtils.getAppKeyParam());
        request.setSync();
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                LogUtils2.log("PBAPI--->", "requestMobileAppKey result is : " + object);
                if (object != null) {
                    String code = JsonUtils.readString(object, "code");
                    if ("A00000".equals(code)) {
                        JSONObject data = JsonUtils.readObj(object, "data");
                        if (data != null) {
                            //Login_Switch_Config
                            SwitchConfigParser.applyLoginConfig(PassportFacade.getContext(), data);

                            String mobileLoginKey = JsonUtils.readString(data, "CmccConfig");
                            PassportPrefs.setMobileLoginKey(mobileLoginKey);

                            String baiduLoginType = JsonUtils.readString(data, "baiduLoginType");
                            PassportPrefs.setBaiduLoginType(baiduLoginType);

                            // Stored as true only when the integer equals 1. Any other value
                            // stores false.
                            PassportPrefs.setAccountManage(JsonUtils.readInt(data, "AccountManage") == 1);

                            //dns fallback
                            String fallbackDns = JsonUtils.readString(data, "fallback_ip");
                            // fallback_ip is written under KEY_DNS_IP in the named
                            // SharedPreferences file directly, not through PassportPrefs.
                            SpHelper.putStringFrom(
                                "KEY_DNS_IP",
                                fallbackDns,
                                "com.iqiyi.passportsdk.SharedPreferences"
                            );

                            String msg_tip = JsonUtils.readString(data, "msg_tip");
                            // Writes the same edit-info description slot that requestStrategy
                            // writes, so whichever of the two responses is handled later decides
                            // the stored text.
                            PassportPrefs.setEditInfoDes(msg_tip);

                            //white url
                            String whiteUrl = JsonUtils.readString(data, "white_url_list_s");
                            PassportPrefs.setWebViewUrlListWhite(whiteUrl);

                            int no_verify_login = JsonUtils.readInt(data, "no_verify_login");
                            // Kept as the raw integer in the same preferences file, not reduced to
                            // a boolean.
                            SpHelper.putInt(
                                "no_verify_login",
                                no_verify_login,
                                "com.iqiyi.passportsdk.SharedPreferences"
                            );
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                LogUtils2.log("PBAPI--->", "requestMobileAppKey result onFailed");
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * Reads the pending merge state from UserSession's SportMergeBean, whose fields are read
     * directly, so it must be non-null. The typed phone number is encrypted and sent only when
     * cellPhoneNum is empty, and the typed area code is sent only when areaCode is empty.
     * Otherwise each is sent as "". For example, cellPhoneNum "" with userEnterPhoneNum filled
     * sends the encrypted number, while a filled cellPhoneNum sends "".
     */
    public static void sportMergeGetAuthCookie(final LoginCallback callback) {
        SportMergeBean bean = UserSession.getInstance().getMergeBean();
        String userEnterPhoneNumDes = "";
        String areaCode = "";
        if (StringUtils.isEmpty(bean.cellPhoneNum)) {
            userEnterPhoneNumDes = PhoneEncryptor.encrypt(bean.userEnterPhoneNum);
        }
        if (StringUtils.isEmpty(bean.areaCode)) {
            areaCode = bean.userEnterAreaCode;
        }
        String mergeToken = bean.mergeConfirmToken;
        int passportAuthType = bean.loginType;
        int serviceId = bean.serviceId;
        int confirmType = bean.requestType;
        String authCode = bean.authCode;


        HttpRequest<JSONObject> request = PassportFacade.getPbApi().sportMergeLogin(mergeToken, passportAuthType, serviceId, confirmType, authCode, userEnterPhoneNumDes, areaCode);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject obj) {
                LogUtils2.log("PBAPI--->", "sportMergeGetAuthCookie code is : " + JsonUtils.readString(obj, "code"));
                String code = JsonUtils.readString(obj, "code");
                String msg = JsonUtils.readString(obj, "msg");
                if ("A00000".equals(code)) {
                    JSONObject data = JsonUtils.readObj(obj, "data");
                    String cookie = JsonUtils.readString(data, "authcookie");
                    // The "authcookie" is handed to refreshUser together with the caller's
                    // callback. The caller's final success or failure on this path therefore comes
                    // from that refresh, not from this handler.
                    PassportLoginManager.getInstance().refreshUser(cookie, callback);
                } else {
                    if (callback != null) {
                        callback.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });

        PassportFacade.getHttpExecutor().sendRequest(request);
    }


    //update user auth result
    public static void updateAppAuthStatus2(String appId, String uid, int hasLogin) {
        // Fire-and-forget: there is no caller callback, and both outcomes are only logged.
        HttpRequest<JSONObject> request =
            PassportFacade.getPbApi().updateAppAuthStatus(appId, uid, hasLogin);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                LogUtils2.log("PBAPI--->", "updateUserAppAuthStatus : " + object);
            }

            @Override
            public void onFailure(Object obj) {
                LogUtils2.log("PBAPI--->", "updateUserAppAuthStatus onFailed ");
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * check whether the account can be used
     *
     * @param account  the account to check
     * @param areaCode the area code of the account
     */
    public static void checkAccount(String account, String areaCode, final ResponseCallback<Boolean> callback) {
        // sendVerifyBegin reads mode and token from this shared LoginVerifyInfo, so the
        // credentials must be set before the begin pingback is sent.
        final LoginVerifyInfo verifyInfo = LoginVerifyInfo.getInstance();
        verifyInfo.setPverifyCredentials("psms", "check_account.action");
        LoginStatistics.sendVerifyBegin("");

        String deviceId = "1";

        HttpRequest<JSONObject> request = PassportFacade.getApi(IPBAPI.class).checkAccount(account, areaCode, deviceId, 1);
        request.setCallback(new ResponseCallback<JSONObject>() {

            @Override
            public void onSuccess2(JSONObject object) {
                String code = JsonUtils.readString(object, "code");
                String msg = JsonUtils.readString(object, "msg");
                // The code and msg are stored on the verify info and appended to the login stat
                // chain under check_account.action before any branching, so every server reply is
                // recorded.
                verifyInfo.setCodeAndExtra(code, msg);

                LoginStatContext.getInstance().appendResult(code, msg, "check_account.action");
                if ("A00000".equals(code)) {
                    LoginStatistics.sendVerifySuccess("");
                    // "data" is read as a boolean that defaults to true. A msg of "A00302" forces
                    // true whatever data holds.
                    boolean isAvaliable = JsonUtils.readBoolean(object, "data", true);
                    if ("A00302".equals(msg)) {
                        isAvaliable = true;
                    }
                    if (callback != null) {
                        callback.onSuccess2(isAvaliable);
                    }
                } else {
                    if (callback != null) {
                        // P00159 and P02040 are counted as verification success in the statistics
                        // but still go to onFailure with the code string. P02040 first saves the
                        // returned account data with the area code and account. Any other code
                        // passes msg to onFailure and sends verify-failed.
                        if ("P00159".equals(code)) {
                            callback.onFailure("P00159");
                            LoginStatistics.sendVerifySuccess("");
                        } else if ("P02040".equals(code)) {
                            JSONObject data = JsonUtils.readObj(object, "data");
                            AccountUtils.saveAccountData(data, areaCode, account);
                            callback.onFailure(code);
                            LoginStatistics.sendVerifySuccess("");
                        } else {
                            callback.onFailure(msg);
                            LoginStatistics.sendVerifyFailed("", code, msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                // Transport errors feed both reporters. reportFailure sends a verify-failed
                // pingback, which resets LoginVerifyInfo. reportError appends to LoginStatContext
                // and fires the login-failed pingback, which resets that context. The raw error
                // object is then passed on.
                ErrorReporter.reportFailure("", obj);
                ErrorReporter.reportError("", obj, "check_account.action");
                if (callback != null) {
                    callback.onFailure(obj);
                }
            }
        });

        PassportFacade.getHttpExecutor().sendRequest(request);
    }


}
