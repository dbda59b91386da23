/*
 * Wires the login module into the passport SDK by assigning static hooks: the lite-login callback,
 * the AccountUiProxy delegate, the AccountPageHandler factory and the global error reporter. The
 * error reporter routes re-login prompts to GuideReLoginActivity, toasts to ToastUtils using the
 * facade's context, and error dialogs to DialogHelper.
 */
package app.account.login;

import android.app.Activity;
import android.content.DialogInterface;

import app.account.flow.LoginInterflowHandler;
import app.account.flow.MdeviceBridgeImpl;
import f.h.login.LiteLoginDelegate;

import com.iqiyi.passportsdk.host.PassportApi;
import com.iqiyi.passportsdk.utils.ErrorReporter;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.PassportFacade;

import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;

public class AccountUiInstaller {

    /**
     * Replaces the static login callback, account-UI delegate, page-handler factory and error
     * reporter each time it runs, so the last call wins.
     */
    public static void install() {
        LiteLoginDelegate.callback = new PassportLoginUIImpl();
        AccountUiProxy.delegate = new MdeviceBridgeImpl();
        // A constructor reference, so each factory.create call builds a new LoginInterflowHandler
        // for the activity it is given.
        AccountPageHandler.factory = LoginInterflowHandler::new;

        PassportFacade.errorReporter = new ErrorReporter() {
            @Override
            public void onReLogin(final String message, final String token) {
                if (shouldShowReLogin()) {
                    // No activity is passed here; the dialog is started with null as its first
                    // argument.
                    GuideReLoginActivity.showReLoginDialog(null, message, token);
                }
            }

            // Returns true when the account manager or its operations are unavailable; otherwise
            // the prompt depends only on isCloudSynced.
            private boolean shouldShowReLogin() {
                PassportApi accountManager = PassportFacade.getAccountManager();
                if (accountManager == null) {
                    return true;
                }
                final PassportApi.PassportOperations passportOperations = accountManager.getOperations();
                if (passportOperations == null) {
                    return true;
                }
                return passportOperations.isCloudSynced();
            }

            @Override
            public void toast(final String message) {
                ToastUtils.show(PassportFacade.getContext(), message);
            }

            @Override
            public void showError(final Activity activity, final String message, final DialogInterface.OnDismissListener onDismissListener) {
                DialogHelper.showErrorDialog(activity, message, onDismissListener);
            }
        };
    }
}
