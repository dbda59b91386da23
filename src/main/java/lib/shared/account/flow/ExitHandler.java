package lib.shared.account.flow;

import android.app.Activity;

import com.iqiyi.passportsdk.login.LoginManager;

/**
 * The end of a profile popup the user left without filling it in: the login flow waiting on it
 * hears that it failed, as LiteBaseFragment.clearSession tells it.
 */
public class ExitHandler {

    public static void onCancel(Activity activity) {
        LoginManager.LoginCallback callback = LoginManager.getInstance().getLoginCallback();
        if (callback != null) {
            callback.onError(null, null);
        }
    }
}
