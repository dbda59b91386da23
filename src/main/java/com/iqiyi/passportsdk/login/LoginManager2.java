/*
 * Singleton that runs password login and account-session requests against the passport API.
 * pwdLogin2 sends a request, and handleLoginResult routes the server result code to one
 * LoginCallback method. Only A00000 goes on to verifyAndCallback, which fetches user info through
 * PassportLoginManager before success is reported. The other methods either delegate to
 * PassportLoginManager, adapting AuthCallback through asLoginCallback, or send standalone requests
 * through PassportFacade's executor and turn the JSON code into listener calls.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.account.UserInfo.LoginResponse;
import com.iqiyi.passportsdk.core.PassportUrls;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.iface.parser.UserInfoParser;
import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.multiaccount.AuthParser;
import com.iqiyi.passportsdk.mobile.PhoneQueryListener;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.util.ErrorReporter;
import com.iqiyi.psdk.base.util.FingerPrintHelper;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.StringUtils;

import org.json.JSONObject;

public final class LoginManager2 {

    private static volatile LoginManager2 instance;
    private LoginManager2() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one. The volatile field
     * makes the finished object visible to other threads.
     */
    public static LoginManager2 getInstance() {
        if (instance == null) {
            synchronized (LoginManager2.class) {
                if (instance == null) {
                    instance = new LoginManager2();
                }
            }
        }
        return instance;
    }

    public void pwdLogin2(final String openId, final String accessToken, String pwd, String areaCode,
                          final String source, String token, final LoginCallback callback) {
        // The intent that gets recorded depends on whether StringUtils.isDigits accepts the
        // account string passed in as accessToken: login_last_by_pwd if it does,
        // login_last_by_email otherwise.
        String loginName = StringUtils.isDigits(accessToken) ? "login_last_by_pwd" : "login_last_by_email";
        LoginPrefs.setIntentToLogin(loginName);

        // The password is encoded with PassportUrls.encodeParam before sending, and a null token
        // is sent as an empty string.
        HttpRequest<LoginResponse> request = PassportApi.getInstance().pwdLogin(
                openId, accessToken, PassportUrls.encodeParam(pwd),
                1, "userinfo", 1, source, 1, token == null ? "" : token);

        request.setParser(new UserInfoParser(0, accessToken, openId)).setTimeout(6000).setCallback(new ResponseCallback<LoginResponse>() {
            @Override
            public void onSuccess2(LoginResponse data) {
                // A parsed response is logged for statistics, and a vipExpireLevel of exactly 1
                // sets the expired flag before the result code is routed.
                if (data != null) {
                    LoginStatContext.getInstance().appendResult(data.resultCode, data.email, "mobile_login");
                    LoginManager.getInstance().setVipExpired(data.vipExpireLevel == 1);
                    handleLoginResult(data, accessToken, "ppwd", callback);
                } else {
                    // A null parse result is logged with code -1 and reported as
                    // onLoginResult(null).
                    LoginStatContext.getInstance().appendResult("-1", "otherError", "mobile_login");
                    if (callback != null) {
                        callback.onLoginResult(null);
                        // recordLoginFailure only logs the failure to LoginStatistics, here with an empty
                        // message.
                        recordLoginFailure("");
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                // Transport errors call onFailure with no details; the error object only reaches
                // ErrorReporter, which is called even when there is no callback.
                if (callback != null) {
                    callback.onFailure();
                }
                ErrorReporter.reportError("", error, "mobile_login");
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    private void handleLoginResult(LoginResponse data, String accessToken, final String source, final LoginCallback callback) {
        // Example: P00801 stores the verification details in LoginManager, then calls onVerifySent
        // and returns; P00108 and A00000 break out of the switch to the checks below.
        switch (data.resultCode) {
            case "P00108":
            case "A00000":
                break;
            case "P00950":
            case "P00951":
                if (callback != null) {
                    callback.onAgentInfo(data.resultCode, data.email);
                }
                return;
            case "P00801":
                LoginManager.getInstance().setVerifyMsg(data.msg, false);
                LoginManager.getInstance().setAuthType(data.authType);
                LoginManager.getInstance().setMobileArea(data.mobileArea);
                LoginManager.getInstance().setHasPassword(data.hasPassword);
                LoginManager.getInstance().setFirstLogin(data.isFirstLogin);
                LoginManager.getInstance().setEmail(data.email);
                LoginManager.getInstance().setAvatar(data.avatar);
                if (callback != null) {
                    callback.onVerifySent();
                }
                return;
            case "P00803":
                LoginManager.getInstance().setVerifyMsg(data.msg, false);
                // The account string is stored in LoginManager as the access token, next to the
                // verify message, before onNeedSecondVerify is called.
                LoginManager.getInstance().setAccessToken(accessToken);
                if (callback != null) {
                    callback.onNeedSecondVerify();
                }
                return;
            case "P00182":
                if (callback != null) {
                    callback.onWarning(data.resultCode);
                }
                recordLoginFailure("");
                return;
            case "P00223":
                if (callback != null) {
                    callback.onAccountInfo(LoginManager.getInstance().getUserInfo());
                }
                return;
            case "P00807":
                LoginManager.getInstance().setSwitchMsg(data.msg);
                if (callback != null) {
                    callback.onSwitched();
                }
                return;
            case "P00908":
                if (callback != null) {
                    callback.onMessage(data.email);
                }
                return;
            // Unlisted codes are recorded as failures and then fall through to onLoginResult
            // below, carrying their own code.
            default:
                recordLoginFailure("");
                break;
        }
        // Only P00108 and unlisted codes reach this point without success; P00108 gets to
        // onLoginResult without a failure being recorded.
        if (!"A00000".equals(data.resultCode)) {
            if (callback != null) {
                callback.onLoginResult(data);
            }
            return;
        }
        // Only A00000 goes on to the user-info fetch, so success is reported only after that fetch
        // succeeds.
        verifyAndCallback(data, source, callback);
    }

    private void verifyAndCallback(final LoginResponse data, final String source, final LoginCallback callback) {
        requestAuth(data.cookieQencry, true, source, new com.iqiyi.passportsdk.login2.AuthCallback() {
            @Override
            public void onFailed(String code, String message) {
                if (callback != null) {
                    // The failed fetch's code and message overwrite the response fields, so the
                    // listener gets them through onLoginResult, with the message in email.
                    data.resultCode = code;
                    data.email = message;
                    callback.onLoginResult(data);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    // A network error during the fetch is reported the same way as an unparsable
                    // login response, as onLoginResult(null).
                    callback.onLoginResult(null);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }


    private void requestAuth(String cookieQencry, boolean isHttps, String source, com.iqiyi.passportsdk.login2.AuthCallback callback) {
        // Called by verifyAndCallback with isHttps true and the login source, and by
        // requestAuthNoCheck with isHttps false and an empty source.
        PassportLoginManager.getInstance().fetchUserInfo(cookieQencry, isHttps, source,false, asLoginCallback(callback));
    }

    public void saveUserInfo(LoginResponse data, String areaCode, String userPhone, boolean isLoginManual) {
        PassportLoginManager.getInstance().loginWithUserInfo(data, areaCode, userPhone, isLoginManual);
    }

    public void loadUserInfo(final com.iqiyi.passportsdk.login2.AuthCallback passportLoginCallback) {
        PassportLoginManager.getInstance().checkVerificationState("", asLoginCallback(passportLoginCallback));
    }

    public String getUid() {
        return PassportLoginManager.getInstance().getDeviceSessionId();
    }

    public void saveSession(String session) {
        PassportLoginManager.getInstance().updateAuthCookie(session);
    }

    public int getAccountType() {
        return PassportLoginManager.getInstance().ensureVerificationState();
    }

    public void setAccountType(int accountType) {
        PassportLoginManager.getInstance().setVerificationState(accountType);
    }

    public void loginWithResult(LoginResponse loginResponse, boolean isLogin, final LoginCallback loginCallback, com.iqiyi.passportsdk.login2.AuthCallback callback) {
        // A null loginCallback becomes a null success listener, because creating a method
        // reference on a null receiver would throw.
        PassportLoginManager.getInstance().refreshUserInfo(loginResponse, isLogin,
                loginCallback == null ? null : loginCallback::onSuccess, asLoginCallback(callback));
    }

    public void disableTip(){
        // Sends the current auth cookie and the fallback fingerprint; both handlers are empty, so
        // the response is ignored.
        HttpRequest<JSONObject> request = PassportApi.getInstance().disableTip(VipInfoUtils.getAuthCookie(), FingerPrintHelper.getFallbackFingerPrint());

        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject data) {
            }

            @Override
            public void onFailure(Object error) {
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    public void checkMultiAccount(final PhoneQueryListener multiAccountCallback) {
        HttpRequest<AuthModels> request = PassportApi.getInstance().isSatisfyMultiAccount(VipInfoUtils.getAuthCookie());
        request.setParser(new AuthParser()).setCallback(new ResponseCallback<AuthModels>() {
            @Override
            public void onSuccess2(AuthModels data) {
                if (multiAccountCallback != null) {
                    multiAccountCallback.onPhoneInfo(data);
                }
            }

            @Override
            public void onFailure(Object error) {
                if (multiAccountCallback != null) {
                    multiAccountCallback.onPhoneInfo(null);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    public void switchAccount2(String uid, final PhoneQueryListener multiAccountCallback) {
        HttpRequest<JSONObject> request = PassportApi.getInstance().switchAccount(VipInfoUtils.getAuthCookie(), uid, FingerPrintHelper.getFallbackFingerPrint());

        // Every outcome goes through the listener's onFailure. A00000 with a data object passes
        // only the new auth cookie, P00606 passes only the code, other codes pass the code and
        // msg, and transport errors pass all nulls. A00000 without a data object calls nothing.
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject data) {
                String code = data.optString("code");
                if ("A00000".equals(code)) {
                    JSONObject jData = data.optJSONObject("data");
                    if (jData != null) {
                        String authCookie = jData.optString("authcookie");
                        if (null != multiAccountCallback) {
                            multiAccountCallback.onFailure(null, null, authCookie);
                        }
                    }
                } else if ("P00606".equals(code)) {
                    if (null != multiAccountCallback) {
                        multiAccountCallback.onFailure(code, null, null);
                    }
                } else {
                    if (null != multiAccountCallback) {
                        multiAccountCallback.onFailure(code, data.optString("msg"), null);
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                if (null != multiAccountCallback) {
                    multiAccountCallback.onFailure(null, null, null);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    public void verifyLogin2(String authcookie, String authType, String mobile, String areaCode, final ResponseCallback callback) {
        HttpRequest<JSONObject> request = PassportApi.getInstance().verifyLogin(VipInfoUtils.getAuthCookie(), authcookie, authType, mobile, PassportUrls.encodeParam(areaCode),
                "1", String.valueOf(30), FingerPrintHelper.getFallbackFingerPrint());

        // For A00000 with a data object, the new auth cookie string goes to onSuccess2, and
        // without a data object nothing is called. Other codes pass msg to onFailure, and
        // transport errors pass null.
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject data) {
                String code = data.optString("code");
                if ("A00000".equals(code)) {
                    JSONObject jData = data.optJSONObject("data");
                    if (jData != null) {
                        String authCookie = jData.optString("authcookie");
                        if (null != callback) {
                            callback.onSuccess2(authCookie);
                        }
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(data.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                if (null != callback) {
                    callback.onFailure(null);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    public void requestAuthNoCheck(String cookieQencry, com.iqiyi.passportsdk.login2.AuthCallback loginCallback) {
        requestAuth(cookieQencry, false, "", loginCallback);
    }

    /**
     * PassportLoginManager reports the user fetch through login2.LoginCallback; its failures go on
     * to the AuthCallback's onFailed.
     */
    private static com.iqiyi.passportsdk.login2.LoginCallback asLoginCallback(final com.iqiyi.passportsdk.login2.AuthCallback callback) {
        // A null AuthCallback gives a null adapter, so the delegating methods need no null check
        // of their own.
        return callback == null ? null : new com.iqiyi.passportsdk.login2.LoginCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String code, String msg) {
                callback.onFailed(code, msg);
            }

            @Override
            public void onNetworkError() {
                callback.onNetworkError();
            }
        };
    }

    private void recordLoginFailure(String msg) {
        LoginStatistics.onLoginFailed(msg);
    }
}
