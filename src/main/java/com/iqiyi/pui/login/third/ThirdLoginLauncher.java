/*
 * Starts QQ or Weibo login by storing an AuthResultCallback in ThirdLoginHolder and then opening
 * QQAuthActivity or WbAuthActivity, which read that holder when the SDK answers. The callback
 * passes a verified token and id to the presenter, and passes a failure or cancel to the UI
 * callback, tagged with login type 4 or 2.
 */
package com.iqiyi.pui.login.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iqiyi.passportsdk.thirdparty.ThirdpartyUiCallback;

import org.velreren.android.video.ui.account.dialog.ThirdLoginPresenter;

import java.lang.ref.SoftReference;

public class ThirdLoginLauncher {

    public void loginQq(Context context, ThirdpartyUiCallback callback, ThirdLoginPresenter contextCallBack) {
        // the callers' callbacks are only held softly
        SoftReference<ThirdpartyUiCallback> socialCallbackRef = new SoftReference<>(callback);
        SoftReference<ThirdLoginPresenter> checkBackRef = new SoftReference<>(contextCallBack);

        VerifyCallback verifyCallback = new AuthResultCallback(4, socialCallbackRef, checkBackRef);
        // The holder keeps one listener, so starting a second login replaces the first login's
        // callback before the activity is opened.
        ThirdLoginHolder.getInstance().listener = verifyCallback;
        Intent i = new Intent(context, QQAuthActivity.class);
        // On Android, starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    public void loginWeibo(Context context, ThirdpartyUiCallback callback, ThirdLoginPresenter contextCallBack) {
        // the callers' callbacks are only held softly
        SoftReference<ThirdpartyUiCallback> socialCallbackRef = new SoftReference<>(callback);
        SoftReference<ThirdLoginPresenter> checkBackRef = new SoftReference<>(contextCallBack);

        // Same flow as loginQq, with type 2 and the Weibo activity.
        VerifyCallback verifyCallback = new AuthResultCallback(2, socialCallbackRef, checkBackRef);
        ThirdLoginHolder.getInstance().listener = verifyCallback;
        Intent i = new Intent(context, WbAuthActivity.class);
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    /**
     * Hands the user's id and token of login type 4 (QQ) or 2 (Weibo) to the presenter, which saves
     * them with the passport server; a failure or cancel clears the caller's loading state.
     */
    private static class AuthResultCallback implements VerifyCallback {
        /**
         * Passed unchanged to performThirdLogin and onErrorWithMessage.
         */
        private final int loginType;
        private final SoftReference<ThirdpartyUiCallback> viewRef;
        private final SoftReference<ThirdLoginPresenter> presenterRef;

        AuthResultCallback(int loginType, SoftReference<ThirdpartyUiCallback> viewRef, SoftReference<ThirdLoginPresenter> presenterRef) {
            this.loginType = loginType;
            this.viewRef = viewRef;
            this.presenterRef = presenterRef;
        }

        @Override
        public void onVerified(String accessToken, String openId) {
            // If the soft reference has been cleared, the verified token is dropped without any
            // callback.
            ThirdLoginPresenter presenter = presenterRef.get();
            if (presenter != null) {
                // openId goes second and the token third; the other two arguments are empty
                // strings.
                presenter.performThirdLogin(loginType, openId, "", accessToken, "");
            }
        }

        @Override
        public void onFailed(String code, String message) {
            ThirdpartyUiCallback view = viewRef.get();
            if (view != null) {
                // onCancel runs before onErrorWithMessage, so the error is reported after the
                // cancel handling.
                view.onCancel();
                view.onErrorWithMessage(loginType, code, message);
            }
        }

        @Override
        public void onCancel() {
            ThirdpartyUiCallback view = viewRef.get();
            if (view != null) {
                view.onCancel();
            }
        }
    }
}
