/*
 * Drives phone binding and verification for an AccountBaseActivity. startPhoneVerify requests a
 * message dialog and reports through InspectCallback, while startInspection submits a verification
 * code to bind or change the number. After a successful bind, finishBind stores the area code or
 * refreshes from the server, shows a success toast, then finishes or dispatches result 6007. On
 * error P00223 the phone is re-verified when a local token exists, and continueInspection then
 * either calls the ContinueCallback or dispatches 6008 to open the verify page. LoginManager
 * account info is shared state: it is read for the change-bind page and cleared after failures.
 */
package com.iqiyi.pui.inspection;

import android.content.DialogInterface;
import android.os.Bundle;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.bean.AuthResponse;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.verify.PhoneUpSmsDirectActivity;

import account.ui.helper.PbUiHelper;

import app.account.login.AccountUiProxy;
import app.login.callback.ErrorCodeMapper;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

/**
 * Utility class for phone-based verification flows (change-bind / inspection).
 */
public class PhoneInspector {

    /**
     * Start phone verification.
     */
    public static void startPhoneVerify(AccountBaseActivity activity, String authCookie,
                                        int actionValue, String phoneNumber, String areaCode,
                                        String email, boolean showLoading, String tag) {
        // A null ContinueCallback selects local navigation, so continueInspection opens the verify
        // page instead of calling back.
        startPhoneVerifyWithCallback(activity, authCookie, actionValue, phoneNumber, areaCode, email, showLoading, tag, null);
    }

    /**
     * Start phone verification with optional ContinueCallback.
     * When continueCallback is not null it controls continuation; otherwise navigates locally.
     */
    public static void startPhoneVerifyWithCallback(AccountBaseActivity activity, String authCookie,
                                                     int actionValue, String phoneNumber, String areaCode,
                                                     String email, boolean showLoading, String tag,
                                                     ContinueCallback continueCallback) {
        // Loading shown here is dismissed by InspectCallback on success, on network error and on
        // each failure, except a P00223 with a local token, where ReloginResponseCallback
        // dismisses it.
        if (showLoading) {
            activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        }

        AccountUiProxy.getInstance().showMessageDialog(authCookie, new InspectCallback(
                activity,
                phoneNumber,
                areaCode,
                tag,
                email,
                actionValue,
                continueCallback
        ));
    }

    /**
     * Bind or change the phone number.
     */
    public static void startInspection(final AccountBaseActivity activity, final String verifyCode, final String phoneNumber,
                                       final String areaCode, final int actionValue, boolean showLoading, final String tag) {
        // With a null ContinueCallback, a P00223 failure ends in the verify page rather than a
        // caller callback.
        startInspectionWithCallback(activity, verifyCode, phoneNumber, areaCode, actionValue, showLoading, tag, null);
    }

    /**
     * Bind or change the phone number with optional ContinueCallback.
     * When continueCallback is not null it controls continuation; otherwise navigates locally.
     */
    public static void startInspectionWithCallback(final AccountBaseActivity activity, final String verifyCode,
                                                    final String phoneNumber, final String areaCode,
                                                    final int actionValue, boolean showLoading, final String tag,
                                                    final ContinueCallback continueCallback) {
        if (showLoading) {
            activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        }
        // A missing refresh token is sent as an empty string rather than null. The sessionId is
        // passed on as read.
        String authCookie = LoginRegisterManager.getInstance().getRefreshToken();
        if (StringUtils.isEmpty(authCookie)) {
            authCookie = "";
        }
        String sessionId = LoginRegisterManager.getInstance().getSessionId();

        LoginRegisterManager.getInstance().setOrChangePhoneNum2(authCookie, phoneNumber, verifyCode, areaCode, sessionId,
                ((ErrorCodeMapper) null).mapErrorCode(actionValue), new LoginCallback() {
            @Override
            public void onSuccess() {
                // Only action 2 counts as a new bind and picks the bind-success toast. Any other
                // action, for example 7, shows the change-phone toast.
                final boolean isNewBind = (actionValue == 2);
                finishBind(activity, areaCode, phoneNumber, isNewBind);
            }

            @Override
            public void onFailure(String code, String msg) {
                // Loading is dismissed before branching, so the relogin and continue paths below
                // run without the spinner.
                activity.dismissLoading();
                PassportStatistics.recordError(tag, code);
                PbUiHelper.hideKeyboard(activity);

                // For P00223, a null user or an empty token continues at once. With a token the
                // phone is re-verified first, and the flow continues whatever that result is.
                if ("P00223".equals(code)) {
                    if (LoginManager.getInstance().getUserInfo() == null || StringUtils.isEmpty(LoginManager.getInstance().getUserInfo().getToken())) {
                        // The user's stored phone number fills the email slot that
                        // continueInspection forwards to the verify page.
                        continueInspection(activity, phoneNumber, areaCode, VipInfoUtils.getUserPhoneNumber(), actionValue, continueCallback);
                    } else {
                        reloginAndContinue(activity, phoneNumber, areaCode, actionValue, continueCallback);
                    }
                } else if ("P00404".equals(code) && actionValue == 7) {
                    // The change-bind page opens only when the account info has an icon and a
                    // nickname and the host is a PhoneAccountActivity. Otherwise the error dialog
                    // is shown.
                    if (isSnatchAccountAvailable(activity)) {
                        openChangeBindPage(activity, phoneNumber, areaCode);
                    } else {
                        ConfirmDialog.showOkDialogWithDismiss(activity, msg, code, tag, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (activity instanceof PhoneUpSmsDirectActivity) {
                                    activity.finish();
                                }
                            }
                        });
                    }
                    // Account info is cleared only after openChangeBindPage has copied it into its
                    // bundle, so this call must stay after that one.
                    resetPendingState();
                } else {
                    ConfirmDialog.showOkDialogWithDismiss(activity, msg, code, tag, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (activity instanceof PhoneUpSmsDirectActivity) {
                                activity.finish();
                            }
                        }
                    });
                    // The shared account info is cleared on every non-P00223 failure, so a later
                    // P00404 check cannot reuse this attempt's data.
                    resetPendingState();
                }
            }

            @Override
            public void onNetworkError() {
                // Unlike a failure, a network error shows no dialog and leaves the account info in
                // place.
                activity.dismissLoading();
                PbUiHelper.hideKeyboard(activity);
                Pingback2.sendPassportPingback("psprt_timeout", tag);
                ToastUtils.showMessage(activity, activity.getString(R.string.psdk_tips_network_fail_and_try));
            }
        });
    }

    /**
     * Bind phone completion dispatch; handles verify-then-finish.
     */
    public static void finishBind(final AccountBaseActivity activity, String areaCode, String phoneNumber,
                                   final boolean isNewBind) {
        PbUiHelper.hideKeyboard(activity);
        // Both phone and area code must be non-empty to be saved locally. If either is empty, the
        // server is asked to verify instead.
        if (!StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(areaCode)) {
            saveInspectionInfo(areaCode, phoneNumber);
            showBindSuccess(activity, isNewBind);
        } else {
            // All three outcomes end in the same success screen, so a failed refresh never blocks
            // reporting the bind.
            PassportFacade.requestVerify(VipInfoUtils.getAuthCookie(), new LoginCallback() {
                @Override
                public void onFailure(String code, String msg) {
                    showBindSuccess(activity, isNewBind);
                }

                @Override
                public void onNetworkError() {
                    showBindSuccess(activity, isNewBind);
                }

                @Override
                public void onSuccess() {
                    showBindSuccess(activity, isNewBind);
                }
            });
        }
    }

    private static void reloginAndContinue(final AccountBaseActivity activity, final String phoneNumber,
                                           final String areaCode, final int actionValue,
                                           final ContinueCallback continueCallback) {
        // The loading left by startInspection was already dismissed in its onFailure, so this
        // request runs without a spinner.
        LoginApi.requestPhoneVerify(phoneNumber, areaCode, new ResponseCallback<AuthResponse>() {
            @Override
            public void onSuccess2(AuthResponse response) {
                // Only A00000 counts as a successful re-verification, and only then are the snatch
                // info and a new finger key saved. Any other code, or a transport failure, still
                // continues with nothing saved.
                if ("A00000".equals(response.getCode())) {
                    activity.dismissLoading();
                    LoginRegisterManager.getInstance().setSnatchInfo(response);
                    final LoginInfo localLoginInfo = LoginManager.getInstance().getUserInfo();
                    // Login type 2 with source 3 stores the login token as the finger key. All
                    // other cases, including no local login info, store the refresh token.
                    if (localLoginInfo != null && localLoginInfo.getLoginType() == 2 && localLoginInfo.getSource() == 3) {
                        LoginRegisterManager.getInstance().setFingerKey(response.getLoginToken());
                    } else {
                        LoginRegisterManager.getInstance().setFingerKey(response.getRefreshToken());
                    }
                    LoginRegisterManager.getInstance().saveUserData(null);
                    continueInspection(activity, phoneNumber, areaCode, VipInfoUtils.getUserPhoneNumber(), actionValue, continueCallback);
                } else {
                    continueInspection(activity, phoneNumber, areaCode, VipInfoUtils.getUserPhoneNumber(), actionValue, continueCallback);
                }
            }

            @Override
            public void onFailure(Object response) {
                continueInspection(activity, phoneNumber, areaCode, VipInfoUtils.getUserPhoneNumber(), actionValue, continueCallback);
            }
        });
    }

    static void continueInspection(final AccountBaseActivity activity, final String phoneNumber, final String areaCode,
                                    final String email, final int actionValue,
                                    final ContinueCallback continueCallback) {
        // A non-null callback takes over entirely: the verify page is not opened, and phone, area
        // code, email and action are not handed to it.
        if (continueCallback != null) {
            continueCallback.onContinue();
        } else {
            openVerifyPage(activity, phoneNumber, areaCode, email, actionValue);
        }
    }

    private static void openVerifyPage(AccountBaseActivity activity, String phoneNumber,
                                        String areaCode, String email, int actionValue) {
        Bundle data = new Bundle();
        data.putString("phoneNumber", phoneNumber);
        data.putString("areaCode", areaCode);
        data.putString("email", email);
        // The page action is stored as given and is also mapped to a verify-page UI action below.
        data.putInt("page_action_vcode", actionValue);
        // map the page action to the UI action of the verify page
        int action = 0;
        // For example, action 7 maps to UI action 204 and 11 to 200. Any value other than 2, 11, 7
        // or 8 leaves the UI action at 0.
        switch (actionValue) {
            case 2:
                action = 203;
                break;
            case 11:
                action = 200;
                break;
            case 7:
                action = 204;
                break;
            case 8:
                action = 201;
                break;
        }
        data.putInt("UI_ACTION", action);
        // The page request goes through the activity's result dispatch with code 6008 and this
        // bundle, the same path showBindSuccess uses with 6007.
        activity.dispatchResultCode(6008, true, true, data);
    }

    private static void openChangeBindPage(AccountBaseActivity activity, String phoneNumber, String areaCode) {
        Bundle bundle = new Bundle();
        AccountInfo accountInfo = LoginManager.getInstance().getAccountInfo();
        // With no account info the page still opens, but with an empty bundle, so the phone and
        // area code are not passed either.
        if (accountInfo != null) {
            bundle.putString("snatch_token", accountInfo.getSnatchToken());
            bundle.putString("uid", accountInfo.getUid());
            bundle.putString("icon", accountInfo.getIcon());
            bundle.putString("nickname", accountInfo.getNickname());
            bundle.putBoolean("is_vip", accountInfo.isVip());
            bundle.putString("phone_number", phoneNumber);
            bundle.putString("area_code", areaCode);
        }
        ((PhoneAccountActivity)activity).showPageWithData(AccountPageType.CHANGE_BIND_PHONE_PAGE.ordinal(), bundle);
    }

    private static boolean isSnatchAccountAvailable(AccountBaseActivity activity) {
        AccountInfo accountInfo = LoginManager.getInstance().getAccountInfo();
        // All three conditions must hold. The instanceof test is what makes the cast in
        // openChangeBindPage valid.
        return accountInfo != null
                && !StringUtils.isEmpty(accountInfo.icon) && !StringUtils.isEmpty(accountInfo.nickname)
                && activity instanceof PhoneAccountActivity;
    }

    private static void resetPendingState() {
        // After this, isSnatchAccountAvailable returns false until account info is set again.
        LoginManager.getInstance().setAccountInfo(null);
    }

    private static void showBindSuccess(AccountBaseActivity activity, boolean isNewBind) {
        activity.dismissLoading();
        // The toast resource depends only on isNewBind, so a new bind and a change show different
        // messages.
        ToastUtils.showToast(activity, isNewBind ? R.string.psdk_phone_my_account_bind_success: R.string.psdk_account_changephone_setsuccuss);
        // If the has-password flag is set, it is cleared and the activity finishes. Otherwise
        // result 6007 is dispatched with no data.
        if (LoginManager.getInstance().isHasPassword()) {
            LoginManager.getInstance().setHasPassword(false);
            activity.finish();
        } else {
            activity.dispatchResultCode(6007, true, true, null);
        }
    }

    /**
     * Save area code and masked phone to the current user.
     */
    private static void saveInspectionInfo(String areaCode, String phoneNumber) {
        // The current user is copied, edited and written back through updateUserInfo. The area
        // code is stored as the zone.
        UserInfo user = PassportFacade.copyCurrentUser();
        user.getLoginResponse().zone = areaCode;
        user.getLoginResponse().icon = PbUiHelper.maskWithAsterisk(phoneNumber);
        PassportFacade.updateUserInfo(user);
    }

}
