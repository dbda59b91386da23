/*
 * Forwards every LiteLoginListener call to the static callback field, so host code changes the
 * lite login screens by assigning LiteLoginDelegate.callback and reaches the forwarder through
 * getInstance. Each method reads callback when it is called, so a new assignment takes effect on
 * the next call. With callback null, boolean methods return false, object factories return null
 * and void events are dropped. openSmsLogin, onSmsPageChange and getLayoutId are the exceptions:
 * the first two start LiteSmsLoginUI, and getLayoutId picks a built-in SMS login layout by
 * orientation.
 */
package f.h.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.account.host.TaskHost;

import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.mobile.AccountController;
import com.iqiyi.passportsdk.mobile.PhoneQueryCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyContextCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUiCallback;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.pbui.lite.LiteSmsVerifyUI;
import com.iqiyi.pbui.lite.LiteVerifyPhoneUI;
import com.iqiyi.psdk.baseui.R;

import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import psdk.view.PCheckBox;

public class LiteLoginDelegate implements LiteLoginListener {
    /**
     * Public and mutable; null is allowed and selects the fallback behavior in each method below.
     */
    public static LiteLoginListener callback;

    private LiteLoginDelegate() {
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialization makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        private static LiteLoginListener instance = new LiteLoginDelegate();
    }

    public static LiteLoginListener getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public boolean isEnabled() {
        // False both when no callback is set and when the callback itself reports disabled.
        return callback != null && callback.isEnabled();
    }

    @Override
    public void onSmsRequest(String smsCode, LoginCallback loginCallback) {
        if (callback != null) {
            callback.onSmsRequest(smsCode, loginCallback);
        }
    }

    @Override
    public void onSmsVerify(LiteAccountActivity activity, int callSource, LiteSmsVerifyUI ui) {
        if (callback != null) {
            callback.onSmsVerify(activity, callSource, ui);
        }
    }

    @Override
    public void openSmsLogin(LiteAccountActivity activity) {
        if (callback != null) {
            callback.openSmsLogin(activity);
        } else {
            // Fallback start of the built-in SMS login screen when no host callback is installed.
            LiteSmsLoginUI.start(activity);
        }
    }

    @Override
    public void onActivityResume(LiteAccountActivity activity) {
        if (callback != null) {
            callback.onActivityResume(activity);
        }
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        if (callback != null) {
            callback.onActivityDestroy(activity);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id, Context context) {
        // Without a callback, the menu item is reported as not handled.
        return callback != null && callback.onTextContextMenuItem(id, context);
    }

    @Override
    public void onThirdPartyLogin(LiteAccountActivity activity, View view, ThirdpartyContextCallback contextCallback, LiteSmsLoginUI ui) {
        if (callback != null) {
            callback.onThirdPartyLogin(activity, view, contextCallback, ui);
        }
    }

    @Override
    public void onLoginError(LiteAccountActivity activity, int pageAction, String areaCode, String phoneNumber) {
        if (callback != null) {
            callback.onLoginError(activity, pageAction, areaCode, phoneNumber);
        }
    }

    @Override
    public boolean onSmsVerifyCheck(boolean isSuccess, LiteAccountActivity activity, LiteSmsVerifyUI ui) {
        // Without a callback this returns false whatever isSuccess says.
        return callback != null && callback.onSmsVerifyCheck(isSuccess, activity, ui);
    }

    @Override
    public void onRestoreState(LiteAccountActivity activity, Bundle savedInstanceState) {
        if (callback != null) {
            callback.onRestoreState(activity, savedInstanceState);
        }
    }

    @Override
    public void onEnter(LiteAccountActivity activity) {
        if (callback != null) {
            callback.onEnter(activity);
        }
    }

    @Override
    public void onExit(LiteAccountActivity activity) {
        if (callback != null) {
            callback.onExit(activity);
        }
    }

    @Override
    public View findOtherWayView(View parent) {
        return callback != null ? callback.findOtherWayView(parent) : null;
    }

    @Override
    public void onActivityResult(PBActivity activity, int requestCode, int resultCode, Intent data) {
        if (callback != null) {
            callback.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public PhoneQueryCallback getMultiAccountPresenter(PBActivity activity) {
        return callback != null ? callback.getMultiAccountPresenter(activity) : null;
    }

    @Override
    public void onSmsPageChange(LiteAccountActivity activity, View view, int callSource) {
        if (callback != null) {
            callback.onSmsPageChange(activity, view, callSource);
        } else {
            // With no callback, the first page is the built-in SMS login UI, as in openSmsLogin.
            LiteSmsLoginUI.start(activity);
        }
    }

    @Override
    public void onPageReady(LiteAccountActivity activity) {
        if (callback != null) {
            callback.onPageReady(activity);
        }
    }

    /**
     * The callback's layout takes over completely, orientation included.
     */
    @Override
    public int getLayoutId(LiteAccountActivity activity) {
        if (callback != null) {
            return callback.getLayoutId(activity);
        }

        // Example: a landscape activity with no callback gets psdk_lite_login_sms_land; any other
        // activity gets psdk_lite_login_sms.
        if (activity.isLandscape()) {
            return R.layout.psdk_lite_login_sms_land;
        }

        return R.layout.psdk_lite_login_sms;
    }

    @Override
    public ThirdpartyUiCallback createUiCallback(LiteAccountActivity activity) {
        return callback != null ? callback.createUiCallback(activity) : null;
    }

    @Override
    public TaskHost createVerifyPresenter(LiteAccountActivity activity, LiteVerifyPhoneUI ui) {
        return callback != null ? callback.createVerifyPresenter(activity, ui) : null;
    }

    @Override
    public PCheckBox getAgreementCheckBox(View parent) {
        return callback != null ? callback.getAgreementCheckBox(parent) : null;
    }

    @Override
    public ThirdpartyContextCallback createContextCallback(ThirdpartyUiCallback callback) {
        // The parameter named callback hides the static field, so the field is class-qualified to
        // reach the host listener and not the argument.
        return LiteLoginDelegate.callback != null ? LiteLoginDelegate.callback.createContextCallback(callback) : null;
    }

    @Override
    public boolean isAgreementChecked(LiteAccountActivity activity) {
        return callback != null && callback.isAgreementChecked(activity);
    }

    @Override
    public AccountController getAccountController(PhoneQueryCallback callback) {
        // Same shadowing as createContextCallback, so the static field is class-qualified.
        return LiteLoginDelegate.callback != null ? LiteLoginDelegate.callback.getAccountController(callback) : null;
    }
}
