package com.iqiyi.pui.login.helper;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;

import account.ui.helper.PbUiHelper;

/**
 * Sends a user who has no account yet to registration.
 */
public class LoginHelper {
    private static final LoginHelper INSTANCE = new LoginHelper();

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Inside the full-page account activity the register page opens there; from any other
     * activity the account activity opens on it (action 4, a register request).
     */
    public void showRegisterPage(PBActivity activity) {
        if (activity instanceof PUIPageActivity) {
            ((PUIPageActivity) activity).showPage(AccountPageType.REGISTER.ordinal());
        } else {
            PbUiHelper.startAccountActivityDefault(activity, 4);
        }
    }
}
