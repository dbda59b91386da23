/*
 * Runs third-party login and bind pages inside a web view. login loads a signed start page, either
 * the nlogin.action path in QR-scan mode or mobile_login.action otherwise, with its own path for
 * type 28. After that, navigations are routed to handleH5NormalLogin. Login callback URLs are
 * requested again with the page's cookies and their codes go to
 * ThirdpartyLoginHelper.handleResultCode, the bind callback URL is parsed as a token response for
 * ThirdpartyBindCallback, and other URLs are loaded in the view. loginType and qrScanMode are
 * shared with the response handlers, and both callbacks must be set before a matching URL is
 * reached, because the getters throw on null.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.host.request.ResponseParser;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.parser.CommonParams;
import com.iqiyi.passportsdk.thirdparty.parser.AccessTokenParser;
import com.iqiyi.passportsdk.thirdparty.parser.SnsLoginParser;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.ErrorReporter;
import com.iqiyi.psdk.base.util.FingerPrintHelper;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class ThirdpartyWebView extends EzWebView {
    /**
     * 用于处理网页登录
     */
    private ThirdpartyLoginCallback thirdpartyLoginCallback;
    /**
     * 用于绑定第三方平台账号
     */
    private ThirdpartyBindCallback thirdpartyBindCallback;
    /**
     * 登录调用接口时传入的type
     */
    private int loginType;
    /**
     * Set together with loginType by startLogin and startNLogin, and written to LoginManager as
     * the account name on every routed navigation.
     */
    private String loginTypeName;
    /**
     * Passed to AccessTokenParser when a bind response is parsed. It starts at 0.
     */
    private int bindType;
    /**
     * Starts true and is overwritten by login. The P01119 reload reads it to choose which start
     * page to load again.
     */
    private boolean qrScanMode = true;

    public ThirdpartyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The custom WebViewClient is installed here, before any page can load.
        setupWebViewClient();
    }

    /**
     * Splits the pattern at its first slash into a host and a path prefix. A URL matches only if
     * it is https, its host equals that host in any case, and its path starts with the prefix. For
     * a pattern host/a/b.php, an https URL with host HOST and path /a/b.php?x=1 matches, while an
     * http URL or a path /a fails.
     */
    private boolean isUrlMatch(String url, String starsWith) {
        int slash = starsWith.indexOf('/');
        String expectedHost = slash >= 0 ? starsWith.substring(0, slash) : starsWith;
        String expectedPath = slash >= 0 ? starsWith.substring(slash) : "";

        // host must equal the expected one and path must start with the expected path
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Only https URLs can match, whatever their host.
        if (!"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        // getPath can be null, for example for an opaque URI, and the match then fails.
        String path = uri.getPath();
        return expectedHost.equalsIgnoreCase(uri.getHost())
                && path != null && path.startsWith(expectedPath);
    }

    private void setupWebViewClient() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches end in handleH5NormalLogin, which returns true, so the view never
                // follows a link by itself; each URL is either intercepted or loaded explicitly.
                return isQrScanMode() ?
                        handleH5QrScanLogin(view, url) :
                        handleH5NormalLogin(view, url);
            }
        });
    }

    /**
     * 将url中的qd_sf参数移到pass-sign请求头后加载url
     */
    private void loadLoginUrl(String loginStartUrl) {
        // The qd_sf value is read with normal query decoding and sent as the pass-sign header. The
        // URL is then cut at the last &qd_sf=, so anything after it is dropped too: a URL ending
        // in ?a=1&qd_sf=S loads as ?a=1 with pass-sign S.
        String qds = Uri.parse(loginStartUrl).getQueryParameter("qd_sf");

        Map<String, String> headers = new HashMap<>(1);

        if (!StringUtils.isEmpty(qds)) {
            headers.put("pass-sign",qds);
            loginStartUrl = loginStartUrl.substring(0,loginStartUrl.lastIndexOf("&qd_sf="));
        }

        loadUrl(loginStartUrl,headers);
        // The tracking helper gets the same trimmed URL and headers that were loaded.
        SensorsDataAutoTrackHelper.loadUrl2(this,loginStartUrl,headers);
    }

    /**
     * Records the type and its name for the response handlers, clears the login state and loads
     * the signed start page. Type 28 uses its own path without the isapp and type params.
     */
    private void startLogin(final int loginType) {
        this.loginType = loginType;
        loginTypeName = NetworkUtils.getLoginTypeName(loginType);
        // This also runs on each P01119 reload, so every attempt starts from a cleared login
        // state.
        LoginManager.getInstance().clearLoginState();

        if (loginType == 28) {
            loadLoginUrl(
                    StringUtils.appendQueryParam(
                            "https://passport.sso.example/apis/thirdparty/facebook_login.action",
                            UrlSigner.signUrl("app_version=" + StringUtils.getVersionName(PassportFacade.getContext()) + "&" +
                                    "envinfo=" + StringUtils.encode(FingerPrintHelper.getFallbackFingerPrint()) + "&" +
                                    "verifyPhone=1")
                    ));
        } else {
            loadLoginUrl(
                    StringUtils.appendQueryParam(
                            "https://passport.sso.example/apis/thirdparty/mobile_login.action",
                            UrlSigner.signUrl("isapp=1&type=" + loginType + "&" +
                                    "app_version=" + StringUtils.getVersionName(PassportFacade.getContext()) + "&" +
                                    "envinfo=" + StringUtils.encode(FingerPrintHelper.getFallbackFingerPrint()) + "&" +
                                    "verifyPhone=1")
                    ));
        }
    }

    /**
     * QR-scan start. The base path already ends in ?, and ppage is added to the signed params
     * alongside isapp, type, app_version and envinfo.
     */
    private void startNLogin(final int loginType) {
        this.loginType = loginType;
        loginTypeName = NetworkUtils.getLoginTypeName(loginType);
        LoginManager.getInstance().clearLoginState();
        loadLoginUrl(StringUtils.appendQueryParam("https://passport.sso.example/apis/thirdparty/nlogin.action?",
                UrlSigner.signUrl("isapp=1" +
                        "&ppage=example" +
                        "&type=" + loginType +
                        "&app_version=" + StringUtils.getVersionName(PassportFacade.getContext()) +
                        "&envinfo=" + StringUtils.encode(FingerPrintHelper.getFallbackFingerPrint())
                )));
    }

    /**
     * 拦截第三方登录及绑定的回调url并请求结果，其他url正常加载
     */
    public boolean handleH5NormalLogin(WebView view, String url) {
        // Set on every navigation, intercepted or not, so LoginManager's guid holds the last URL
        // seen.
        LoginManager.getInstance().setAccountName(loginTypeName);
        LoginManager.getInstance().setGuid(url);
        com.iqiyi.psdk.base.util.LogUtils2.log("ThirdpartyWebView--->", "h5NormalLogin url is : " + url);
        // Each of these login callback patterns goes down the same path: the response is parsed as
        // an SNS login and its code is matched against the stored loginType.
        if (isUrlMatch(url, "passport.sso.example/apis/thirdparty/callback.action")
                || isUrlMatch(url, "passport.sso.example/apis/thirdparty/wxcallback.action")
                || isUrlMatch(url, "passport.media.example/apis/thirdparty/media_oauth_callback.action")
                || isUrlMatch(url, "passport.sso.example/apis/thirdparty/facebook_callback.action")
                || isUrlMatch(url, "passport.sso.example/oauth/callback.php")
                || isUrlMatch(url, "i.media.example/oauth/sso_oauth_callback.php")
                || isUrlMatch(url, "passport.sso.example/oauth/closepage.php")) {
            // Throws if no login callback was set, and in that case no request is sent.
            getThirdpartyLoginCallback().onLoginStart();
            HashMap<String, String> headers = new HashMap<>();
            // Copies the page's cookies for this URL into the request, with the empty string as
            // the fallback.
            headers.put("Cookie",
                    NetworkUtils.valueOrDefault(CookieManager.getInstance().getCookie(url), ""));

            // JsonToStringParser turns the JSON back into text so that SnsLoginParser can parse
            // it.
            HttpRequest<String> request = HttpRequest.create(String.class)
                    .setUrl(CommonParams.appendAppVersion(url))
                    .setHeaders(headers)
                    .setParser(new JsonToStringParser())
                    .setTimeout(1)
                    .setNoCache()
                    .setCallback(new ResponseCallback<String>() {
                        @Override
                        public void onSuccess2(String body) {
                            UserInfo.LoginResponse response = new SnsLoginParser().parseSnsLogin(body);
                            LoginStatContext.getInstance().appendResult(response.resultCode, response.email, url);
                            // P01119 reloads the start page for the current mode with the stored
                            // loginType, which clears the login state again.
                            if ("P01119".equals(response.resultCode)) {
                                if (isQrScanMode()) {
                                    startNLogin(loginType);
                                } else {
                                    startLogin(loginType);
                                }
                            } else {
                                // The URL serves as the source and response.email as the message.
                                ThirdpartyLoginHelper.handleResultCode(url, loginType, response.resultCode, response.email, getThirdpartyLoginCallback());
                            }
                        }

                        @Override
                        public void onFailure(Object error) {
                            getThirdpartyLoginCallback().onLoginFailed("", "");
                            ErrorReporter.reportError("ThirdpartyWebView", error, url);
                        }
                    });
            PassportFacade.getHttpExecutor().sendRequest(request);
        } else if (isUrlMatch(url, "passport.sso.example/sns/oauthcallback.php")) {
            getThirdpartyBindCallback().onBindStart();
            Hashtable<String, String> headers = new Hashtable<>();
            headers.put("Cookie",
                    NetworkUtils.valueOrDefault(CookieManager.getInstance().getCookie(url), ""));

            HttpRequest<String> request = HttpRequest.create(String.class)
                    .setUrl(url)
                    .setHeaders(headers)
                    .setParser(new JsonToStringParser())
                    .setTimeout(1)
                    .setNoCache()
                    .setCallback(new ResponseCallback<String>() {
                        @Override
                        public void onSuccess2(String body) {
                            String resultCode = new AccessTokenParser().parseTokenResponse(bindType, body);
                            LoginStatContext.getInstance().appendResult(resultCode, "", url);
                            if ("A00000".equals(resultCode)) {
                                LoginStatistics.sendVerifySuccess("");
                                getThirdpartyBindCallback().onSuccess();
                            } else {
                                getThirdpartyBindCallback().onBindFailed();
                                LoginStatistics.onLoginFailed("ThirdpartyWebView");
                            }
                        }

                        @Override
                        public void onFailure(Object error) {
                            getThirdpartyBindCallback().onBindFailed();
                            ErrorReporter.reportError("ThirdpartyWebView", error, url);
                        }
                    });
            PassportFacade.getHttpExecutor().sendRequest(request);
        } else {
            // Any other URL is loaded in the same view, because returning true stops the view from
            // loading it. With a null view nothing is loaded.
            if (view != null) {
                view.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(view,url);
            }
        }

        // consume all the URL
        return true;
    }

    /**
     * 扫码模式下的url处理，与普通登录相同
     */
    public boolean handleH5QrScanLogin(WebView view, String url) {
        // Logs the QR-scan route, then uses the same handling as normal login.
        com.iqiyi.psdk.base.util.LogUtils2.log("ThirdpartyWebView--->", "h5QrScanTypeLogin url is : " + url);

        return handleH5NormalLogin(view, url);
    }

    public ThirdpartyBindCallback getThirdpartyBindCallback() {
        // Throws NullPointerException, with a message naming the setter, when no bind callback is
        // set.
        return Objects.requireNonNull(thirdpartyBindCallback, "must call thirdpartyWebView.setThirdpartyBindCallback");
    }

    public ThirdpartyLoginCallback getThirdpartyLoginCallback() {
        return Objects.requireNonNull(
                thirdpartyLoginCallback, "must call thirdpartyWebView.setThirdpartyLoginCallback");
    }

    public boolean isQrScanMode() {
        return qrScanMode;
    }

    public void login(int loginType, boolean qrScanMode) {
        LogUtils2.log("ThirdpartyWebView--->", "loginType is : " + loginType);
        // The mode is set first, so a later P01119 reload uses the same start page as this call.
        setQrScanMode(qrScanMode);
        if (qrScanMode) {
            startNLogin(loginType);
        } else {
            startLogin(loginType);
        }
    }

    public void setQrScanMode(boolean qrScanMode) {
        this.qrScanMode = qrScanMode;
    }

    public void setThirdpartyBindCallback(ThirdpartyBindCallback thirdpartyBindCallback) {
        this.thirdpartyBindCallback = thirdpartyBindCallback;
    }

    public void setThirdpartyLoginCallback(ThirdpartyLoginCallback thirdpartyLoginCallback) {
        this.thirdpartyLoginCallback = thirdpartyLoginCallback;
    }

    /**
     * Returns the parsed JSON object as text, which the callbacks then parse again with
     * SnsLoginParser or AccessTokenParser.
     */
    private class JsonToStringParser implements ResponseParser<String> {
        @Override
        public String parse(JSONObject readObject) {
            return readObject.toString();
        }
    }
}
