/*
 * Hosts a full-screen BindPhoneWebView for binding a phone number and reports the outcome with a
 * toast. onCreateView builds and stores the web view; onViewCreated attaches the result listener
 * before loading the bind URL, so a result is not missed, and then applies ViewTreeApplier to the
 * activity.
 */
package com.iqiyi.pui.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.thirdparty.BindPhoneWebView;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.pui.base.PUIPage;

import app.ui.viewtree.ViewTreeApplier;

import org.velreren.android.video.ui.account.R;

public class BindPhoneH5UI extends PUIPage
{
    private BindPhoneWebView webView;

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        Pingback2.sendSimplePingback("bind_number");
        webView = new BindPhoneWebView(activity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        webView.setBindResultListener(new BindPhoneWebView.BindResultListener() {
            @Override
            public void onBindResult(boolean isSuccess) {
                // A success sends a pingback and shows the bind-success toast; a failure shows
                // only the fail toast, with no pingback.
                if(isSuccess)
                {
                    Pingback2.sendSimplePingback("bind_successs");
                    ToastUtils.showToastMessage(activity, getString(R.string.psdk_phone_my_account_bind_success));
                } else
                {
                    ToastUtils.showToastMessage(activity, getString(R.string.psdk_phone_my_account_bind_fail));
                }
            }

        });
        webView.loadBindPhoneUrl();
        ViewTreeApplier.applyToActivity(activity);
    }
}
