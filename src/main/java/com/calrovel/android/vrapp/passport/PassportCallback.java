package com.calrovel.android.vrapp.passport;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import org.velreren.android.video.ui.account.inspection.PWebViewActivity;

/**
 * Callback handed to the passport SDK. Most hooks here do nothing, and b and d return the two
 * handlers held below.
 */
public class PassportCallback implements com.iqiyi.passportsdk.o.a {
    /**
     * Both handlers are created once per callback object, and b and d return the same instances on
     * every call.
     */
    private final PermissionHandler permissionHandler = new PermissionHandler();
    private final PassportDefaultHandler featureHandler = new PassportDefaultHandler();

    /**
     * Parameters arrive as title, url, but b1 takes url before title.
     */
    private void openWebView(String title, String url, boolean removeStateBar) {
        PWebViewActivity.b1(com.iqiyi.psdk.base.a.b(), url, title);
    }

    @Override
    public com.iqiyi.passportsdk.o.a.b_2 b() {
        return featureHandler;
    }

    @Override
    public com.iqiyi.passportsdk.o.a.a_2 d() {
        return permissionHandler;
    }

    @Override
    public void a(Activity activity) {

    }

    @Override
    public void f(Activity activity, String itemId, int requestCode) {

    }

    @Override
    public void h(Activity activity) {

    }

    @Override
    public void i(Activity activity, String s) {

    }

    @Override
    public boolean m(Bundle state) {
        return false;
    }

    @Override
    public void k(Bundle savedInstanceState) {
        // Acts only on a non-empty action. A null bundle, empty action or unknown action does
        // nothing.
        if (savedInstanceState != null) {
            String action = savedInstanceState.getString("action");
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    // Fixed page with no title.
                    case "transition":
                        openWebView(null, "http://m.iqiyi.com/m5/security/transition.html?isHideNav=1&f=VERIFYID", false);
                        break;
                    case "webview":
                        // Title and url come straight from the bundle and may be null.
                        String title = savedInstanceState.getString("title");
                        String url = savedInstanceState.getString("url");
                        openWebView(title, url, true);
                        break;
                }
            }
        }
    }

    @Override
    public boolean j() {
        return false;
    }

    @Override
    public boolean l() {
        return false;
    }

    @Override
    public boolean c() {
        return true;
    }

    @Override
    public void g(int themeResId) {

    }

    @Override
    public void e(String name) {

    }
}
