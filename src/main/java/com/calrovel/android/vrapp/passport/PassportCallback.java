/*
 * Implements the passport SDK's host callback interface, mostly with empty hooks and fixed
 * answers. The SDK reaches the feature and navigation handlers through getOperations and
 * getNavigation. It opens web pages through handleAction, which reads an action key from a Bundle
 * and passes a title and URL to openWebView, which starts PWebViewActivity with the SDK's context.
 * The only state is the two handler fields, so the order of calls does not matter.
 */
package com.calrovel.android.vrapp.passport;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.host.PassportApi;
import com.iqiyi.psdk.base.PassportFacade;

import org.velreren.android.video.ui.account.inspection.PWebViewActivity;

/**
 * Callback handed to the passport SDK. Most hooks here do nothing, and getOperations and
 * getNavigation return the two
 * handlers held below.
 */
public class PassportCallback implements PassportApi {
    /**
     * Both handlers are created once per callback object, and getOperations and getNavigation
     * return the same instances on
     * every call.
     */
    private final PermissionHandler permissionHandler = new PermissionHandler();
    private final PassportDefaultHandler featureHandler = new PassportDefaultHandler();

    /**
     * Parameters arrive as title, url, but startWithTitle takes url before title.
     */
    private void openWebView(String title, String url, boolean removeStateBar) {
        PWebViewActivity.startWithTitle(PassportFacade.getContext(), url, title);
    }

    @Override
    public PassportApi.PassportOperations getOperations() {
        return featureHandler;
    }

    @Override
    public PassportApi.NavigationCallbacks getNavigation() {
        return permissionHandler;
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public void openPage(Activity activity, String itemId, int requestCode) {

    }

    @Override
    public void onDestroyActivity(Activity activity) {

    }

    @Override
    public void showDialog(Activity activity, String s) {

    }

    @Override
    public boolean restoreFromBundle(Bundle state) {
        return false;
    }

    @Override
    public void handleAction(Bundle bundle) {
        // A null bundle, a missing or empty action, and any action other than the two cases below
        // all fall through without doing anything.
        if (bundle != null) {
            String action = bundle.getString("action");
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "transition":
                        // The transition case ignores any title or url in the bundle and opens a
                        // fixed page with a null title.
                        openWebView(null, "http://m.iqiyi.com/m5/security/transition.html?isHideNav=1&f=VERIFYID", false);
                        break;
                    case "webview":
                        // getString returns null for an absent key, and both values go to
                        // openWebView unchanged.
                        String title = bundle.getString("title");
                        String url = bundle.getString("url");
                        openWebView(title, url, true);
                        break;
                }
            }
        }
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isInitialized() {
        // isInitialized reports true while isActive and isDebugMode report false.
        return true;
    }

    @Override
    public void setTheme(int themeResId) {

    }

    @Override
    public void logEvent(String name) {

    }
}
