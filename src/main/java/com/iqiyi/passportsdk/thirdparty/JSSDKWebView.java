/*
 * Runs a web page that sends JSON commands to the app through a single JavaScript bridge and
 * receives JSON replies. The bridge moves each call onto the UI thread, drops it unless
 * PWebViewActivity.isTrustedUrl accepts the current URL, and hands it to invokeJson, which
 * dispatches on the "type" field. An init command sends user and device data back, title and close
 * commands go to uiCallback, and a sync command upgrades the auth cookie. An account command goes
 * to the account-switch listener. Replies are built by callJsMethod and run as script in the page.
 * The account-switch and title listeners are taken from the constructing Context if it implements
 * them, while uiCallback is a public field the host assigns.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.util.FingerPrintHelper;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;

@Keep
public class JSSDKWebView extends EzWebView {
    public static final String TAG = "";
    /**
     * These constants are the "type" values invokeJson switches on; any other type is ignored
     * without a reply.
     */
    public static final String JSBRIDGE_INIT_PAGE = "JSBRIDGE_INIT_PAGE";//初始化页面、获取用户信息
    public static final String JSBRIDGE_SET_TITLE = "JSBRIDGE_SET_TITLE";//修改标题
    public static final String JSBRIDGE_CLOSE_PAGE = "JSBRIDGE_CLOSE_PAGE";//关闭页面
    public static final String JSBRIDGE_SYNC_USER = "JSBRIDGE_SYNC_USER";//同步authcookie给客户端
    public static final String JSBRIDGE_ACCOUNT_MANAGER = "JSBRIDGE_ACCOUNT_MANAGER";//账号管理
    //回调给js的结果码
    private final int mResultFail = 0;//失败
    private final int mResultSuccess = 1;//成功
    private final int mResultCancel = 2;//取消

    /**
     * Receives title and close requests from the page; while uiCallback is null, those commands
     * are dropped.
     */
    public interface UiCallback {
        void onSetTitle(String title);

        void onClosePage(JSONObject params);
    }

    public UiCallback uiCallback;
    /**
     * Assigned only from the constructing Context, in addJsAndListener.
     */
    private AccountSwitchListener mSwitchAccountListener;
    private WebViewCallback webviewCallback;

    public interface AccountSwitchListener {
        public void onAccountSwitched(JSONObject userInfo);
    }

    public interface WebViewCallback {
        void onTitleReceived(String title);
    }

    /**
     * Object exposed to page scripts under the name in TAG; its only method takes the raw command
     * JSON.
     */
    @Keep
    private class IqiyiJsBridge {
        @JavascriptInterface
        public void invoke(final String json) {
            // invoke runs on a WebView background thread, so the URL check and dispatch are posted
            // to the UI thread, where getUrl must be read.
            post(new Runnable() {
                @Override
                public void run() {
                    // 只响应受信任域名的页面（与PWebViewActivity打开页面时的检查相同）
                    if (PWebViewActivity.isTrustedUrl(getUrl())) {
                        // Calls from pages that fail the check are dropped without a reply.
                        invokeJson(json);
                    }
                }
            });
        }
    }

    public JSSDKWebView(Context context) {
        super(context);
        // Runs after EzWebView's init, so settings and clients are already in place when the
        // bridge is added.
        addJsAndListener(context);
    }

    public JSSDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJsAndListener(context);
    }

    @SuppressWarnings("all")
    public JSSDKWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addJsAndListener(context);
    }

    @SuppressLint("AddJavascriptInterface")
    private void addJS() {
        addJavascriptInterface(new IqiyiJsBridge(), TAG);
    }

    private void addJsAndListener(Context context) {
        addJS();
        // A Context that implements neither interface leaves both fields null, and account-switch
        // commands and titles are then ignored.
        if (context instanceof AccountSwitchListener) {
            mSwitchAccountListener = (AccountSwitchListener) context;
        }

        if (context instanceof WebViewCallback) {
            webviewCallback = (WebViewCallback) context;
        }
    }

    private void invokeJson(String json) {
        JSONObject jsonObject;
        try {
            // Malformed JSON is logged and dropped, and the page gets no reply.
            jsonObject = new JSONObject(json);
        } catch (JSONException ex) {
            LogUtils2.logFormatted(TAG, "json error : json = ", json);
            return;
        }

        // optString returns "" for a missing key, which the empty check rejects.
        String type = jsonObject.optString("type");
        if (StringUtils.isEmpty(type)) {
            LogUtils2.log(TAG, "type is empty");
            return;
        }
        LogUtils2.logFormatted(TAG, "json = ", json);
        // Null when "request" is absent. updateUserAuthCookie handles null, while onClosePage
        // receives it as it is.
        JSONObject params = jsonObject.optJSONObject("request");
        switch (type) {
            case JSBRIDGE_INIT_PAGE:
                initPage(JSBRIDGE_INIT_PAGE);
                break;
            case JSBRIDGE_SET_TITLE:
                if (uiCallback != null) {
                    // The title is read from the top level of the message, not from "request".
                    uiCallback.onSetTitle(jsonObject.optString("title"));
                }
                break;
            case JSBRIDGE_CLOSE_PAGE:
                if (uiCallback != null) {
                    uiCallback.onClosePage(params);
                }
                break;
            case JSBRIDGE_SYNC_USER:
                updateUserAuthCookie(params);
                break;
            case JSBRIDGE_ACCOUNT_MANAGER:
                // The whole message is forwarded, not just its "request" part.
                updateAuthAndUserInfo(jsonObject);
                break;
            default:
                break;
        }
    }

    /**
     * js通知客户端切换账号，交给AccountSwitchListener处理
     *
     * @param params js传来的完整json
     */
    private void updateAuthAndUserInfo(JSONObject params) {
        LogUtils2.log(TAG, String.valueOf(params));
        if (mSwitchAccountListener != null) {
            mSwitchAccountListener.onAccountSwitched(params);
        }
    }

    /**
     * Builds {"type", "response": {"result", "msg", "data"}}. org.json's put removes a key when
     * given null, so a null message or null data is simply left out.
     */
    public void callJsMethod(String type, int errorCode, String errorMessage, JSONObject data) {
        JSONObject jsonObject = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            response.put("result", errorCode);
            response.put("msg", errorMessage);
            response.put("data", data);
            jsonObject.put("type", type);
            jsonObject.put("response", response);
        } catch (JSONException e) {
            LogUtils2.log(TAG, "callJsMethod error : " + e.getMessage());
            return;
        }

        // 以JS字符串字面量传入，避免数据中的引号破坏脚本
        final String js = "javascript:window.iqiyi.invoke(" + JSONObject.quote(jsonObject.toString()) + ")";
        LogUtils2.logFormatted(TAG, "callJsMethod : js = ", js);
        // evaluateJavascript is used from API 19 on. Older versions load the script as a
        // javascript: URL, which is also reported to analytics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, null);
        } else {
            loadUrl(js);
            SensorsDataAutoTrackHelper.loadUrl2(this, js);
        }
    }

    /**
     * 初始化页面，把用户信息传给js
     */
    public void initPage(String type) {
        JSONObject data = new JSONObject();
        JSONObject userInfo = new JSONObject();
        // User fields are added only when someone is logged in and has a login response; device
        // fields are always added. A JSONException skips the remaining puts, but the partial data
        // is still sent.
        try {
            if (PassportFacade.isLoggedIn()) {
                UserInfo.LoginResponse user = PassportFacade.getCurrentUser().getLoginResponse();
                if (user != null) {
                    userInfo.put("uid", user.getUid());
                    userInfo.put("user_name", user.uname);
                    userInfo.put("email", user.emailAddress);
                    userInfo.put("nickname", user.uname);
                    userInfo.put("", user.getUid());
                    userInfo.put("type", user.accountType);
                    userInfo.put("pnickname", user.uname);
                    userInfo.put("env", false);
                    userInfo.put("icon", user.icon);
                    userInfo.put("gender", user.education);

                    // VIP status comes from VipInfoUtils, not from the login response.
                    userInfo.put("isvip", VipInfoUtils.isCurrentVipActive());
                    UserInfo.Vip vipInfo = user.vip;
                    // viplevel is included only when the login response carries VIP info.
                    if (vipInfo != null) {
                        userInfo.put("viplevel", vipInfo.level);
                    }
                    //data
                    data.put("", user.cookieQencry);
                    data.put("", userInfo);
                    data.put("", user.getUid());
                }
            }

            // 无论是否登录，都写入设备相关数据
            data.put("agenttype", PassportFacade.getPassportConfig().getAgentType());
            data.put("type", StringUtils.isPadDevice(getContext()) ? "" : "");
            //app相关
            data.put("deviceId", StringUtils.getQiyiId());
            data.put("", StringUtils.getDeviceModel());
            data.put("", FingerPrintHelper.getFingerPrint());
            data.put("version", StringUtils.getAppVersion(getContext()));
            data.put("deviceType", "GPhone");

        } catch (JSONException e) {
            LogUtils2.log(TAG, e.getMessage());
        }

        // Always reports success, whatever the login state or any JSON error above.
        callJsMethod(type, mResultSuccess, null, data);
    }

    /**
     * 收到网页返回的title
     *
     * @param title 网页的标题
     */
    @Override
    public void onTitleChanged(String title) {
        // The title reaches webviewCallback only when the constructing Context implements
        // WebViewCallback.
        if (webviewCallback != null) {
            webviewCallback.onTitleReceived(title);
        }
    }

    protected void updateUserAuthCookie(JSONObject params) {
        LogUtils2.log(TAG, "updateUserAuthCookie");
        // When no one is logged in, the method returns without replying to the page.
        if (!PassportFacade.isLoggedIn()) {
            return;
        }
        // Null params or a missing "authcookie" lead to a failure reply with a message.
        String authCookie = params == null ? null : params.optString("authcookie");
        if (StringUtils.isEmpty(authCookie)) {
            callJsMethod(JSBRIDGE_SYNC_USER, mResultFail, "authcookie is null", null);
        } else {
            // The cookie is upgraded and auto-renew enabled before the success reply is sent.
            PassportLoginManager.getInstance().upgradeAuthCookie(authCookie);
            VipInfoUtils.enableAutoRenew();
            callJsMethod(JSBRIDGE_SYNC_USER, mResultSuccess, null, null);
        }
    }
}
