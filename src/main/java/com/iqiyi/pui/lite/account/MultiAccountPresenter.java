/*
 * Handles the result of a phone account query for a lite account activity. onPhoneInfo dismisses
 * loading, then either shows a MultiAccountDialog and creates a MultiAccountSwitchHandler, or
 * leaves at once through exitAccount. onFailure passes later results to that handler. exitAccount
 * either records the lite account and keeps the activity open, or calls guideFingerAfterLogin and
 * finishes it.
 */
package com.iqiyi.pui.lite.account;

import android.view.View;

import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.mobile.PhoneQueryCallback;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.iqiyi.pui.multiAccount.MultiAccountDialog;
import com.iqiyi.pui.multiAccount.MultiAccountSwitchHandler;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class MultiAccountPresenter implements PhoneQueryCallback {
    private PBActivity activity;
    private MultiAccountDialog accountDialog;
    /**
     * Stays null until onPhoneInfo shows the chooser, which is what onFailure tests.
     */
    private MultiAccountSwitchHandler accountSwitcher;

    public MultiAccountPresenter(PBActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String code, String msg, String token) {
        // accountSwitcher is only created once the chooser has been shown; a failure before that
        // dismisses loading and leaves the same way as a single account.
        if (this.accountSwitcher == null) {
            this.activity.dismissLoading();
            exitAccount();
            return;
        }
        this.accountSwitcher.onSwitchResult(code, msg, token);
    }

    @Override
    public void onPhoneInfo(AuthModels authModels) {
        this.activity.dismissLoading();
        // A null result is handled like a single account and goes straight to exitAccount.
        if (authModels != null && authModels.hasMultiAccount) {
            MultiAccountDialog multiAccountDialog = new MultiAccountDialog();
            this.accountDialog = multiAccountDialog;
            // Closing the chooser takes the same exit path as having a single account.
            multiAccountDialog.setDismissListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MultiAccountPresenter.this.exitAccount();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            this.accountDialog.setData(this.activity.getAccountManager(), authModels);
            this.accountDialog.show(this.activity.getSupportFragmentManager(), "multiAccount");
            // Created after the dialog is shown, so later onFailure calls reach it. An empty page
            // code is passed here.
            this.accountSwitcher = new MultiAccountSwitchHandler(this.activity, this.activity.getAccountManager(), "");
            return;
        }
        exitAccount();
    }

    private void finishActivity(PBActivity activity) {
        // The activity may already be finishing after an earlier exit, so finish is not repeated.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.finish();
    }

    private void exitAccount() {
        // A lite activity that needs verification records the account and returns without
        // finishing the activity.
        if ((this.activity instanceof LiteAccountActivity) && this.activity.needsVerification()) {
            this.activity.recordLiteAccount((LiteAccountActivity) this.activity);
            return;
        }
        FingerLoginHelper.guideFingerAfterLogin(this.activity, false);
        finishActivity(this.activity);
    }
}
