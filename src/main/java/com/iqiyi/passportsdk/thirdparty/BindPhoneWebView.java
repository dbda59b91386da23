/*
 * Hosts the passport bind-phone and new-device web pages and reports their outcome to a listener.
 * The constructor registers two JavaScript bridges, "newDevice" and "bindPhone", and each exposes
 * a bindResult method for the page to call. Each bridge moves the call onto the UI thread and
 * drops it unless the current page has the same scheme, host and port as the configured bind-phone
 * URL. On success, the bind-phone bridge updates the current login response and requests
 * verification. The new-device bridge instead parses the page's JSON into a login response and
 * saves it.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.iface.parser.UserInfoParser;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginManager2;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理绑定手机
 */
public class BindPhoneWebView extends EzWebView {

    /**
     * Receives the outcome from either bridge, always on the UI thread because both bridges post
     * their work there.
     */
    public interface BindResultListener {

        void onBindResult(boolean success);
    }

    /**
     * May stay null; outcomes are then not reported, though success side effects such as saving
     * the user or requesting verification still happen.
     */
    private BindResultListener bindResultListener;

    public BindPhoneWebView(Context context) {
        super(context);
        // Bridges are registered at construction, so they already exist when either load method is
        // called.
        addJS();
    }

    @SuppressLint("AddJavascriptInterface")
    private void addJS() {
        addJavascriptInterface(new NewDeviceBridge(), "newDevice");
        addJavascriptInterface(new PhoneBindBridge(), "bindPhone");
    }

    public void loadBindPhoneUrl() {
        String bindUrl = PassportConfig.getBindPhoneUrl();
        loadUrl(bindUrl);
        // Reports the same load to the analytics helper after the real load has started.
        SensorsDataAutoTrackHelper.loadUrl2(this, bindUrl);
    }

    public void loadNewDeviceUrl() {
        String bindUrl = PassportConfig.getNewDeviceUrl();
        loadUrl(bindUrl);
        SensorsDataAutoTrackHelper.loadUrl2(this, bindUrl);
    }

    public void setBindResultListener(BindResultListener listener) {
        bindResultListener = listener;
    }

    /**
     * 桥只响应本视图加载的passport页面（绑定手机、新设备页面同源）
     */
    private boolean isOwnPage() {
        // The bind-phone URL is the reference origin for both pages, so the new-device page passes
        // only if it shares that origin. getPort returns -1 when no port is written, so the same
        // host with an explicit port does not match.
        Uri own = Uri.parse(PassportConfig.getBindPhoneUrl());
        // String.valueOf turns a null getUrl() into the text "null", so parse always receives a
        // non-null string.
        Uri page = Uri.parse(String.valueOf(getUrl()));
        return own.getScheme().equals(page.getScheme()) && own.getHost().equals(page.getHost()) && own.getPort() == page.getPort();
    }

    class PhoneBindBridge {

        @JavascriptInterface
        public void bindResult(final boolean success, String data) {
            // JavascriptInterface methods run on a WebView background thread. Posting moves the
            // origin check and the listener call onto the UI thread, where getUrl must be read.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isOwnPage()) {
                        return;
                    }
                    if (success) {
                        // Sets zone to "3" on the current login response before verification is
                        // requested with the current auth cookie.
                        PassportFacade.getCurrentUser().getLoginResponse().zone = "3";
                        PassportFacade.requestVerify(VipInfoUtils.getAuthCookie(), null);
                    }
                    if (bindResultListener != null) {
                        bindResultListener.onBindResult(success);
                    }
                }
            });
        }
    }

    class NewDeviceBridge {
        @JavascriptInterface
        public void bindResult(final boolean success, final String data) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isOwnPage()) {
                        return;
                    }
                    // Only a success call carries user JSON; a failure goes straight to reporting
                    // false.
                    if (success) {
                        try {
                            JSONObject object = new JSONObject(data);
                            UserInfoParser parser = new UserInfoParser(1);
                            UserInfo.LoginResponse userInfo = parser.parse(object);
                            // A null parse result counts as failure, and nothing is saved.
                            if (userInfo == null) {
                                if (bindResultListener != null) {
                                    bindResultListener.onBindResult(false);
                                }
                                return;
                            } else {
                                // Saves the parsed user together with the area code and phone
                                // currently held by LoginManager.
                                LoginManager2.getInstance().saveUserInfo(userInfo, LoginManager.getInstance().getAreaCode(), LoginManager.getInstance().getPhone(), false);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is logged and reported as failure, so the success
                            // path below is skipped.
                            ExceptionUtils.logException(e);
                            if (bindResultListener != null) {
                                bindResultListener.onBindResult(false);
                            }
                            return;
                        }
                    }
                    // Reached on a plain failure, or on success after the user info has been
                    // saved.
                    if (bindResultListener != null) {
                        bindResultListener.onBindResult(success);
                    }
                }
            });
        }
    }
}
