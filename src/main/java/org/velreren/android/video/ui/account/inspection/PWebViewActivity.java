/*
 * Hosts a web page in a JSSDKWebView after checking its URL against a fixed list of domain
 * suffixes plus a comma-separated list read from PassportPrefs. onCreate reads the type, URL and
 * title from intent extras, picks a layout by type, wires the title bar and the page's close
 * callback, then loads the URL. When the page asks to switch account, onAccountSwitched logs in by
 * token or by auth cookie through AuthCallback, which calls initPage on the web view and dismisses
 * loading. Static start helpers fill the extras, and type 2 pages register the activity while it
 * is alive.
 */
package org.velreren.android.video.ui.account.inspection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.interflow.api.InterflowApi;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.parser.CommonParams;
import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.passportsdk.thirdparty.JSSDKWebView;
import com.iqiyi.passportsdk.utils.ActivityRegistry;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;

import psdk.view.PTB;

public class PWebViewActivity extends PBActivity implements JSSDKWebView.AccountSwitchListener, JSSDKWebView.WebViewCallback {

    private String title;
    private String url;
    private JSSDKWebView webView;
    private ImageView backImageView;
    private TextView titleTextView;

    private PTB titleLayout;
    /**
     * True only for type 2; it switches the web view background to the theme's titleOnDarkColor.
     */
    private boolean liteMode;
    /**
     * Values with meaning here: 2 is the lite layout, 4 loads the URL without the cookie
     * parameter, 5 is the fullscreen landscape layout, and anything else uses the default layout.
     */
    private int type;
    private boolean fullscreen;

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    public void onAccountSwitched(JSONObject request) {
        // The payload sits under "request". A missing is_token flag counts as false, so such
        // requests take the authcookie branch, and an empty token or cookie ends the switch with
        // only a log line and no loading indicator.
        JSONObject data = JsonUtils.getJsonObject(request, "request");
        if (JsonUtils.getBoolean(data, "is_token", false)) {
            String token = JsonUtils.getString(data, "token");
            if (StringUtils.isEmpty(token)) {
                LogUtils2.log("PWebViewActivity--->", "onSwitchAccount token is null ,so return");
                return;
            }
            switchAccountByToken(token);
        } else {
            String cookie = JsonUtils.getString(data, "authcookie");
            if (StringUtils.isEmpty(cookie)) {
                LogUtils2.log("PWebViewActivity--->", "onSwitchAccount authCookie is null ,so return");
                return;
            }
            switchAccountByCookie(cookie);
        }
    }

    private void switchAccountByCookie(String authCookie) {
        // Loading is shown before the asynchronous login, and AuthCallback dismisses it when the
        // login reports back.
        showLoadingDefault("");
        PassportFacade.loginByAccount(authCookie, new AuthCallback(this, webView));
    }

    private void switchAccountByToken(String token) {
        showLoadingDefault("");
        InterflowApi.loginByToken(true, token, "", new AuthCallback(this, webView));
    }

    @Override
    public void onTitleReceived(String title) {
        // Page titles that are empty or longer than 15 characters are dropped (a 16-character
        // title is ignored). A title only fills an empty view, so an H5TITLE from the intent keeps
        // priority.
        if (StringUtils.isEmpty(title) || title.length() > 15) {
            return;
        }
        if (titleTextView != null && StringUtils.isEmpty(String.valueOf(titleTextView.getText()))) {
            titleTextView.setText(title);
        }
    }

    /**
     * Soft references let a pending login outlive the activity and web view without keeping them
     * reachable, so each callback checks the references before use.
     */
    private static class AuthCallback implements LoginCallback {
        SoftReference<PWebViewActivity> activityRef;
        SoftReference<JSSDKWebView> viewRef;

        AuthCallback(PWebViewActivity activity, JSSDKWebView webView) {
            activityRef = new SoftReference<>(activity);
            viewRef = new SoftReference<>(webView);
        }

        @Override
        public void onSuccess() {
            LogUtils2.log("PWebViewActivity--->", "changeAuthAndRefreshInfo success");
            if (viewRef.get() != null) {
                viewRef.get().initPage("JSBRIDGE_ACCOUNT_MANAGER");
            }
            if (activityRef.get() != null) {
                activityRef.get().dismissLoading();
            }
        }

        @Override
        public void onFailure(String code, String msg) {
            LogUtils2.log("PWebViewActivity--->", "changeAuthAndRefreshInfo faid");
            PWebViewActivity activity = activityRef.get();
            // The error dialog needs a live activity, so this branch checks isActivityAlive rather
            // than only checking for null.
            if (StringUtils.isActivityAlive(activity)) {
                activity.dismissLoading();
                DialogHelper.showErrorDialog(activity, msg, null);
            }
        }

        @Override
        public void onNetworkError() {
            LogUtils2.log("PWebViewActivity--->", "onNetworkError");
            if (activityRef.get() != null) {
                activityRef.get().dismissLoading();
            }
            // The toast uses the facade context, so it still shows after the activity reference
            // has been cleared.
            ToastUtils.showToast(PassportFacade.getContext(), R.string.psdk_net_err);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView inflates the web view.
        StringUtils.setWebViewDataSuffix(this.getApplicationContext());
        // A missing H5TYPE yields 0 and therefore the default layout.
        type = StringUtils.getIntExtraSafe(getIntent(), "H5TYPE", 0);
        url = StringUtils.getStringExtraSafe(getIntent(), "H5URL");
        title = StringUtils.getStringExtraSafe(getIntent(), "H5TITLE");

        ColorTheme theme = ThemeManager.getInstance().getTheme();

        // finish() does not end onCreate. Layout and views are still set up, and the isFinishing
        // check further down stops the untrusted URL from loading.
        if (!isTrustedUrl(url)) {
            finish();
        }

        // setTheme is called before setContentView, because a theme only applies to views inflated
        // after it is set.
        if (type == 5) { // 横屏
            setFullscreen(true);
            setTheme(R.style.psdk_lite_fullscreen);
            StringUtils.setFullScreen(this);
        } else {
            StringUtils.setNormalScreen(this);
        }

        // Type 2 registers with ActivityRegistry and the account manager, and onDestroy undoes
        // this for the same type. For type 5, liteMode keeps its default of false.
        if (type == 2) { // 轻量模式
            registerPage(this);
            setContentView(R.layout.psdk_pwebview_lite);
            liteMode = true;
        }else if (type == 5) { // 横屏
            setContentView(R.layout.psdk_pwebview_lite_landscape);
        } else { // 默认
            liteMode = false;
            setContentView(R.layout.psdk_pwebview);
            findViewById(R.id.indexLayout).setBackgroundColor(StringUtils.parseColorOrZero(theme.titleColor));
        }

        webView = (JSSDKWebView) findViewById(R.id.jssdkWebview);

        // All three layouts must contain phoneTitleLayout and jssdkWebview, because these lookups
        // run whatever the type is.
        titleLayout = (PTB) findViewById(R.id.phoneTitleLayout);
        titleTextView = titleLayout.getCenterTv();
        backImageView = titleLayout.getLeftBackImgView();
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The back button and the hardware back key both record a login cancel, each with
                // its own tag.
                LoginStatistics.onLoginCancel("pwebviewOnClickCancel");
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }

        webView.uiCallback = new JSSDKWebView.UiCallback() {
            @Override
            public void onSetTitle(String title) {
                // Unlike onTitleReceived, this overwrites any current title and applies no length
                // limit.
                titleTextView.setText(title);
            }

            @Override
            public void onClosePage(JSONObject request) {
                LogUtils2.log("PWebViewActivity--->", "closePage request is : " + request);
                // Only a "RESULT_OK" close sets a result with the phone, token and auth fields.
                // Any other close finishes with no result set, so the caller receives
                // RESULT_CANCELED. inspect_request_type is echoed back from the starting intent.
                if ("RESULT_OK".equals(JsonUtils.getString(request, "result"))) {
                    String token = JsonUtils.getString(request, "token");
                    String authCode = JsonUtils.getString(request, "authCode");
                    int serviceId = JsonUtils.getInt(request, "serviceId");
                    String phoneNumber = JsonUtils.getString(request, "cellphoneNumber");
                    String areaCode = JsonUtils.getString(request, "area_code");

                    Intent intent = new Intent();
                    intent.putExtra("phoneNumber", phoneNumber);
                    intent.putExtra("areaCode", areaCode);
                    intent.putExtra("token", token);
                    intent.putExtra("authCode", authCode);
                    intent.putExtra("serviceId", serviceId);
                    intent.putExtra("inspect_request_type", StringUtils.getIntExtraSafe(getIntent(), "inspect_request_type", 0));

                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        };

        // 不受信任的地址不加载
        if (isFinishing()) {
            return;
        }

        String cookieUrl;
        // Type 4 loads the URL exactly as given, and every other type passes it through
        // buildTauthCookieUrl first.
        if (type != 4) {
            cookieUrl = CommonParams.buildTauthCookieUrl(url);
        } else { // 类型 4 的页面，不需要附带cookie 参数
            cookieUrl = url;
        }
        // Lite mode uses titleOnDarkColor. Every other type, including 5, uses titleColor.
        webView.setBackgroundColor(StringUtils.parseColorOrZero(liteMode ? theme.titleOnDarkColor : theme.titleColor));
        webView.loadUrl(cookieUrl);
        //sensor tag
        SensorsDataAutoTrackHelper.loadUrl2(webView, cookieUrl);
    }

    /**
     * Accepts only http or https URLs with a non-empty host. Example: a PassportPrefs list
     * ".x.com" accepts host "pay.x.com", but rejects "otherx.com" and the bare "x.com", because
     * the leading dot must be part of the suffix.
     */
    public static boolean isTrustedUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        // Any other scheme, or a URL with no scheme, falls through to false.
        if (url.startsWith("https://") || url.startsWith("http://")) {
            String host = Uri.parse(url).getHost();
            if (StringUtils.isEmpty(host)) {
                return false;
            }
            List<String> trustedDoamins = new ArrayList<>();
            trustedDoamins.add(".iqiyi.com");
            trustedDoamins.add(".velreren.com");
            trustedDoamins.add(".cmpassport.com");
            trustedDoamins.add(".189.cn");
            trustedDoamins.add(".wostore.cn");

            String urlWhiteList = PassportPrefs.getWebViewUrlListWhite();
            if (!StringUtils.isEmpty(urlWhiteList)) {
                String[] urls = urlWhiteList.split(",");
                for (String str : urls) {
                    if (!StringUtils.isEmpty(str) && (str.startsWith("https://") || str.startsWith("http://") || str.startsWith("."))) {
                        trustedDoamins.add(str);
                    }
                }
            }
            // An entry matches when it equals the whole URL or ends the host, so a full-URL entry
            // only matches that exact URL string.
            for (String trustedDoamin : trustedDoamins) {
                if (!StringUtils.isEmpty(trustedDoamin)
                        && (url.equals(trustedDoamin) || host.endsWith(trustedDoamin))) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // Only type 2 registered in onCreate, so only type 2 unregisters here, before
        // super.onDestroy runs.
        if (type == 2) {
            unregisterPage(this);
        }
        super.onDestroy();
    }

    private void registerPage(PWebViewActivity pWebViewActivity) {
        ActivityRegistry.register(pWebViewActivity);
        PassportFacade.getAccountManager().attachActivity(pWebViewActivity);
    }

    private void unregisterPage(PWebViewActivity pWebViewActivity) {
        ActivityRegistry.unregister(pWebViewActivity);
        PassportFacade.getAccountManager().onDestroyActivity(pWebViewActivity);
    }

    /**
     * No H5TYPE is set, so the page opens as type 0 with the cookie parameter and a fixed title
     * resource. When a fragment is given it starts the activity, so the result goes to that
     * fragment's onActivityResult.
     */
    public static void startForResult(PBActivity activity, Fragment fragment, String url, int requestCode, int requestType) {
        StringUtils.hideKeyboardForActivity(activity);
        Intent intent = new Intent(activity, PWebViewActivity.class);
        intent.putExtra("H5URL", url);
        intent.putExtra("inspect_request_type", requestType);
        intent.putExtra("H5TITLE", activity.getString(R.string.psdk_sport_merge));
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * A null title leaves the title view empty, so onTitleReceived can fill it from the page.
     */
    public static void start(Context context, String url) {
        startWithType(context, url, 0, null);
    }

    public static void startWithType(Context context, String url, int type, String title) {
        Intent intent = new Intent(context, PWebViewActivity.class);
        intent.putExtra("H5TYPE", type);
        intent.putExtra("H5URL", url);
        intent.putExtra("H5TITLE", title);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, and
        // setFlags replaces any flags already on the intent.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startWithTitle(Context context, String url, String title) {
        startWithType(context, url, 0, title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is only logged; super still handles the key, so the activity closes as usual.
            LoginStatistics.onLoginCancel("pwebivewOnKeyDown");
        }
        return super.onKeyDown(keyCode, event);
    }
}
