package com.iqiyi.pui.verify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iqiyi.pbui.lite.LiteVerifyPhoneUI;

import app.account.host.TaskHost;
import f.h.login.LiteLoginDelegate;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The host of the half-screen phone-verify page (made by the lite-login hooks' createVerifyPresenter):
 * the page action comes from the page's arguments, cancelling closes the popup, and the results of
 * the verify pages it opened go to the lite-login hooks' onActivityResult.
 */
public class VerifyTaskHost implements TaskHost {
    private final LiteAccountActivity activity;
    private final LiteVerifyPhoneUI page;

    public VerifyTaskHost(LiteAccountActivity activity, LiteVerifyPhoneUI page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public int getPageType() {
        Bundle args = page.getArguments();
        return args != null ? args.getInt("page_action_vcode") : 0;
    }

    @Override
    public void clearTask() {
        activity.finish();
    }

    @Override
    public void startPageForResult(Intent intent, int requestCode) {
        LiteLoginDelegate.getInstance().onActivityResult(activity, requestCode, Activity.RESULT_OK, intent);
    }

    @Override
    public View wrapView(View original) {
        return original;
    }
}
