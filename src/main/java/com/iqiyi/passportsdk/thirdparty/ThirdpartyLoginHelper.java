/*
 * Turns passport login responses into callbacks. silentLogin trades a mobile token for an
 * authcookie and, on A00000, finishes the login through PassportFacade.requestWithFlag.
 * saveAuthToken posts third-party token fields, or hands type 29 off to
 * ThirdpartyRequests.loginWechat. Those results, and the ones from ThirdpartyRequests and
 * ThirdpartyWebView, meet in handleResultCode, which picks one ThirdpartyLoginCallback method per
 * code. The LoginManager singleton is the shared state: guid, account name, token and region code
 * are written to it, and the A00000 path reads its login result for the cookie and the extra
 * fields.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginManager2;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.theme.AppCredentials;
import com.iqiyi.passportsdk.thirdparty.login.SaveAuthTokenRequest;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.ResponseDataUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.psdk.base.PassportConfigHolder;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.FingerPrintHelper;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.ErrorReporter;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

/**
 * 手机号静默登录及第三方登录接口结果的处理
 */
public class ThirdpartyLoginHelper {
    /** Whether the account pages run in large-font (elder) mode, as the account center sets it. */
    private static boolean elderMode;

    public static void setElderMode(boolean elder) {
        elderMode = elder;
    }

    /**
     * Picks the app id and operator from LoginManager's login type, then sends the token with the
     * uid and the fingerprint. A00000 goes on to loginWithAuthCookie, any other code ends in
     * onFailure, and a null body or transport error ends in onNetworkError.
     */
    public static void silentLogin(final String token, final LoginCallback loginCallback) {
        // Read when the login starts and carried, captured, into loginWithAuthCookie when the
        // response arrives.
        final String userNetType = NetworkUtils.getUserNetType();
        AppCredentials credentials = PassportConfigHolder.getInstance().getConfig();
        final int loginType = LoginManager.getInstance().getLoginType();
        String appId;
        String operator;
        // Type 2 uses partnerId with CUCC and type 3 uses merchantId with CTCC. Any other type,
        // for example 1, uses the first value of the CMCC config.
        if (loginType == 2) {
            appId = credentials.partnerId;
            operator = "CUCC";
        } else if (loginType == 3) {
            appId = credentials.merchantId;
            operator = "CTCC";
        } else {
            appId = PassportConfig.getCmccConfig().first;
            operator = "CMCC";
        }
        HttpRequest<JSONObject> request = PassportApi.getInstance()
                .getAuthcookieByMobileTokenNew(token, operator, LoginManager2.getInstance().getUid(), FingerPrintHelper.getFallbackFingerPrint(), appId, 1);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject body) {
                // A null body is handled like a transport failure, so the caller sees
                // onNetworkError and the error is reported with a null cause.
                if (body == null) {
                    onFailure(null);
                    return;
                }
                LogUtils2.log("ThirdpartyLogin", body.toString());
                String code = JsonUtils.getString(body, "code");
                String msg = JsonUtils.getString(body, "msg");
                // The code and message are recorded against silent_login.action before branching,
                // so statistics hold success and failure alike.
                LoginStatContext.getInstance().appendResult(code, msg, "silent_login.action");
                JSONObject data = JsonUtils.getJSONObject(body, "data");
                if ("A00000".equals(code)) {
                    Pingback2.sendMobileLoginFailPingback(loginType, 4, 0, code);
                    LoginStatistics.sendVerifySuccess("");
                    loginWithAuthCookie(JsonUtils.getString(data, "authcookie"), userNetType, loginCallback);
                }
                // 其他错误码的处理
                else {
                    // P01118 keeps the returned token in LoginManager, and P02040 saves the data
                    // with the security phone and area code 86. Both still report onFailure with
                    // the code, like every other non-A00000 code.
                    if ("P01118".equals(code)) {
                        LoginManager.getInstance().setToken(JsonUtils.getString(data, "token"));
                    } else if ("P02040".equals(code)) {
                        ResponseDataUtils.saveData(data, LoginManager.getInstance().getSecurityPhone(), "86");
                    }
                    Pingback2.sendMobileLoginFailPingback(loginType, 4, 1, code);
                    if (loginCallback != null) {
                        loginCallback.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                loginCallback.onNetworkError();
                ErrorReporter.reportError("", error, "silent_login.action");
                // A SocketTimeoutException is sent as ping type 8, and every other failure, the
                // null-body case included, as 1.
                int pingType = error instanceof SocketTimeoutException ? 8 : 1;
                Pingback2.sendMobileLoginFailPingback(loginType, 4, pingType, "");
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * Maps a passport result code to one callback. A null code counts as an unknown one.
     */
    public static void handleResultCode(String source, int loginType, String code, String msg, ThirdpartyLoginCallback callback) {
        // Computed for every code but used only by the A00000 branch, where it is passed to
        // requestWithFlag.
        String accountName = NetworkUtils.getLoginTypeName(loginType);
        // Switching on a null String would throw, so null is mapped to the empty string. It then
        // falls to default, and onLoginFailed receives the original null.
        switch (code == null ? "" : code) {
            case "A00000": {
                // The login is finished with the cookie held in LoginManager's login result, so
                // msg is ignored here.
                loginWithDefaultCookie(accountName, callback);
                break;
            }
            case "P00180":
            case "P00182": {
                // The statistics tag is Ty plus the code, for example TyP00180. The default branch
                // does the same, which gives Tynull for a null code.
                LoginStatistics.onLoginFailed("Ty" + code);
                callback.onSecurityFailed(code, msg);
                break;
            }
            case "P00908": {
                callback.onShowMessage(msg);
                break;
            }
            case "P00801": {
                // For P00801, msg is stored in LoginManager as the region code before onNeedVerify
                // fires.
                LoginManager.getInstance().setRegionCode(msg);
                callback.onNeedVerify();
                break;
            }
            case "P00803": {
                callback.onNeedBindPhone();
                break;
            }
            case "P00807": {
                callback.onNeedSecondVerify();
                break;
            }
            case "P00950":
            case "P00951": {
                callback.onAccountAbnormal(code, msg);
                break;
            }
            case "P01118": {
                callback.onTokenVerifyRequired(code, msg);
                break;
            }
            default: {
                LoginStatistics.onLoginFailed("Ty" + code);
                callback.onLoginFailed(code, msg);
            }
        }
    }

    /**
     * onLoginStart always fires first. Type 29 goes to the WeChat login with accessToken as the code,
     * and the other token fields are not used.
     */
    public static void saveAuthToken(final int loginType, final String openId, final String openName, final String accessToken, final String expire, final String avatar, final ThirdpartyLoginCallback callback) {
        // Starts as a first attempt, so one P01119 repeat is still allowed.
        saveAuthToken(loginType, openId, openName, accessToken, expire, avatar, callback, false);
    }

    /**
     * retried is true only on the repeat made for P01119, and it blocks a further repeat.
     */
    private static void saveAuthToken(final int loginType, final String openId, final String openName, final String accessToken, final String expire, final String avatar, final ThirdpartyLoginCallback callback, final boolean retried) {
        callback.onLoginStart();
        if (loginType == 29) {
            // loginWechat does its own P01119 repeat and result handling, so the LoginManager
            // writes and the request below are skipped for type 29.
            ThirdpartyRequests.loginWechat(accessToken, callback);
            return;
        }
        final String accountName = NetworkUtils.getLoginTypeName(loginType);

        // Guid and account name are shared LoginManager state, set on each attempt before the
        // request is built.
        LoginManager.getInstance().setGuid("save_auth_token.action");
        LoginManager.getInstance().setAccountName(accountName);

        final SaveAuthTokenRequest request = new SaveAuthTokenRequest();
        // SaveAuthTokenRequest supplies the URL and the params, and also parses the response into
        // a LoginResponse.
        HttpRequest<UserInfo.LoginResponse> loginRequest = HttpRequest.create(UserInfo.LoginResponse.class)
                .setUrl(request.getUrl())
                .setMethod(1)
                .setParams(request.getParams(loginType, openId, openName, accessToken, expire, avatar))
                .setParser(request)
                .setTimeout(1)
                .setNoCache()
                .setCallback(new ResponseCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess2(UserInfo.LoginResponse login) {
                        if (!retried && "P01119".equals(login.resultCode)) {
                            // P01119 repeats the call once with the same arguments, which fires
                            // onLoginStart again; a repeated P01119 is passed on as the result.
                            saveAuthToken(loginType, openId, openName, accessToken, expire, avatar, callback, true);
                        } else {
                            // login.email travels as msg, so for P00801 it becomes the region
                            // code, and for P00908 it becomes the text passed to onShowMessage.
                            handleResultCode("save_auth_token.action", loginType, login.resultCode, login.email, callback);
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        ErrorReporter.reportError("", error, "save_auth_token.action");
                        // A transport failure is reported as onLoginFailed with empty code and
                        // message, because this callback type has no network-error method.
                        callback.onLoginFailed("", "");
                    }
                });
        PassportFacade.getHttpExecutor().sendRequest(loginRequest);
    }

    /**
     * Passes the authcookie, the flag true and the captured network type to requestWithFlag. Each
     * of its three outcomes is forwarded unchanged to the caller's LoginCallback.
     */
    private static void loginWithAuthCookie(final String authcookie, final String userNetType, final LoginCallback callback) {
        PassportFacade.requestWithFlag(authcookie, true, userNetType, new LoginCallback() {
            @Override
            public void onFailure(String errorCode, String message) {
                callback.onFailure(errorCode, message);
            }

            @Override
            public void onNetworkError() {
                callback.onNetworkError();
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    /**
     * Finishes a login with cookieQencry from LoginManager's login result, passing the account
     * name where silentLogin passes the network type.
     */
    private static void loginWithDefaultCookie(final String accountName, final ThirdpartyLoginCallback callback) {
        PassportFacade.requestWithFlag(LoginManager.getInstance().getLoginResult().cookieQencry, true, accountName, new LoginCallback() {
            @Override
            public void onFailure(String errorCode, String message) {
                callback.onLoginFailed(errorCode, message);
            }

            @Override
            public void onNetworkError() {
                // Mapped to onLoginFailed with empty strings, the same as a failed save_auth_token
                // request.
                callback.onLoginFailed("", "");
            }

            @Override
            public void onSuccess() {
                // Only non-empty values from LoginManager's login result are copied, so an empty
                // extra, details, thirdEmail or thirdAvatar never overwrites what the current
                // user's response already holds.
                UserInfo.LoginResponse loginResponse = PassportFacade.getCurrentUser().getLoginResponse();
                if (!TextUtils.isEmpty(LoginManager.getInstance().getLoginResult().extra))
                    loginResponse.extra = LoginManager.getInstance().getLoginResult().extra;
                if (!TextUtils.isEmpty(LoginManager.getInstance().getLoginResult().details))
                    loginResponse.details = LoginManager.getInstance().getLoginResult().details;
                if (!TextUtils.isEmpty(LoginManager.getInstance().getLoginResult().thirdEmail))
                    loginResponse.thirdEmail = LoginManager.getInstance().getLoginResult().thirdEmail;
                if (!TextUtils.isEmpty(LoginManager.getInstance().getLoginResult().thirdAvatar))
                    loginResponse.thirdAvatar = LoginManager.getInstance().getLoginResult().thirdAvatar;
                // Fires after the copies, so the callback sees the merged response.
                callback.onSuccess();
            }
        });
    }
}
