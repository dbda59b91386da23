/*
 * A base login page that queries phone account information and reacts to the answer. startLoading
 * shows a wait message, creates an AccountControllerImpl with this page as its callback, and
 * registers it. onPhoneInfo then shows a multi-account chooser or calls onMultiAccountDismiss.
 * Subclasses decide what dismissal means.
 */
package com.iqiyi.pui.login;

import android.view.View;

import com.iqiyi.passportsdk.mobile.AccountController;
import com.iqiyi.passportsdk.mobile.AccountControllerImpl;
import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.mobile.PhoneQueryCallback;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.multiAccount.MultiAccountDialog;
import com.iqiyi.pui.multiAccount.MultiAccountSwitchHandler;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.R;

public abstract class AbsMultiAccountUI extends AccountBaseUIPage implements PhoneQueryCallback {
    /**
     * Set only in startLoading. The dialog and the switch handler both use it, so startLoading
     * must run before any result arrives.
     */
    private AccountController loader;
    private MultiAccountDialog accountDialog;
    private MultiAccountSwitchHandler accountSwitcher;

    protected abstract void onMultiAccountDismiss();

    @Override
    public void onFailure(String code, String msg, String token) {
        // This relies on onPhoneInfo having already created the switcher in its multi-account
        // branch.
        accountSwitcher.onSwitchResult(code, msg, token);
    }

    @Override
    public void onPhoneInfo(AuthModels models) {
        final AbsMultiAccountUI page = this;
        // Results that arrive after the activity has gone are dropped, so no dialog is shown on a
        // dead activity.
        if (StringUtils.isActivityAlive(page.activity)) {
            page.activity.dismissLoading();
            if (models != null && models.hasMultiAccount) {
                accountDialog = new MultiAccountDialog();
                accountDialog.setDismissListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        onMultiAccountDismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                accountDialog.setData(loader, models);
                accountDialog.show(page.activity.getSupportFragmentManager(), "multiAccount");
                // The page code is passed so the handler knows which page started the switch.
                accountSwitcher = new MultiAccountSwitchHandler(page.activity, loader, page.getPageCode());
            } else {
                onMultiAccountDismiss();
            }
        }
    }

    protected void startLoading() {
        activity.showLoadingDefault(getString(R.string.psdk_loading_wait));
        loader = new AccountControllerImpl(this);
        loader.registerCallback();
    }
}
