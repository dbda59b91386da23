package com.iqiyi.pui.login.helper;

import com.iqiyi.pbui.lite.LiteSmsLoginUI;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * Opens the registration step from a login error: the register page in a full-page host, the SMS
 * page (which registers a new number on login) in the half-screen one.
 */
public class LoginHelper {
    private static final LoginHelper INSTANCE = new LoginHelper();

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    public void showRegisterPage(PBActivity activity) {
        if (activity instanceof PUIPageActivity) {
            ((PUIPageActivity) activity).jumpToPage(AccountPageType.REGISTER.ordinal(), null);
        } else if (activity instanceof LiteAccountActivity) {
            LiteSmsLoginUI.start((LiteAccountActivity) activity);
        }
    }
}
