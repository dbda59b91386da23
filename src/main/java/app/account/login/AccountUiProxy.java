/*
 * Forwards all twenty AccountUi calls to a replaceable static delegate through a single lazily
 * created instance. Each method checks the delegate for null first: void calls do nothing and
 * boolean queries return false when none is set, so callers may use the proxy before
 * AccountUiInstaller.install runs. The delegate is read on every call rather than cached, so
 * assigning a new one affects all later calls.
 */
package app.account.login;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.AuthResultCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class AccountUiProxy implements AccountUi {

    /**
     * Null until AccountUiInstaller.install assigns an MdeviceBridgeImpl; reassigning it swaps the
     * implementation behind the shared instance.
     */
    public static AccountUi delegate;

    /**
     * The first call loads InstanceHolder, which creates the instance; class initialization runs
     * once, so concurrent first callers still share one object.
     */
    public static AccountUiProxy getInstance() {
        return AccountUiProxy.InstanceHolder.instance;
    }

    @Override
    public boolean isAccountSwitchAllowed() {
        // Without a delegate this reports false, the same default as every other boolean query
        // here.
        if (delegate != null) {
            return delegate.isAccountSwitchAllowed();
        }
        return false;
    }

    @Override
    public boolean isGuestLoginAllowed() {
        if (delegate != null) {
            return delegate.isGuestLoginAllowed();
        }
        return false;
    }

    public boolean isPageVisible() {
        if (delegate != null) {
            return delegate.isPageVisible();
        }
        return false;
    }

    public void showAccountDialog(final AccountBaseActivity activity, final String title, final String token) {
        if (delegate != null) {
            delegate.showAccountDialog(activity, title, token);
        }
    }

    public void showPhoneDialog(final PBActivity activity, String title, String message,
                                String positiveText, String negativeText) {
        if (delegate != null) {
            delegate.showPhoneDialog(activity, title, message, positiveText, negativeText);
        }
    }

    /**
     * With no delegate the result is false, so the caller sees the code as not handled.
     */
    public boolean handleRequestResult(final PBActivity activity, int code, String message) {
        if (delegate != null) {
            return delegate.handleRequestResult(activity, code, message);
        }
        return false;
    }

    /**
     * When no delegate is set the callback is never invoked, so a caller waiting on it gets no
     * response at all.
     */
    public void postRequest(final String uri, final String body, final String callbackId,
                            final ResponseCallback<JSONObject> callback) {
        if (delegate != null) {
            delegate.postRequest(uri, body, callbackId, callback);
        }
    }

    public void showMessageDialog(final String content, final LoginCallback onDismiss) {
        if (delegate != null) {
            delegate.showMessageDialog(content, onDismiss);
        }
    }

    public void requestSmsVerify(final int type, final String bizId, final String bizExten, String phone,
                                 final ResponseCallback<Void> callback) {
        // Same rule as postRequest: without a delegate no SMS request is made and callback is not
        // called.
        if (delegate != null) {
            delegate.requestSmsVerify(type, bizId, bizExten, phone, callback);
        }
    }

    public void onLiteAccountReady(final LiteAccountActivity activity) {
        if (delegate != null) {
            delegate.onLiteAccountReady(activity);
        }
    }

    public void setPageLoading(boolean loading) {
        if (delegate != null) {
            delegate.setPageLoading(loading);
        }
    }

    public void showPageDialog(final PUIPageActivity activity, final String message, final String token) {
        if (delegate != null) {
            delegate.showPageDialog(activity, message, token);
        }
    }

    public void showPageView(final PUIPageActivity activity) {
        if (delegate != null) {
            delegate.showPageView(activity);
        }
    }

    public void requestServerData(final String uri, final String body, final String callbackId, final ResponseCallback<JSONObject> callback) {
        if (delegate != null) {
            delegate.requestServerData(uri, body, callbackId, callback);
        }
    }

    public void showLiteLoginPage(final LiteAccountActivity activity) {
        if (delegate != null) {
            delegate.showLiteLoginPage(activity);
        }
    }

    public void hideLiteLoginPage(final LiteAccountActivity activity) {
        if (delegate != null) {
            delegate.hideLiteLoginPage(activity);
        }
    }

    public void showAuthResult(final boolean successful, final String errorCode, final String errorDesc,
                               String msg, AuthResultCallback callback) {
        // Without a delegate callback is not called, so any flow waiting on the auth result stops
        // here.
        if (delegate != null) {
            delegate.showAuthResult(successful, errorCode, errorDesc, msg, callback);
        }
    }

    public void onLiteAccountPause(final LiteAccountActivity activity) {
        if (delegate != null) {
            delegate.onLiteAccountPause(activity);
        }
    }

    public void onLiteAccountResume(final LiteAccountActivity activity) {
        if (delegate != null) {
            delegate.onLiteAccountResume(activity);
        }
    }

    @Override
    public boolean isLiteEnabled() {
        if (delegate != null) {
            return delegate.isLiteEnabled();
        }
        return false;
    }

    /**
     * Private, so InstanceHolder is the only place an instance is made.
     */
    private AccountUiProxy() {}

    /**
     * Holder idiom: the instance is created only when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private static AccountUiProxy instance = new AccountUiProxy();
    }
}
