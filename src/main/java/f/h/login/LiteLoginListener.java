/*
 * Hooks the lite login screens call for SMS requests and checks, page lifecycle, third-party
 * login, agreement checks and layout choice. LiteLoginDelegate implements it by forwarding to a
 * host-set listener, so a host class implementing this interface receives each call. Boolean
 * methods answer yes or no for the screen, and factory methods return objects that the delegate
 * replaces with null when no listener is set.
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

import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import psdk.view.PCheckBox;

public interface LiteLoginListener {
    /**
     * LiteLoginDelegate returns true only when a listener is set and it returns true here.
     */
    boolean isEnabled();

    void onSmsRequest(String smsCode, LoginCallback loginCallback);

    void onSmsVerify(LiteAccountActivity activity, int callSource, LiteSmsVerifyUI ui);

    void openSmsLogin(LiteAccountActivity activity);

    void onActivityResume(LiteAccountActivity activity);

    void onActivityDestroy(Activity activity);

    /**
     * Returning true marks the context menu item as handled; the delegate returns false with no
     * listener.
     */
    boolean onTextContextMenuItem(int id, Context context);

    void onThirdPartyLogin(LiteAccountActivity activity, View view, ThirdpartyContextCallback contextCallback, LiteSmsLoginUI ui);

    void onLoginError(LiteAccountActivity activity, int pageAction, String areaCode, String phoneNumber);

    /**
     * Receives the verification outcome; the delegate returns false when no listener is set.
     */
    boolean onSmsVerifyCheck(boolean isSuccess, LiteAccountActivity activity, LiteSmsVerifyUI ui);

    void onRestoreState(LiteAccountActivity activity, Bundle savedInstanceState);

    void onEnter(LiteAccountActivity activity);

    void onExit(LiteAccountActivity activity);

    View findOtherWayView(View parent);

    void onActivityResult(PBActivity activity, int requestCode, int resultCode, Intent data);

    PhoneQueryCallback getMultiAccountPresenter(PBActivity activity);

    void onSmsPageChange(LiteAccountActivity activity, View view, int callSource);

    void onPageReady(LiteAccountActivity activity);

    /**
     * Returns a layout resource id; the delegate falls back to the SDK's SMS login layouts,
     * choosing by orientation.
     */
    int getLayoutId(LiteAccountActivity activity);

    ThirdpartyUiCallback createUiCallback(LiteAccountActivity activity);

    TaskHost createVerifyPresenter(LiteAccountActivity activity, LiteVerifyPhoneUI ui);

    /**
     * A null return means no agreement checkbox was found; the delegate returns null with no
     * listener set.
     */
    PCheckBox getAgreementCheckBox(View view);

    ThirdpartyContextCallback createContextCallback(ThirdpartyUiCallback callback);

    boolean isAgreementChecked(LiteAccountActivity activity);

    AccountController getAccountController(PhoneQueryCallback callback);
}
