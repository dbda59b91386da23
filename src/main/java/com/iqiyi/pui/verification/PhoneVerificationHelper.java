/*
 * Runs the phone verification and binding steps of the passport UI on top of the
 * LoginRegisterManager and LoginManager singletons, which hold the shared refresh token and login
 * info. Callers first get a carrier phone number or token, or send a verification code, and then
 * start binding. Binding picks one of four server calls from the accountMode and loginMode pair in
 * the current login info. Each reply handler checks isActivityAlive before it touches the UI, and
 * then either closes the screen or hands it to finishAfterBind. Several reply handlers live in
 * separate package classes that call back into this helper.
 */
package com.iqiyi.pui.verification;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.bean.LoginInfo2;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.protect.thread.PassportExecutor;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.iqiyi.pui.verify.PhoneUpSmsDirectActivity;

import account.ui.helper.PbUiHelper;
import app.login.callback.ErrorCodeMapper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.video.module.icommunication.Callback;

/**
 * Business logic for phone verification / binding flows.
 */
public class PhoneVerificationHelper {

    /**
     * Set operator protocol links on a TextView based on current carrier.
     */
    public void setOperatorProtocol(PBActivity activity, TextView agreementClause) {
        // The login type selects the carrier protocol string: 1, 2 or 3. Any other type leaves the
        // value null, and the TextView is then left unchanged.
        String allProtocolWitiCmcc = null;
        switch (LoginManager.getInstance().getLoginType()) {
            case 1:
                allProtocolWitiCmcc = activity.getString(R.string.psdk_protocol_witi_cmcc);
                break;
            case 2:
                allProtocolWitiCmcc = activity.getString(R.string.psdk_protocol_witi_cucc);
                break;
            case 3:
                allProtocolWitiCmcc = activity.getString(R.string.psdk_protocol_witi_ctcc);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(allProtocolWitiCmcc)) {
            setTextWithLinkColor(agreementClause, allProtocolWitiCmcc);
        }
    }

    /**
     * Check if carrier SDK login is available and enabled for the current carrier,
     * then fetch the phone number.
     */
    public void checkCarrierAvailability(PBActivity activity, VerificationCallback callback) {
        // Each early exit reports a failure with an empty code and an empty message, so callers
        // cannot tell which check failed.
        if (!MobileLoginHelper.isMobileSdkEnable(activity)) {
            notifyFailure("", "", callback);
            return;
        }
        // Each carrier type has its own pref gate. For example, login type 2 with the CUCC pref
        // off fails here. A login type other than 1, 2 or 3 passes every gate and goes on to fetch
        // the number.
        int loginType = LoginManager.getInstance().getLoginType();
        if (loginType == 1
                && !PassportPrefs.isPassportOpenCmccMobileVerify()) {
            notifyFailure("", "", callback);
            return;
        }
        if (loginType == 2
                && !PassportPrefs.isPassportOpenCuccMobileVerify()) {
            notifyFailure("", "", callback);
            return;
        }
        if (loginType == 3
                && !PassportPrefs.isPassportOpenCtccMobileVerify()) {
            notifyFailure("", "", callback);
            return;
        }
        MobileLoginHelper.quickGetPhoneDefault(activity, new Callback<String>() {
            @Override
            public void onSuccess(String phone) {
                // An empty number from the carrier SDK counts as a failure, so onSuccess is only
                // reached with a non-empty phone.
                if (!StringUtils.isEmpty(phone)) {
                    notifySuccess(phone, callback);
                } else {
                    notifyFailure("", "", callback);
                }
            }

            @Override
            public void onFail(Object e) {
                notifyFailure("", "", callback);
            }
        });
    }

    /**
     * Prefetch a carrier token and pass it on to requestSmsCode.
     */
    public void fetchProtocolInfo(PBActivity activity, int accountType, VerificationCallback callback) {
        // ProtocolCallback receives the prefetched token. If the token is non-empty,
        // ProtocolRunnable runs requestSmsCode on PassportExecutor, and the reply reaches the
        // callback through notifySuccess or notifyFailure.
        MobileLoginHelper.requestPrefetchPhone(activity, new ProtocolCallback(this, callback, accountType));
    }

    /**
     * Verify the given phone number on a background thread.
     */
    public void sendPhoneCodeAsync(final String phoneNumber, final VerificationCallback callback) {
        // The verify call runs as a PassportExecutor task, so this method returns before the
        // callback fires.
        PassportExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                // The phone number fills the accountNumber slot, and the SMS code and auth code
                // are sent as empty strings.
                sendVerifyCodeForAccount(phoneNumber, "", "", callback);
            }
        });
    }

    /**
     * Run sendVerifyCodeForAccount without an account number on a background thread.
     */
    public void sendVerifyCodeAsync(final String authCode, final String type, final VerificationCallback callback) {
        PassportExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                // The type argument fills the slot named userInputSmsCode, and the account number
                // is empty.
                sendVerifyCodeForAccount("", type, authCode, callback);
            }
        });
    }


    /**
     * Show loading and call LoginApi.login with the mapped account type.
     */
    public void requestAuthCode(AccountBaseActivity activity, String phoneNumber, int accountType,
                                final ResponseCallback<LoginInfo> callback) {
        // Nothing in this method dismisses the loading indicator. accountType goes through
        // ErrorCodeMapper.mapErrorCode before LoginApi.login.
        activity.showLoadingDefault(null);
        LoginApi.login(phoneNumber, ErrorCodeMapper.mapErrorCode(accountType), callback);
    }

    /**
     * Forward a success result to the callback, if any.
     */
    private void notifySuccess(String phoneNumber, VerificationCallback callback) {
        // A null callback is allowed; the result is then dropped without notice.
        if (callback != null) {
            callback.onSuccess(phoneNumber);
        }
    }

    /**
     * Forward a failure to the callback, if any.
     */
    final void notifyFailure(String code, String message, VerificationCallback callback) {
        // Package-visible because ProtocolCallback also reports empty tokens through it.
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    /**
     * Clear internal session state.
     */
    public void clearCallbacks() {
        // Clears the session values in both managers. After this, dispatchBindFlow without a
        // verify code reads the cleared refresh token, and sendVerifyCodeForAccount sends an empty
        // string in its place.
        LoginRegisterManager.getInstance().setRefreshToken(null);
        LoginRegisterManager.getInstance().setFingerKey(null);
        LoginRegisterManager.getInstance().saveUserData(null);
        LoginRegisterManager.getInstance().setSessionId(null);
        LoginManager.getInstance().setUserInfo(null);
    }

    /**
     * Start phone binding using carrier token only.
     */
    public void startPhoneBinding(PBActivity activity, String token) {
        // Each of the three public entry points fills the unused slots with empty strings before
        // calling the one dispatcher.
        dispatchBindFlow(activity, "", "", token, "");
    }

    /**
     * Start phone binding using account number and auth code.
     */
    public void startPhoneBindingWithAccount(PBActivity activity, String userInputSmsCode, String accountNumber) {
        dispatchBindFlow(activity, userInputSmsCode, accountNumber, "", "");
    }

    /**
     * Start phone binding using phone number and auth code.
     */
    public void startPhoneBindingWithPhone(PBActivity activity, String userInputSmsCode, String accountNumber, String verifyCode) {
        dispatchBindFlow(activity, userInputSmsCode, accountNumber, "", verifyCode);
    }

    /**
     * Core dispatcher – chooses the correct bind flow based on account / login mode.
     */
    private void dispatchBindFlow(PBActivity activity, String userInputSmsCode, String accountNumber,
                                  String token, String verifyCode) {
        // getLoginInfo is read without a null check, so the dispatcher needs login info to be set
        // before it is called.
        LoginInfo2 loginInfo = LoginManager.getInstance().getLoginInfo();
        String localToken = "";
        boolean viaPhone = false;

        // With no verifyCode, the stored refresh token is used and viaPhone stays false. A
        // non-empty verifyCode replaces the token and sets viaPhone to true. For example,
        // verifyCode "" together with a stored token "t" sends "t" with fromPhone false.
        if (StringUtils.isEmpty(verifyCode)) {
            localToken = LoginRegisterManager.getInstance().getRefreshToken();
        } else {
            viaPhone = true;
            localToken = verifyCode;
        }

        // The modes choose the flow. (0,1) binds directly, (0,0) verifies, (1,0) opens the choice
        // dialog, and (1,1) binds a new phone. Any other pair does nothing: no loading is shown
        // and no callback runs. Arguments go through by position, so each callee's parameter names
        // do not match the names used here.
        if (loginInfo.accountMode == 0 && loginInfo.loginMode == 1) {
            bindPhoneNumber(activity, true, userInputSmsCode, accountNumber, token, localToken, viaPhone);
        } else if (loginInfo.accountMode == 0 && loginInfo.loginMode == 0) {
            verifyPhoneNumber(activity, userInputSmsCode, accountNumber, token, localToken, viaPhone);
        } else if (loginInfo.accountMode == 1 && loginInfo.loginMode == 0) {
            showPhoneChoiceDialog(activity, userInputSmsCode, accountNumber, token, localToken, viaPhone);
        } else if (loginInfo.accountMode == 1 && loginInfo.loginMode == 1) {
            bindNewPhone(activity, userInputSmsCode, accountNumber, token, localToken, viaPhone);
        }
    }

    /**
     * Check if current account type is a special business type.
     */
    private boolean isSpecialAccountType() {
        // The constant is the receiver of equals, so a null loginFrom gives false and does not
        // throw.
        String loginFrom = LoginManager.getInstance().getLoginFrom();
        return ACCOUNT_TYPE_SRVICE_PROGRAM_LOGIN.equals(loginFrom)
                || ACCOUNT_TYPE_SRVICE_PROGRAM_REGISTER.equals(loginFrom);
    }

    /**
     * Clean up and finish activity after binding.
     */
    final void finishAfterBind(PBActivity activity) {
        PbUiHelper.hideKeyboard(activity);
        // The order of checks matters. A login status of 2 wins over a result code of -2, and the
        // plain finish runs only when neither holds.
        if (LoginManager.getInstance().getLoginStatus() == 2) {
            activity.dispatchResultCode(6006, false, false, null);
        } else if (LoginManager.getInstance().getResultCode() == -2) {
            activity.dispatchResultCode(6007, true, true, null);
        } else {
            // A PhoneUpSmsDirectActivity also closes the PBActivity stored in UserSession, so both
            // screens close together.
            if (activity instanceof PhoneUpSmsDirectActivity
                    && UserSession.getInstance().getActivity() instanceof PBActivity) {
                ((PBActivity) UserSession.getInstance().getActivity()).finish();
            }
            activity.finish();
        }
    }

    final void requestSmsCode(String token, int accountType, VerificationCallback callback) {
        // On success the callback gets an empty phone string, because checkEnvRefresh returns no
        // number.
        LoginRegisterManager.getInstance().checkEnvRefresh(token,
                accountType, new com.iqiyi.passportsdk.login2.LoginCallback() {
                    @Override
                    public void onFailure(String code, String message) {
                        notifyFailure(code, message, callback);
                    }

                    @Override
                    public void onSuccess() {
                        notifySuccess("", callback);
                    }

                    @Override
                    public void onNetworkError() {
                        notifyFailure("", "", callback);
                    }
                });
    }

    // ==================== Private business methods ====================

    private static final String ACCOUNT_TYPE_SRVICE_PROGRAM_LOGIN = "208";
    private static final String ACCOUNT_TYPE_SRVICE_PROGRAM_REGISTER = "218";

    final boolean isActivityAlive(Activity activity) {
        // Every UI reply handler checks this first, so a reply that arrives after the user has
        // left does not show a dialog or a toast.
        return activity != null && !activity.isFinishing();
    }

    /**
     * Calls verifyUserPhone2 with the stored token and forwards the result to the callback.
     */
    private void sendVerifyCodeForAccount(final String accountNumber, final String userInputSmsCode,
                                          final String authCode, final VerificationCallback callback) {
        // An empty refresh token, as judged by StringUtils.isEmpty, is replaced with the empty
        // string before the call.
        String refreshToken = LoginRegisterManager.getInstance().getRefreshToken();
        if (StringUtils.isEmpty(refreshToken)) {
            refreshToken = "";
        }

        // The call order differs from this method's parameters: refresh token, account number,
        // auth code, then SMS code.
        LoginRegisterManager.getInstance().verifyUserPhone2(refreshToken, accountNumber, authCode, userInputSmsCode,
                new com.iqiyi.passportsdk.login2.LoginCallback() {
                    @Override
                    public void onFailure(String code, String message) {
                        notifyFailure(code, message, callback);
                    }

                    @Override
                    public void onSuccess() {
                        notifySuccess("", callback);
                    }

                    @Override
                    public void onNetworkError() {
                        notifyFailure("", "", callback);
                    }
                });
    }

    /**
     * Bind a phone number directly.
     */
    private void bindPhoneNumber(final PBActivity activity, boolean ignoreFlag, String verifyCode,
                                 String token, String userInputSmsCode, String authCode, boolean fromPhone) {
        // Each handler below dismisses this loading indicator, unless the activity is already dead
        // and the handler returns early.
        activity.showLoadingDefault(null);
        LoginRegisterManager.getInstance().bindPhoneNumberDirect(ignoreFlag, verifyCode, token, userInputSmsCode,
                authCode, "", fromPhone, new com.iqiyi.passportsdk.login2.LoginCallback() {

                    @Override
                    public void onFailure(String code, String message) {
                        if (!isActivityAlive(activity)) return;
                        activity.dismissLoading();
                        // Errors are recorded under the empty key from getEmptyToken, together
                        // with the server code.
                        PassportStatistics.recordError(getEmptyToken(), code);
                        PbUiHelper.hideKeyboard(activity);
                        activity.refreshFragment();
                        // Code P00183 gets a dismissible dialog that always closes the activity.
                        // For any other code, the dialog closes only a PhoneUpSmsDirectActivity.
                        if ("P00183".equals(code)) {
                            DialogHelper.showDismissibleErrorDialog(activity, message, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    activity.finish();
                                }
                            });
                        } else {
                            DialogHelper.showErrorDialog(activity, message, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (activity instanceof PhoneUpSmsDirectActivity) {
                                        activity.finish();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isActivityAlive(activity)) return;
                        activity.dismissLoading();
                        PbUiHelper.hideKeyboard(activity);
                        // A timeout pingback is sent before the toast, also under the empty key.
                        Pingback2.sendPassportPingback("psprt_timeout", getEmptyToken());
                        ToastUtils.showToast(activity, R.string.psdk_net_err);
                        if (activity instanceof PhoneUpSmsDirectActivity) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (!isActivityAlive(activity)) return;
                        activity.dismissLoading();
                        activity.refreshFragment();
                        PbUiHelper.hideKeyboard(activity);
                        ToastUtils.showToast(activity, R.string.psdk_phone_my_account_bind_success);
                        // On success the result is passed through finishAfterBind, unlike
                        // bindNewPhone and submitVerifyCode, which finish the screen directly.
                        finishAfterBind(activity);
                    }
                });
    }

    /**
     * Supplies the empty key used for statistics and pingbacks in this class.
     */
    private String getEmptyToken() {
        return "";
    }

    /**
     * Verify a phone number for an existing account.
     */
    private void verifyPhoneNumber(final PBActivity activity, String verifyCode, String token,
                                   String userInputSmsCode, String authCode, boolean fromPhone) {
        // VerifyResultCallback handles the reply and may later run finishAfterBind through
        // NextStepDismissListener.
        activity.showLoadingDefault(null);
        LoginRegisterManager.getInstance().verifyAccount2(verifyCode, token, userInputSmsCode, authCode, fromPhone,
                new VerifyResultCallback(this, activity));
    }

    /**
     * Confirm binding with the current logged-in session.
     */
    private void confirmPhoneBinding(final PBActivity activity, String verifyCode, String token,
                                     String userInputSmsCode, String authCode, boolean fromPhone) {
        activity.showLoadingDefault(null);
        // The logged-in phone number is captured now and shown later in the confirm text of
        // BindConfirmCallback.
        String loginMobile = LoginManager.getInstance().getLoginInfo().phoneNumber;
        LoginRegisterManager.getInstance().thirdpartyRegister(verifyCode, token, userInputSmsCode, authCode, fromPhone,
                new BindConfirmCallback(this, activity, loginMobile));
    }

    /**
     * Bind a new phone number.
     */
    private void bindNewPhone(final PBActivity activity, String verifyCode, String token,
                              String userInputSmsCode, String authCode, boolean fromPhone) {
        activity.showLoadingDefault(null);
        // The literal true is passed to bindLogin's fifth parameter. This path is reached from
        // dispatchBindFlow for modes (1,1) and from the choice dialog.
        LoginRegisterManager.getInstance().bindLogin(verifyCode, token, userInputSmsCode, authCode, true, fromPhone,
                new com.iqiyi.passportsdk.login2.LoginCallback() {

                    @Override
                    public void onFailure(String code, String message) {
                        if (!isActivityAlive(activity)) return;
                        PbUiHelper.hideKeyboard(activity);
                        activity.dismissLoading();
                        activity.refreshFragment();
                        // Any failure code closes the activity once its dialog is dismissed.
                        DialogHelper.showErrorDialog(activity, message, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                activity.finish();
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        if (!isActivityAlive(activity)) return;
                        PbUiHelper.hideKeyboard(activity);
                        activity.dismissLoading();
                        activity.refreshFragment();
                        ToastUtils.showToast(activity, R.string.psdk_phone_my_account_bind_success);
                        // Success closes this screen, and for a PhoneUpSmsDirectActivity it also
                        // closes the session's PBActivity, without going through finishAfterBind.
                        if (activity instanceof PhoneUpSmsDirectActivity
                                && UserSession.getInstance().getActivity() instanceof PBActivity) {
                            ((PBActivity) UserSession.getInstance().getActivity()).finish();
                        }
                        activity.finish();
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isActivityAlive(activity)) return;
                        PbUiHelper.hideKeyboard(activity);
                        activity.dismissLoading();
                        ToastUtils.showToast(activity, R.string.psdk_net_err);
                        if (activity instanceof PhoneUpSmsDirectActivity) {
                            activity.finish();
                        }
                    }
                });
    }

    /**
     * Show a dialog letting the user choose between changing phone or confirming current number.
     */
    private void showPhoneChoiceDialog(final PBActivity activity, final String verifyCode, final String token,
                                       final String userInputSmsCode, final String authCode, final boolean fromPhone) {
        // Any earlier loading indicator is cleared, because this flow waits for a button instead
        // of a server reply.
        activity.dismissLoading();
        activity.refreshFragment();

        LoginInfo2 info = LoginManager.getInstance().getLoginInfo();
        final String loginPhone = info.phoneNumber;
        // Only a phoneVerified value of exactly 1 counts as verified.
        final boolean isVerified = (info.phoneVerified == 1);
        // The name field of the login info is the value inserted as maskedPhone in the message and
        // button texts.
        final String maskedPhone = LoginManager.getInstance().getLoginInfo().name;

        // btn1Text inserts both the login phone and maskedPhone, in that order. The other
        // formatted texts insert only maskedPhone.
        String message = String.format(activity.getString(R.string.psdk_verification_phone_choice_text), maskedPhone);
        String btn2Text = String.format(activity.getString(R.string.psdk_verification_phone_choice_btn2), maskedPhone);
        String btn1Text = String.format(activity.getString(R.string.psdk_verification_phone_choice_btn1), loginPhone, maskedPhone);
        String btn3Text = activity.getString(R.string.psdk_verification_phone_choice_btn3);
        String cancelText = activity.getString(R.string.psdk_btn_cancel);

        // btn2 submits the codes, btn1 binds a new phone, btn3 confirms the current binding, and
        // cancel closes the screen. isVerified and isSpecialAccountType() are passed next to btn1
        // and btn3.
        ConfirmDialog.showVerificationDialog(activity, message,
                btn2Text,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitVerifyCode(activity, verifyCode, token, userInputSmsCode, authCode, fromPhone);
                    }
                },
                btn1Text,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindNewPhone(activity, verifyCode, token, userInputSmsCode, authCode, fromPhone);
                    }
                },
                isVerified,
                btn3Text,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // confirmPhoneBinding calls showLoadingDefault again, with no text, right
                        // after this one.
                        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
                        confirmPhoneBinding(activity, verifyCode, token, userInputSmsCode, authCode, fromPhone);
                    }
                },
                isSpecialAccountType(),
                cancelText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel is logged under the empty key before the activity closes.
                        LoginStatistics.onLoginCancel(getEmptyToken());
                        activity.finish();
                    }
                });
    }

    /**
     * Submit the codes through switchLogin2 and finish on success.
     */
    private void submitVerifyCode(final PBActivity activity, String verifyCode, String token,
                                  String userInputSmsCode, String authCode, boolean fromPhone) {
        // The reply handlers below follow the bindNewPhone pattern, but success shows the
        // login-success toast instead of the bind-success toast.
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        LoginRegisterManager.getInstance().switchLogin2(verifyCode, token, userInputSmsCode, authCode, fromPhone,
                new com.iqiyi.passportsdk.login2.LoginCallback() {

                    @Override
                    public void onFailure(String code, String message) {
                        if (!isActivityAlive(activity)) return;
                        activity.dismissLoading();
                        // Any failure ends the screen once the error dialog is dismissed.
                        DialogHelper.showErrorDialog(activity, message, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                activity.finish();
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        if (!isActivityAlive(activity)) return;
                        activity.dismissLoading();
                        ToastUtils.showToast(activity, R.string.psdk_login_success);
                        if (activity instanceof PhoneUpSmsDirectActivity
                                && UserSession.getInstance().getActivity() instanceof PBActivity) {
                            ((PBActivity) UserSession.getInstance().getActivity()).finish();
                        }
                        activity.finish();
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isActivityAlive(activity)) return;
                        activity.dismissLoading();
                        ToastUtils.showToast(activity, R.string.psdk_net_err);
                        if (activity instanceof PhoneUpSmsDirectActivity) {
                            activity.finish();
                        }
                    }
                });
    }

    public static void setTextWithLinkColor(TextView textView, String text) {
        // A non-empty theme color from the UI config overrides the theme's primary color.
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such as
        // one without a leading '#'.
        String color = ThemeManager.getInstance().getTheme().primaryColor;
        StringUtils.setHtmlTextWithLinks(textView, text,
                Color.parseColor(
                        !TextUtils.isEmpty(PassportFacade.getUiConfig().getThemeColor())
                                ? PassportFacade.getUiConfig().getThemeColor() : color));
    }
}
