/*
 * Sends passport requests and returns each request URL to the caller. requestInfo hands the parsed
 * JSON straight to the caller's callback. loginXiaomi and loginWechat set LoginManager's account
 * name and guid, parse into a LoginResponse, repeat once on P01119 with the same arguments, and
 * pass any other code to ThirdpartyLoginHelper.handleResultCode under types 30 and 29. The URL is
 * returned as soon as the request is handed to the executor, while the result comes only through
 * the callback.
 */
package com.iqiyi.passportsdk.thirdparty;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.login.PaAuthCookieRequest;
import com.iqiyi.passportsdk.thirdparty.login.WeixinCallbackRequest;
import com.iqiyi.passportsdk.thirdparty.login.XmSsoLoginRequest;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.ErrorReporter;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.LoginVerifyInfo;

import org.json.JSONObject;

public class ThirdpartyRequests {
    /**
     * 发起请求并返回请求的url
     */
    public static String requestInfo(final ResponseCallback<JSONObject> callback) {
        // PaAuthCookieRequest supplies the URL and parses the response. No method or params are
        // set here, unlike the login requests below.
        PaAuthCookieRequest request = new PaAuthCookieRequest();
        String url = request.getUrl();
        HttpRequest<JSONObject> paRequest = HttpRequest.create(JSONObject.class)
                .setUrl(url)
                .setParser(request)
                .setTimeout(1)
                .setNoCache()
                .setCallback(callback);
        PassportFacade.getHttpExecutor().sendRequest(paRequest);
        return url;
    }

    /**
     * 小米账号登录，返回请求的url
     */
    public static String loginXiaomi(final String sessionId, final String uid, final ThirdpartyLoginCallback callback) {
        // Starts as a first attempt, so one P01119 repeat is still allowed.
        return loginXiaomi(sessionId, uid, callback, false);
    }

    /**
     * retried marks the repeat made for P01119 and blocks a further one.
     */
    private static String loginXiaomi(final String sessionId, final String uid, final ThirdpartyLoginCallback callback, final boolean retried) {
        XmSsoLoginRequest request = new XmSsoLoginRequest();
        String url = request.getUrl(sessionId, uid);
        // Account name and guid are set on each attempt, the repeat included.
        LoginManager.getInstance().setAccountName("pxiaomi");
        LoginManager.getInstance().setGuid("xm_sso.action");
        HttpRequest<UserInfo.LoginResponse> xmRequest = HttpRequest.create(UserInfo.LoginResponse.class)
                .setUrl(url)
                .setParser(request)
                .setNoCache()
                .setCallback(new ResponseCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess2(UserInfo.LoginResponse response) {
                        LoginStatContext.getInstance().appendResult(response.resultCode, response.email, "xm_sso.action");
                        // P01119 sends the same sessionId and uid again. This is done only once;
                        // a repeated P01119 is passed on as the result.
                        if (!retried && "P01119".equals(response.resultCode)) {
                            loginXiaomi(sessionId, uid, callback, true);
                        } else {
                            // Type 30 is fixed here, and response.email serves as the message, for
                            // example as the region code on P00801.
                            ThirdpartyLoginHelper.handleResultCode("xm_sso.action", 30, response.resultCode, response.email, callback);
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        // No onLoginStart fires in this flow, so a transport failure can be the
                        // first callback the caller receives.
                        callback.onLoginFailed("", "");
                        ErrorReporter.reportError("", error, "xm_sso.action");
                    }
                });
        PassportFacade.getHttpExecutor().sendRequest(xmRequest);
        return url;
    }

    /**
     * 使用微信code登录，返回请求的url
     */
    public static String loginWechat(final String code, final ThirdpartyLoginCallback callback) {
        return loginWechat(code, callback, false);
    }

    /**
     * retried marks the repeat made for P01119 and blocks a further one.
     */
    private static String loginWechat(final String code, final ThirdpartyLoginCallback callback, final boolean retried) {
        WeixinCallbackRequest request = new WeixinCallbackRequest();
        String url = request.getUrl();
        LoginManager.getInstance().setGuid("weixin_callback.action");
        LoginManager.getInstance().setAccountName("pwechat");
        // Taken once per attempt and captured by the callback, which stores the returned code and
        // message on it.
        final LoginVerifyInfo verifyInfo = LoginVerifyInfo.getInstance();
        // Runs on each attempt, so a P01119 repeat logs a verify begin, a verify failure, and then
        // a second begin.
        verifyInfo.setPverifyCredentials("pwechat", "weixin_callback.action");
        LoginStatistics.sendVerifyBegin("");

        // The code is sent as a request parameter with method 1, while loginXiaomi builds its data
        // into the URL.
        HttpRequest<UserInfo.LoginResponse> weixinRequest = HttpRequest.create(UserInfo.LoginResponse.class)
                .setUrl(url)
                .setMethod(1)
                .setParams(request.getParams(code))
                .setParser(request)
                .setTimeout(1)
                .setNoCache()
                .setCallback(new ResponseCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess2(UserInfo.LoginResponse login) {
                        verifyInfo.setCodeAndExtra(login.resultCode, login.email);
                        LoginStatContext.getInstance().appendResult(login.resultCode, login.email, "weixin_callback.action");
                        // Records a failed verify with the same code, then sends the same code
                        // again. This is done only once; a repeated P01119 is passed on as the result.
                        if (!retried && "P01119".equals(login.resultCode)) {
                            LoginStatistics.sendVerifyFailed("", code, login.email);
                            loginWechat(code, callback, true);
                        } else {
                            // Type 29 is fixed here, and login.email serves as the message.
                            ThirdpartyLoginHelper.handleResultCode("weixin_callback.action", 29, login.resultCode, login.email, callback);
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        // This flow reports the error through reportFailure as well as
                        // reportError.
                        callback.onLoginFailed("", "");
                        ErrorReporter.reportFailure("", error);
                        ErrorReporter.reportError("", error, "weixin_callback.action");
                    }
                });
        PassportFacade.getHttpExecutor().sendRequest(weixinRequest);
        return url;
    }
}
