/*
 * Shows a full-screen bind-phone web view that loads the new-device page and reacts to its result.
 * On success the page either jumps to the under-login page or returns result 1000 and closes,
 * depending on the launch intent; on failure it shows a toast and stays open.
 */
package com.iqiyi.pui.verify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.thirdparty.BindPhoneWebView;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pui.base.PUIPage;

import app.ui.viewtree.ViewTreeApplier;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;

public class PhoneVerifyDeviceH5UI extends PUIPage {

    private BindPhoneWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The web view is the whole content view and fills its parent in both directions.
        webView = new BindPhoneWebView(activity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setBindResultListener(new BindPhoneWebView.BindResultListener() {
            @Override
            public void onBindResult(boolean success) {
                if (success) {
                    // An actionid extra of -2 selects the jump; an absent extra defaults to 1 and
                    // takes the setResult branch.
                    if (activity.getIntent().getIntExtra("actionid", 1) == -2) {
                        activity.jumpToPageWithData(AccountPageType.UNDERLOGIN.ordinal(), true, null);
                    } else {
                        activity.setResult(1000);
                        activity.finish();
                    }
                } else {
                    ToastUtils.showToast(activity, getString(R.string.psdk_phone_my_account_new_device_fail));
                }
            }
        });
        // The listener is registered before loading starts.
        webView.loadNewDeviceUrl();
        ViewTreeApplier.applyToActivity(activity);

    }
}
