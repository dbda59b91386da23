/*
 * Drives an SMS verification page. The host page passes a numeric code to handleLoginAction or
 * handlePageAction, and the presenter either starts a server request or jumps to another account
 * page. The requests cover SMS login or registration, phone binding and unbinding, phone change,
 * device login, the main-device close and finger login. Request callbacks first check
 * isPageActive, then dismiss loading, and usually post message 2 to the page's CountdownHandler on
 * failure before showErrorDialog or showFailureMessage. Both of those end by refreshing the page.
 * All data (area code, phone, token, action, mode flags) is read on demand from the single
 * VerifyPageHost, which release clears.
 */
package com.iqiyi.pui.verify.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.mobile.AccountController;
import com.iqiyi.passportsdk.mobile.AccountControllerImpl;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.login2.SmsLoginCallback;
import com.iqiyi.passportsdk.login2.AuthResultCallback;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pbui.lite.CountdownHandler;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.crypto.PsdkCrypto;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.inspection.PhoneInspector;
import com.iqiyi.pui.verification.PhoneVerificationHelper;
import com.iqiyi.pui.verification.VerificationCallback;
import com.iqiyi.pui.verify.PhoneUpSmsDirectActivity;
import com.iqiyi.pui.verify.PhoneVerifySmsCodeUI;

import app.account.login.AccountUiProxy;
import app.login.callback.ErrorCodeMapper;
import account.ui.helper.PbUiHelper;
import app.account.host.SecondVerifyHelper;


import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.module.icommunication.Callback;

/**
 * Holds no data of its own beyond the host reference and one shared dismiss listener. Every value
 * a request needs is fetched from the host at the moment it is used, so a request reflects the
 * page's current fields, not the ones present when the presenter was built.
 */
public class VerifyPagePresenter {

    /**
     * Source of all page data and UI operations. It is set in the constructor and nulled by
     * release. Only getPageAction and isPageActive check it for null; every other accessor
     * dereferences it directly.
     */
    private VerifyPageHost page;

    /**
     * Shared by the dismissible error dialogs for codes P00180, P00182 and P00183. Closing such a
     * dialog finishes the activity only when the host is a PhoneUpSmsDirectActivity; on any other
     * host the page stays open.
     */
    private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (getActivity() instanceof PhoneUpSmsDirectActivity) {
                getActivity().finish();
            }
        }
    };

    public VerifyPagePresenter(VerifyPageHost page) {
        this.page = page;
    }

    /**
     * Finishes the host activity. When that host is a PhoneUpSmsDirectActivity and the activity
     * recorded in UserSession is a PBActivity, it finishes that one too, so both screens of the
     * direct-SMS flow close. The later instanceof check still works because finish does not clear
     * the reference returned by the page.
     */
    private void finishActivities() {
        if (getActivity() != null) {
            getActivity().finish();
        }
        if (getActivity() instanceof PhoneUpSmsDirectActivity&&
                UserSession.getInstance().getActivity()instanceof PBActivity){
            ((PBActivity) UserSession.getInstance().getActivity()).finish();
        }
    }

    /**
     * Every UI action below goes through this. It asks the page for getActivity2 on each call
     * instead of caching, so it follows whatever activity the page currently reports.
     */
    private PUIPageActivity getActivity() {
        return page.getActivity2();
    }

    /**
     * These accessors map onto the host's methods exactly as written: area code from getTitleText,
     * user token from getPhone, phone number from getToken, pingback tag from getUrl and hidden
     * phone from getPageTag2. Keep this mapping intact when changing either side, because the
     * requests below pass these values by position.
     */
    private String getAreaCode(){
        return page.getTitleText();
    }
    private String getUserToken(){
        return page.getPhone();
    }
    private AccountBaseUIPage getBaseUIPage(){
        return page.getBasePage();
    }
    private CountdownHandler getHandler(){
        return page.getLiteHelper();
    }
    /**
     * Returns 0 after release, so callers that compare against action codes such as 1, 4, 5 or 7
     * fall to their non-matching branch instead of throwing.
     */
    private int getPageAction(){
        if (page == null) {
            return 0;
        }
        return page.getType();
    }
    private String getPhoneNumber(){
        return page.getToken();
    }
    /**
     * Converts the page action, through ErrorCodeMapper, into the code passed to the SMS login and
     * sendCodeLogin requests.
     */
    private int getPageActionCode(){
        return ErrorCodeMapper.mapErrorCode(getPageAction());
    }
    private String getPingbackTag(){
        return page.getUrl();
    }
    private String getHiddenPhoneNumber(){
        return page.getPageTag2();
    }

    /**
     * Next step after a verification succeeds; verifyPhoneCode calls it with the page action. The
     * keyboard is hidden first. 12 opens change-phone, 2 and 7 go through dispatchInspection, 9
     * runs the code and binding flow, and 6 either starts PhoneInspector or binds. 8 and 11 open
     * the modify-password apply page, and any other code binds the phone through
     * requestPhoneVerify(false).
     */
    public void handlePageAction(int callbackCode) {
        PbUiHelper.hideKeyboard(getActivity());
        switch (callbackCode) {
            case 12:
                hideLoading();
                Bundle chgBundle = new Bundle();
                // The inspect flag is carried to the change-phone page. The device-change flag is
                // fixed to false on this path.
                chgBundle.putBoolean("KEY_INSPECT_FLAG", isInspectMode());
                chgBundle.putBoolean("isMdeviceChangePhone", false);
                chgBundle.putString("psdk_hidden_phoneNum", getHiddenPhoneNumber());
                getActivity().jumpToPage(AccountPageType.CHANGE_PHONE.ordinal(), chgBundle);
                break;
            case 2:
            case 7:
                dispatchInspection();
                break;
            case 9:
                verifyVerificationCode();
                break;
            case 6:
                if (isInspectMode()) {
                    // Inspect mode hands verification to PhoneInspector, with the hidden phone,
                    // page action, phone, area code, the stored user phone from VipInfoUtils and
                    // the pingback tag.
                    PhoneInspector.startPhoneVerify(getActivity(), getHiddenPhoneNumber(), getPageAction(), getPhoneNumber(), getAreaCode(), VipInfoUtils.getUserPhoneNumber(), false, getPingbackTag());
                } else {
                    requestPhoneVerify(false);
                }
                break;
            case 8:
            case 11:
                hideLoading();
                Bundle apply = new Bundle();
                apply.putInt("page_action_vcode", getPageAction());
                apply.putString("phoneNumber", getPhoneNumber());
                apply.putString("areaCode", getAreaCode());
                // In inspect mode the flag travels to the apply page. Otherwise LoginManager's
                // pending state is cleared before leaving.
                if (isInspectMode()) {
                    apply.putBoolean("KEY_INSPECT_FLAG", true);
                } else {
                    LoginManager.getInstance().setPending(false);
                }
                getActivity().jumpToPageWithData(AccountPageType.MODIFY_PWD_APPLY.ordinal(), true, apply);
                break;
            default:
                requestPhoneVerify(false);
                break;
        }
    }

    /**
     * Used for callback codes 2 and 7, but it branches on getPageAction rather than on the code it
     * was reached with. Outside inspect mode it binds the phone directly. In inspect mode with
     * device-change mode it starts PhoneInspector's inspection; otherwise action 7 jumps to
     * change-phone and action 2 to bind-phone. Any other action in that last branch only hides
     * loading.
     */
    private void dispatchInspection() {
        if (isInspectMode()) {
            if (isDeviceChangeMode()) {
                PhoneInspector.startInspection(getActivity(), getHiddenPhoneNumber(), getPhoneNumber(), getAreaCode(), getPageAction(),false, getPingbackTag());
            } else {
                hideLoading();
                if (getPageAction() == 7) {
                    jumpToChangePhone();
                } else if (getPageAction() == 2){
                    jumpToBindPhone();
                }
            }
        } else {
            requestPhoneVerify(false);
        }
    }

    /**
     * Action 23. Sends the token, area code and phone through AccountUiProxy. On success it shows
     * a fixed toast and then the AccountUiProxy page dialog through requestLogout. A String
     * failure payload is shown as a server message; any other payload, including null, is handled
     * as a network failure with the timeout pingback and a retry dialog.
     */
    private void closeMainDevice() {
        AccountUiProxy.getInstance().requestServerData(getUserToken(), getAreaCode(), getPhoneNumber(), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject data) {
                // Results that arrive after release, or while the page is not showing, are dropped
                // here before any UI is touched.
                if (!isPageActive()) {
                    return;
                }

                hideLoading();
                ToastUtils.showToast(PassportFacade.getContext(), "主设备已关闭");
                requestLogout();
            }

            @Override
            public void onFailure(Object data) {
                if (!isPageActive()) {
                    return;
                }

                hideLoading();
                // Posts message 2 to the page's CountdownHandler before the error UI.
                // sendPageMessage skips this when the page has no handler.
                sendPageMessage(2);
                if (data instanceof String) {
                    showFailureMessage((String) data, null);
                } else {
                    Pingback2.sendPassportPingback("psprt_timeout", getPingbackTag());
                    String tips = getActivity().getString(R.string.psdk_tips_network_fail_and_try);
                    showErrorDialog(tips, null);
                }
            }
        });
    }

    /**
     * Reached through handlePageAction code 9. Outside inspect mode it starts phone binding with
     * the user token at once. In inspect mode it first requests a code through
     * PhoneVerificationHelper, and the outcome arrives through either onFailure or onSuccess.
     */
    private void verifyVerificationCode() {
        final PhoneVerificationHelper helper = new PhoneVerificationHelper();
        if (isInspectMode()) {

            helper.sendVerifyCodeAsync(getAreaCode(), getPhoneNumber(), new VerificationCallback() {
                @Override
                public void onFailure(String code, String message) {
                    if (!isPageActive()) {
                        return;
                    }

                    hideLoading();

                    // G00000 arrives through onFailure but leads on to second inspection. It must
                    // be tested before the generic non-empty-code branch, or it would show an
                    // error dialog instead. A non-empty code shows the server message, and
                    // dismissing that dialog closes the activities. An empty code is treated as a
                    // network failure.
                    if ("G00000".equals(code)) {
                        jumpToSecondInspect();
                    } else if (!TextUtils.isEmpty(code)) {
                        DialogHelper.showErrorDialog(getActivity(), message, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finishActivities();
                            }
                        });
                    } else {
                        showToast(R.string.psdk_tips_network_fail_and_try);
                        // After the network toast, only a direct-SMS host activity is closed;
                        // other hosts stay on the page.
                        if(getActivity() instanceof PhoneUpSmsDirectActivity){
                            getActivity().finish();
                        }
                    }
                }

                @Override
                public void onSuccess(String token) {
                    if (!isPageActive()) {
                        return;
                    }

                    // The returned token is not used here; binding continues with the activity,
                    // area code and phone only.
                    helper.startPhoneBindingWithAccount(getActivity(), getAreaCode(), getPhoneNumber());
                }
            });
        } else {
            helper.startPhoneBindingWithPhone(getActivity(), getAreaCode(), getPhoneNumber(), getUserToken());
        }
    }

    /**
     * Guard at the top of every request callback in this class. It returns false once release has
     * cleared the page, or when the page reports it is not showing. Dialog dismiss listeners do
     * not pass through it.
     */
    private boolean isPageActive() {
        if (page == null) {
            return false;
        }
        return page.isShowing();
    }

    /**
     * Mode flags come from the page as follows: inspect mode from isEnabled, device-change mode
     * from isDarkMode and bind-phone mode from isLoginMode.
     */
    private boolean isInspectMode(){
        return page.isEnabled();
    }
    private boolean isDeviceChangeMode(){
        return page.isDarkMode();
    }
    private void releasePage(){
        page.finishPage();
    }
    private boolean isBindPhoneMode() {
        return page.isLoginMode();
    }
    /**
     * Opens bind-phone with action 2 and the inspect flag set, using showPageWithData; the
     * change-phone jump below uses jumpToPage with action 7 instead.
     */
    private void jumpToBindPhone(){
        Bundle verifyData = new Bundle();
        verifyData.putInt("page_action_vcode", 2);
        verifyData.putBoolean("KEY_INSPECT_FLAG", true);
        getActivity().showPageWithData(AccountPageType.BIND_PHONE_NUMBER.ordinal(), verifyData);
    }

    private void jumpToChangePhone() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", 7);
        getActivity().jumpToPage(AccountPageType.CHANGE_PHONE.ordinal(), bundle);
    }

    /**
     * Passes the area code and phone to AccountUiProxy.showPageDialog. Called after the main
     * device is closed and after an unbind succeeds.
     */
    private void requestLogout() {
        AccountUiProxy.getInstance().showPageDialog(getActivity(), getAreaCode(), getPhoneNumber());
    }


    /**
     * Chooses where to go after binding or device login succeeds, checked in this order. Login
     * status 2 shows the personal-info editor, and result code -2 jumps to the under-login page. A
     * PhoneUpSmsDirectActivity host closes itself and the session's PBActivity; any other host
     * simply finishes. The first match wins even when later conditions also hold.
     */
    private void handleLoginSuccess() {

        PUIPageActivity activity = getActivity();
        PbUiHelper.hideKeyboard(activity);
        if (LoginManager.getInstance().getLoginStatus() == 2) {
            activity.showPage(AccountPageType.EDIT_PERSONAL_INFO.ordinal());
        } else if (LoginManager.getInstance().getResultCode() == -2) {
            activity.jumpToPageWithData(AccountPageType.UNDERLOGIN.ordinal(),true,null);
        }
        else if (activity instanceof PhoneUpSmsDirectActivity) {
            finishActivities();
        } else {
            activity.finish();
        }
    }

    /**
     * Actions 1, 4 and 5. Sends the mapped action code, area code, phone, token and SMS code in
     * one login-or-register call. P00180 and P00182 show the dismissible dialog and refresh the
     * page. Codes that SecondVerifyHelper handles refresh the page, and anything else goes to
     * showFailureMessage. Success continues in loginByPhoneSms.
     */
    private void loginWithSmsCode(final String smsCode) {
        // showLoading puts the wait text on the page through page.showToast; hideLoading later
        // calls page.dismissLoading.
        showLoading(R.string.psdk_loading_wait);
        PassportLoginManager.getInstance().smsLoginOrRegister2(getPageActionCode(), getAreaCode(), getPhoneNumber(), getUserToken(), smsCode, new SmsLoginCallback() {
            @Override
            public void onFailure(String code, String message) {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                sendPageMessage(2);
                if ("P00180".equals(code) || "P00182".equals(code)) {
                    DialogHelper.showDismissibleErrorDialog(getActivity(), message, dismissListener);
                    finishCurrentStep();
                } else if (new SecondVerifyHelper(page.getActivity2()).handleCode(code, message)) {
                    finishCurrentStep();
                } else {
                    showFailureMessage(message, code);
                }
            }

            @Override
            public void onSuccess(String phoneNumber, boolean flag) {
                if (!isPageActive()) {
                    return;
                }

                // For action 1, a false flag sends the already-registered pingback. The same flag
                // is passed to loginByPhoneSms as isNewUser.
                if (getPageAction() == 1) {
                    if (!flag) {
                        Pingback2.sendSimplePingback("ar_alreadyreg");
                    }
                }

                // autoSend is true whenever a non-empty SMS code was submitted. It later decides
                // whether the upsms success pingback is sent.
                loginByPhoneSms(phoneNumber, flag, !StringUtils.isEmpty(smsCode));
            }

            @Override
            public void onNetworkError() {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                sendPageMessage(2);
                Pingback2.sendPassportPingback("psprt_timeout", getPingbackTag());
                showFailureMessage(getActivity().getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /**
     * Actions 18 to 21. Shows the default loading, then submits the action with the token, area
     * code and phone.
     */
    private void unbindOrBindPhone(final int action) {
        getActivity().showLoadingDefault("");
        AccountUiProxy.getInstance().requestSmsVerify(action, getUserToken(), getAreaCode(), getPhoneNumber(), new ResponseCallback<Void>() {
            @Override
            public void onSuccess2(Void data) {
                if (!isPageActive()) {
                    return;
                }

                hideLoading();
                // 18 and 19 show the bind-success toast, and 20 and 21 the unbind-success toast.
                // For example, action 20 fails both inequality tests and reaches the unbind
                // branch.
                if (action != 18 && action != 19) {
                    showToast(R.string.psdk_phone_my_account_unbind_success);
                } else {
                    showToast(R.string.psdk_phone_my_account_bind_success);
                }

                // If UserSession holds a registered flag and a callback, the callback is taken,
                // reported as success and the activity finishes. Otherwise result 6007 is
                // dispatched to the activity.
                if (UserSession.getInstance().isRegistered() && UserSession.getInstance().getCallback() != null) {
                    Callback<String> callback = UserSession.getInstance().getCallback();
                    // The session fields are cleared before the callback runs, so a later success
                    // will not call the same callback again.
                    UserSession.getInstance().setRegistered(false);
                    UserSession.getInstance().setCallback(null);
                    if (callback != null) {
                        callback.onSuccess("success");
                    }
                    getActivity().finish();
                } else {
                    getActivity().dispatchResultCode(6007, true, true, null);
                }
            }

            @Override
            public void onFailure(Object data) {
                if (!isPageActive()) {
                    return;
                }

                hideLoading();
                sendPageMessage(2);
                if (data instanceof  String) {
                    showFailureMessage((String) data, null);
                } else {
                    Pingback2.sendPassportPingback("psprt_timeout", getPingbackTag());
                    String tips = getActivity().getString(R.string.psdk_tips_network_fail_and_try);
                    showErrorDialog(tips, null);
                }
            }
        });
    }

    /**
     * Asks the page to refresh. Both showErrorDialog (on its OK button) and showFailureMessage end
     * here, and so do the P00180/P00182 and SecondVerifyHelper branches.
     */
    private void finishCurrentStep(){
        page.refresh();
    }

    /**
     * Action 9 of handleLoginAction. Finger type 4 from LoginRegisterManager selects the
     * account-info check; any other type uses the normal code verification.
     */
    private void chooseLoginMode() {
        int type = LoginRegisterManager.getInstance().getFingerType();
        if (type == 4) {
            loginWithAccountInfo();
        } else {
            verifyPhoneCode();
        }
    }

    /**
     * Dispatches result 6000 with the area code, phone and a from_second_inspect flag to the
     * activity, which decides the next screen.
     */
    private void jumpToSecondInspect() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_second_inspect", true);
        bundle.putString("areaCode", getAreaCode());
        bundle.putString("phoneNumber", getPhoneNumber());
        getActivity().dispatchResultCode(6000, true, true, bundle);
    }

    /**
     * Binds the phone with the area code, phone, token and an empty extra argument; isReset is
     * passed through, and every caller here passes false. P00183 uses the dismissible dialog that
     * can close the direct-SMS activity, and other codes use the one-button error dialog. Success
     * shows the bind toast and continues in handleLoginSuccess.
     */
    private void requestPhoneVerify(boolean isReset) {
        LoginRegisterManager.getInstance().bindPhoneNumber2(isReset, getAreaCode(), getPhoneNumber(), getUserToken(), "", new LoginCallback() {
            @Override
            public void onFailure(String code, String message) {
                if (!isPageActive()) {
                    return;
                }

                hideLoading();
                PassportStatistics.recordError(getPingbackTag(), code);
                PbUiHelper.hideKeyboard(getActivity());
                sendPageMessage(2);
                if ("P00183".equals(code)) {
                    DialogHelper.showDismissibleErrorDialog(getActivity(), message, dismissListener);
                } else {
                    showErrorDialog(message, code);
                }
            }
            @Override
            public void onNetworkError() {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                PbUiHelper.hideKeyboard(getActivity());
                sendPageMessage(2);
                Pingback2.sendPassportPingback("psprt_timeout", getPingbackTag());
                showErrorDialog(getActivity().getString(R.string.psdk_tips_network_fail_and_try), null);
            }
            @Override
            public void onSuccess() {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                PbUiHelper.hideKeyboard(getActivity());
                showToast(R.string.psdk_phone_my_account_bind_success);
                handleLoginSuccess();
            }
        });
    }

    /**
     * Does nothing when the page has no CountdownHandler, so the error handling around it still
     * runs.
     */
    private void sendPageMessage(int what) {
        if (getHandler() != null) {
            getHandler().sendEmptyMessage(what);
        }
    }

    /**
     * Action 6 outside inspect mode. Posts the token, area code and phone through
     * AccountUiProxy.postRequest and shows the AccountUiProxy page dialog on success. Failures
     * follow closeMainDevice: a String payload is a message, and anything else is a network
     * failure.
     */
    private void unbindPhoneNumber() {
        AccountUiProxy.getInstance().postRequest(getUserToken(), getAreaCode(), getPhoneNumber(), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject data) {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                requestLogout();
            }

            @Override
            public void onFailure(Object data) {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                sendPageMessage(2);
                if (data instanceof String) {
                    showFailureMessage((String) data, null);
                } else {
                    Pingback2.sendPassportPingback("psprt_timeout", getPingbackTag());
                    String tips = getActivity().getString(R.string.psdk_tips_network_fail_and_try);
                    showErrorDialog(tips, null);
                }
            }
        });
    }


    /**
     * Returns without showing anything when there is no activity, because the text is read from
     * the activity's resources.
     */
    private void showLoading(int startToast) {
        if (getActivity() == null) {
            return;
        }
        page.showToast(getActivity().getString(startToast));
    }

    /**
     * Second half of SMS login. The first argument is the first value delivered by the SMS login
     * callback, and it is passed with the new-user flag to PassportFacade.requestAction. On
     * success it records the new-user preference and the last login way, then stores the phone and
     * area code under the user's uid when logged in. After that it either handles the action-1
     * registration or shows the login toast and finishes the page.
     */
    private void loginByPhoneSms(final String userToken, final boolean isNewUser, final boolean autoSend) {
        PassportFacade.requestAction(userToken, isNewUser, new LoginCallback() {

            @Override
            public void onFailure(String code, String message) {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                sendPageMessage(2);
                PassportStatistics.recordError(getPingbackTag(), code);
                showErrorDialog(message, code);
            }

            @Override
            public void onNetworkError() {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                sendPageMessage(2);
                Pingback2.sendPassportPingback("psprt_timeout", getPingbackTag());
                showErrorDialog(getActivity().getString(R.string.psdk_tips_network_fail_and_try), null);
            }

            @Override
            public void onSuccess() {
                if (!isPageActive()) {
                    return;
                }
                if (autoSend) {
                    Pingback2.sendSimplePingback("viplgctrl_upsmssuc");
                }
                PassportPrefs.setNewRegUser(isNewUser);
                // Actions 1, 4 and 5 all record LoginBySMSUI as the last login way; only 4 and 5
                // send the mbasmslgnok pingback.
                if (getPageAction() == 4 || getPageAction() == 5) {
                    LoginPrefs.setLastLoginWay("LoginBySMSUI");
                    Pingback2.sendSimplePingback("mbasmslgnok");
                }
                if (getPageAction() == 1) {
                    LoginPrefs.setLastLoginWay("LoginBySMSUI");
                }
                // Checked again after the preference writes and before any UI work.
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                if (PassportFacade.isLoggedIn()) {
                    // copyCurrentUser is reached only after isLoggedIn is true. The phone is
                    // written encrypted with PsdkCrypto into the uid-specific preference file, and
                    // only when isValidPhone accepts it and the uid is non-empty.
                    String uid = PassportFacade.copyCurrentUser().getLoginResponse().getUid();
                    // 本地存储用户的手机号
                    if (NetworkUtils.isValidPhone(getPhoneNumber()) && !StringUtils.isEmpty(uid)) {
                        SpHelper.putStringFrom("SUCCESS_LOGIN_USER_PHONE"
                                , PsdkCrypto.encryptPhone(getPhoneNumber())
                                , PassportPrefs.getSpName(uid));
                    }
                    if (!StringUtils.isEmpty(getAreaCode()) && !StringUtils.isEmpty(uid)) {
                        // 本地存储用户的区域码
                        PassportPrefs.saveSuccessLoginUserArea(uid, getAreaCode());
                    }
                }

                if (!isNewUser) {
                    if (getPageAction() == 1 || getPageAction() == 4) {
                        showToast(R.string.psdk_login_success);
                    }
                }

                // New registrations on action 1 send set_pwd and the registration toast. They then
                // open AccountUiProxy's page view when not in simple mode and that page is
                // visible; otherwise the keyboard is hidden and the activities close. Every other
                // success shows the login toast and finishes the page through releasePage.
                if (getPageAction() == 1 && isNewUser) {
                    Pingback2.sendSimplePingback("set_pwd");
                    showToast(R.string.psdk_phone_my_account_reg_success);

                    if (!EditTextStyler.isSimpleMode() && AccountUiProxy.getInstance().isPageVisible()) {
                        AccountUiProxy.getInstance().showPageView(getActivity());
                    } else {
                        PbUiHelper.hideKeyboard(getActivity());
                        finishActivities();
                    }
                } else {
                    showToast(R.string.psdk_login_success);
                    PbUiHelper.hideKeyboard(getActivity());
                    releasePage();
                }
            }
        });
    }

    /**
     * Falls back to PassportFacade's context when no activity is available, so resource toasts
     * still appear after the activity is gone.
     */
    private void showToast(int msgId) {
        Context context = getActivity();
        if (context == null) {
            context = PassportFacade.getContext();
        }
        ToastUtils.showToast(context, msgId);
    }

    /**
     * Takes message text rather than a resource id and passes the activity directly, with no
     * context fallback.
     */
    private void showToastText(String msgId) {
        ToastUtils.showToast(getActivity(), msgId);
    }

    /**
     * Action 3. Sends the xsb_sryzm pingback, then verifies the device login with the area code,
     * phone and token.
     */
    private void handleLoginByPhone() {
        Pingback2.sendPassportPingback("xsb_sryzm_wcbd", "xsb_sryzm");
        LoginRegisterManager.getInstance().verifyDeviceLogin(getAreaCode(), getPhoneNumber(), getUserToken(), new LoginCallback() {
            @Override
            public void onFailure(String code, String message) {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                sendPageMessage(2);

                PassportStatistics.recordError(getPingbackTag(), code);
                showFailureMessage(message, code);
            }
            @Override
            public void onNetworkError() {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                sendPageMessage(2);

                Pingback2.sendPassportPingback("psprt_timeout", getPingbackTag());
                String tips = getActivity().getString(R.string.psdk_tips_network_fail_and_try);
                showErrorDialog(tips, null);
            }

            @Override
            public void onSuccess() {
                if (!isPageActive()) {
                    return;
                }
                // On success it records LoginByPhoneUI as the last login way, saves VIP state 0
                // and posts message 2 before navigating in handleLoginSuccess; the xsb_dlcg
                // pingback follows.
                LoginPrefs.setLastLoginWay("LoginByPhoneUI");
                VipInfoUtils.saveVipState(0);
                hideLoading();
                sendPageMessage(2);
                handleLoginSuccess();
                Pingback2.sendSimplePingback("xsb_dlcg");
            }
        });
    }


    /**
     * Finger type 4 path. Checks the account using the token from LoginManager's auth state
     * together with the user token, phone and area code.
     */
    private void loginWithAccountInfo(){
        final AccountController requester = new AccountControllerImpl();
        requester.requestCheck(LoginManager.getInstance().getAuthState().token, getUserToken(), getPhoneNumber(), getAreaCode(), new ResponseCallback() {
            @Override
            public void onSuccess2(Object data) {
                if (!isPageActive()) {
                    return;
                }
                // reset account auth type
                LoginRegisterManager.getInstance().setFingerType(0);
                // The check result is cast to String and passed to showTip, whose own callback
                // reports the final outcome. Its network error shows only a toast, without message
                // 2 or a page refresh.
                requester.showTip((String) data, new LoginCallback() {
                    @Override
                    public void onFailure(String code, String message) {
                        if (!isPageActive()) {
                            return;
                        }
                        hideLoading();
                        sendPageMessage(2);
                        showErrorDialog(message, code);
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isPageActive()) {
                            return;
                        }
                        hideLoading();
                        showToast(R.string.psdk_tips_network_fail_and_try);
                    }

                    @Override
                    public void onSuccess() {
                        if (!isPageActive()) {
                            return;
                        }
                        hideLoading();
                        AuthModels.AuthState state = LoginManager.getInstance().getAuthState();
                        // When no auth state exists, the account tip is formatted with an empty
                        // name instead of failing; the activities then close.
                        String tips = String.format(getActivity().getString(R.string.psdk_use_account_login), state != null ? state.name : "");
                        showToastText(tips);
                        finishActivities();
                    }
                });
            }

            @Override
            public void onFailure(Object data) {
                // A non-null payload is cast to String and shown as a message after message 2. A
                // null payload means a network failure and shows only a toast, with no page
                // refresh.
                if (data != null) {
                    if (!isPageActive()) {
                        return;
                    }
                    hideLoading();
                    sendPageMessage(2);
                    showFailureMessage((String) data, null);
                } else {
                    if (!isPageActive()) {
                        return;
                    }
                    hideLoading();
                    showToast(R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Default verification step. Builds one callback shared by two requests, shows the default
     * loading, then sends the request chosen by mode. Failures record the code and show the error
     * dialog; network errors show the retry text through showFailureMessage.
     */
    private void verifyPhoneCode() {
        LoginCallback responseCallback = new LoginCallback() {

            @Override
            public void onFailure(String code, String message) {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                PassportStatistics.recordError(getPingbackTag(), code);
                sendPageMessage(2);
                showErrorDialog(message, code);

            }

            @Override
            public void onNetworkError() {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                Pingback2.sendPassportPingback("psprt_timeout", getPingbackTag());
                sendPageMessage(2);
                showFailureMessage(getActivity().getString(R.string.psdk_tips_network_fail_and_try), null);
            }

            @Override
            public void onSuccess() {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                sendPageMessage(2);
                ToastUtils.showToast(PassportFacade.getContext(), R.string.psdk_phone_my_account_vcode_success);
                // handlePageAction receives the page action itself, so its switch branches on the
                // page's code. For example, page action 12 opens change-phone and 8 opens the
                // modify-password apply page.
                handlePageAction(getPageAction());
            }
        };
        getActivity().showLoadingDefault(null);

        // Inspect mode logs in with the user token alone; otherwise sendCodeLogin gets the area
        // code, token, phone and mapped action code.
        if (isInspectMode()) {
            LoginApi.loginWithAccount(getUserToken(), responseCallback);
        } else {
            LoginRegisterManager.getInstance().sendCodeLogin(getAreaCode(), getUserToken(), getPhoneNumber(), getPageActionCode(), responseCallback);
        }
    }

    /**
     * Action 7 outside inspect mode. Submits bind-phone mode, token, area code and phone to
     * AccountUiProxy.showAuthResult. A cancel is handled as a network failure with the timeout
     * pingback and retry dialog.
     */
    private void changePhoneVerify() {
        AccountUiProxy.getInstance().showAuthResult(isBindPhoneMode(), getUserToken(), getAreaCode(), getPhoneNumber(), new AuthResultCallback() {
            @Override
            public void onFailure(String code, String message) {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                sendPageMessage(2);
                PassportStatistics.recordError(getPingbackTag(), code);
                // P00159 shows a dialog whose dismissal sends its pingback, opens the modify-phone
                // web page and closes the activities. P00183 uses the shared dismissible dialog,
                // and other codes go to showFailureMessage.
                if ("P00159".equals(code)) {
                    DialogHelper.showErrorDialog(
                            getActivity(), message, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Pingback2.sendPassportPingback("psprt_P00159_1/1", getPingbackTag());
                                    PassportHelper.openModifyPhoneWebPage(getActivity());
                                    finishActivities();
                                }
                            });
                } else if ("P00183".equals(code)) {
                    DialogHelper.showDismissibleErrorDialog(getActivity(), message, dismissListener);
                } else {
                    showFailureMessage(message, code);
                }
            }

            @Override
            public void onCaptchaRequired() {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                Pingback2.sendPassportPingback("psprt_P00913", getPingbackTag());
                // Request code 1 matches the check in handleActivityResult, which then continues
                // the change with the captcha token through changePhoneWithToken.
                PbUiHelper.startCaptchaVerify(getActivity(), getBaseUIPage(), 1);
            }

            @Override
            public void onCancel() {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                Pingback2.sendPassportPingback("psprt_timeout", getPingbackTag());
                sendPageMessage(2);
                String errorMsg = getActivity().getString(R.string.psdk_tips_network_fail_and_try);
                showErrorDialog(errorMsg, null);
            }

            @Override
            public void onSuccess() {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                showToast(R.string.psdk_account_changephone_setsuccuss);
                Bundle bundle = new Bundle();
                bundle.putString("areaCode", getAreaCode());
                bundle.putString("phoneNumber", getPhoneNumber());
                // Success jumps to the under-login page with action 1 in bind-phone mode and 2
                // otherwise, along with the area code and phone.
                if (isBindPhoneMode()) {
                    bundle.putInt("page_action_vcode", 1);
                } else {
                    bundle.putInt("page_action_vcode", 2);
                }
                getActivity().jumpToPageWithData(AccountPageType.UNDERLOGIN.ordinal(), true, bundle);
            }
        });
    }

    /**
     * Completes the phone change after the captcha, using the returned token. Every outcome
     * returns to the under-login page, and only the toast differs: the server message, the retry
     * text or the success text. Message 2 is not posted on this path.
     */
    private void changePhoneWithToken(String verificationToken) {
        showLoading(R.string.psdk_loading_wait);
        LoginRegisterManager.getInstance().replacePhoneByCaptcha2(getAreaCode(), getPhoneNumber(), verificationToken, new LoginCallback() {
            @Override
            public void onFailure(String code, String message) {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                PassportStatistics.recordError(getPingbackTag(), code);
                getActivity().showPage(AccountPageType.UNDERLOGIN.ordinal());
                showToastText(message);
            }

            @Override
            public void onNetworkError() {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                Pingback2.sendPassportPingback("psprt_timeout", getPingbackTag());
                getActivity().showPage(AccountPageType.UNDERLOGIN.ordinal());
                showToast(R.string.psdk_tips_network_fail_and_try);
            }

            @Override
            public void onSuccess() {
                if (!isPageActive()) {
                    return;
                }
                hideLoading();
                getActivity().showPage(AccountPageType.UNDERLOGIN.ordinal());
                showToast(R.string.psdk_account_changephone_setsuccuss);
            }
        });
    }

    /**
     * Action 22. The phone argument of handleLoginAction arrives here as the token and is shown,
     * together with the page's error code, in AccountUiProxy's phone dialog.
     */
    private void submitVerifyToken(String token) {
        AccountUiProxy.getInstance().showPhoneDialog(getActivity(), page.getErrorCode(), token, getAreaCode(), getPhoneNumber());
    }


    private void hideLoading() {
        page.dismissLoading();
    }

    /**
     * Entry point for the page's submit action; it dispatches on callbackCode. 18 to 21 bind or
     * unbind, 22 shows the phone dialog, 1, 4 and 5 log in with smsCode, 9 chooses by finger type
     * and 3 verifies device login. 14, 141, 131, 130 and 13 go to FingerLoginHelper with the
     * foreground page, and 23 closes the main device. 7 and 6 verify in inspect mode or change or
     * unbind otherwise, and any other code runs verifyPhoneCode.
     */
    public void handleLoginAction(int callbackCode, String phone, String smsCode) {
        switch (callbackCode) {
            case 18:
            case 19:
            case 20:
            case 21:
                unbindOrBindPhone(callbackCode);
                break;
            case 22:
                submitVerifyToken(phone);
                break;

            case 1:
            case 4:
            case 5:
                loginWithSmsCode(smsCode);
                break;

            case 9:
                chooseLoginMode();
                break;
            case 3:
                handleLoginByPhone();
                break;
            case 141:
                com.iqiyi.pui.login.fingerlogin.FingerLoginHelper.loginByIqiyiFinger(getForegroundPage(), phone, getBaseUIPage(), getHandler());
                break;
            case 14:
                // Case 14 also reads the snatch token from LoginRegisterManager and passes it
                // ahead of phone.
                String snatchToken = LoginRegisterManager.getInstance().getSnatchToken();
                com.iqiyi.pui.login.fingerlogin.FingerLoginHelper.submitFingerLogin(getForegroundPage(), snatchToken, phone, getBaseUIPage(), getHandler());
                break;
            case 131:
                com.iqiyi.pui.login.fingerlogin.FingerLoginHelper.registerFingerWithToken(getForegroundPage(), phone, getBaseUIPage(), getHandler());
                break;
            case 130:
                com.iqiyi.pui.login.fingerlogin.FingerLoginHelper.verifyFingerLoginResult(getForegroundPage(), phone, getBaseUIPage(), getHandler());
                break;
            case 23:
                closeMainDevice();
                break;
            case 13:
                // A guest login sets up finger login; otherwise a finger check is requested.
                if (com.iqiyi.passportsdk.login.LoginManager.getInstance().isGuestLogin()){
                    com.iqiyi.pui.login.fingerlogin.FingerLoginHelper.setupFingerLogin(getForegroundPage(), phone, getBaseUIPage(), getHandler());
                } else {
                    com.iqiyi.pui.login.fingerlogin.FingerLoginHelper.requestFingerCheck(getForegroundPage(), phone, getBaseUIPage(), getHandler());
                }
                break;
            case 7:
                if (isInspectMode()) {
                    verifyPhoneCode();
                } else {
                    changePhoneVerify();
                }
                break;

            case 6:
                if (isInspectMode()) {
                    verifyPhoneCode();
                } else {
                    unbindPhoneNumber();
                }
                break;
            default:
                verifyPhoneCode();
                break;
        }
    }


    /**
     * With a PhoneUpSmsDirectActivity host whose session activity is a PUIPageActivity, this
     * finishes the host and returns the session activity, so finger login runs on the screen
     * underneath. Calling it therefore closes the direct-SMS activity as a side effect. In every
     * other case it returns the host activity unchanged.
     */
    private PUIPageActivity getForegroundPage() {
        PUIPageActivity activity = getActivity();
        if (activity instanceof PhoneUpSmsDirectActivity) {
            Activity foreground = UserSession.getInstance().getActivity();
            if (foreground instanceof PUIPageActivity) {
                activity.finish();
                return (PUIPageActivity) foreground;
            }
        }
        return activity;
    }

    /**
     * Handles only request code 1, the captcha started by changePhoneVerify. RESULT_OK reads the
     * token extra, which is null when data is missing, and continues the change. Any other result
     * returns to under-login with the failure toast, and other request codes are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String token = data != null ? data.getStringExtra("token") : null;
            changePhoneWithToken(token);
        } else if (requestCode == 1) {
            getActivity().showPage(AccountPageType.UNDERLOGIN.ordinal());
            showToast(R.string.psdk_account_changephone_setfail);
        }
    }


    /**
     * One-button dialog. Pressing OK records a non-null code with the 1/1 suffix and then
     * refreshes the page, so the refresh waits for the button rather than happening when the
     * dialog opens.
     */
    public void showErrorDialog(String message, final String code) {
        ConfirmDialog.createOneButtonDialog(getActivity(), message, getActivity().getString(R.string.psdk_btn_OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (code != null) {
                    PassportStatistics.recordError(getPingbackTag(), code, "1/1");
                }
                finishCurrentStep();
            }
        });
    }


    /**
     * Records a non-empty code with 1/1 at once. In simple mode, when the page is a
     * PhoneVerifySmsCodeUI and a code exists, the page is refreshed and then handles the code
     * itself. Otherwise a non-empty message is toasted with PassportFacade's context and the page
     * is refreshed. Network paths pass a null code, so they always take the toast branch.
     */
    public void showFailureMessage(String message, String code) {
        if (!StringUtils.isEmpty(code)) {
            PassportStatistics.recordError(getPingbackTag(), code, "1/1");
        }
        if (EditTextStyler.isSimpleMode() && page instanceof PhoneVerifySmsCodeUI && !StringUtils.isEmpty(code)) {
            finishCurrentStep();
            ((PhoneVerifySmsCodeUI)page).handleVerifyError(code);
        } else  {
            if (!StringUtils.isEmpty(message)) {
                ToastUtils.showToast(PassportFacade.getContext(), message);
            }
            finishCurrentStep();
        }
    }

    /**
     * Drops the page, so isPageActive returns false and getPageAction returns 0. Request callbacks
     * then stop at their isPageActive check; the dismiss listeners do not pass through that check.
     */
    public void release(){
        if (page != null) {
            page = null;
        }
    }
}
