/*
 * Declares the host-side account UI hooks: flags for lite login, account switching, guest login
 * and page visibility, dialogs shown over the account activities, page loading and view callbacks,
 * network and SMS requests that answer through ResponseCallback, and lite-activity lifecycle
 * notifications. AccountUiProxy implements it by forwarding to a static delegate, so callers reach
 * the real implementation through that proxy.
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

public interface AccountUi {
    /**
     * AccountUiProxy answers this and every other boolean query with false while no delegate is
     * installed.
     */
    boolean isLiteEnabled();

    boolean isAccountSwitchAllowed();

    boolean isGuestLoginAllowed();

    boolean isPageVisible();

    void showAccountDialog(final AccountBaseActivity activity, final String message, final String token);

    void showPhoneDialog(final PBActivity activity, String msg, String positiveText,
                         String negativeText, String text);

    boolean handleRequestResult(final PBActivity activity, int code, String msg);

    /**
     * The response comes back only through callback, not a return value; requestServerData has the
     * same shape.
     */
    void postRequest(final String uri, final String body, final String callbackId,
                     final ResponseCallback<JSONObject> callback);

    void showMessageDialog(final String content, final LoginCallback onDismiss);

    void requestSmsVerify(final int type, final String bizId, final String bizExten, String phone,
                          final ResponseCallback<Void> callback);

    /**
     * Together with the pause and resume hooks below, lets the host follow a LiteAccountActivity's
     * lifecycle.
     */
    void onLiteAccountReady(final LiteAccountActivity activity);

    void setPageLoading(boolean loading);

    void showPageDialog(final PUIPageActivity activity, final String msg, final String token);

    void showPageView(final PUIPageActivity activity);

    void requestServerData(final String uri, final String body, final String callbackId,
                           final ResponseCallback<JSONObject> callback);

    void showLiteLoginPage(final LiteAccountActivity activity);

    void hideLiteLoginPage(final LiteAccountActivity activity);

    void showAuthResult(final boolean successful, final String errorCode, final String errorDesc,
                        String msg, AuthResultCallback callback);

    void onLiteAccountPause(final LiteAccountActivity activity);

    void onLiteAccountResume(final LiteAccountActivity activity);
}
