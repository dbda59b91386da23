/*
 * Runs a multi-step phone or email verification. requestVerifyInfo stores the area code, phone,
 * email and page action code, then asks LoginApi for phone verification. It saves a finger key
 * from the reply, and every outcome ends in handleVerifyStatus. That method branches on the login
 * platform: it sends an SMS code, opens the slide security page, dispatches to phone verify,
 * verifies the device, or runs the caller's action. The slide page answers through
 * onActivityResult, where request codes 100, 101 and 102 each continue the flow. The later steps
 * read the fields that requestVerifyInfo sets and the tokens held by the LoginRegisterManager
 * singleton, so requestVerifyInfo has to run first.
 */
package com.iqiyi.pui.verification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import account.ui.helper.PbUiHelper;
import app.login.callback.ErrorCodeMapper;
import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.bean.AuthResponse;
import com.iqiyi.passportsdk.login2.SmsCodeCallback;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

public class VerificationHelper {
    /**
     * Package-private so SendCodeCallback can dismiss loading and show dialogs and toasts on the
     * same activity.
     */
    PBActivity activity;
    private Fragment fragment;
    private String phoneNumber;
    private String areaCode;
    /**
     * Set only by requestVerifyInfo. Value 9 is the only one that makes verifyIfNeeded send a new
     * request after request code 100 returns.
     */
    private int pageActionVcode;
    /**
     * Package-private because SendCodeCallback passes it back into requestVerifyInfo when it
     * retries.
     */
    String email;
    private String pageName;

    public VerificationHelper(PBActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * A null action is ignored. RetryCallback uses this method to run the action it wraps.
     */
    final void runAction(VerifyAction action) {
        if (action != null) {
            action.onForbidden();
        }
    }

    /**
     * Does nothing once the activity is no longer alive. An empty tips value falls back to the
     * default over-limit text, and isExit picks the quit label over cancel for the third button.
     */
    private void showOverLimitDialog(final boolean isExit, final String phone, final String area, final int actionCode, String tips) {
        if (!StringUtils.isActivityAlive(this.activity)) {
            return;
        }
        if (StringUtils.isEmpty(tips)) {
            tips = this.activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_over_limit_tips);
        }
        String cancel = isExit ? this.activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_quit) : this.activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_btn_cancel);
        Pingback2.sendSimplePingback("sxdx_dxsx");
        String txtTitle = this.activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_title_tip);
        String txtOk = this.activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_use_up);
        String txtOk2 = this.activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_other_phone_up);
        // The first two buttons both turn off auto login; the second also enables SMS, then they
        // launch phone verify or phone inspect respectively. The third button only records
        // pingbacks and the cancellation.
        DialogHelper.showThreeButtonDialog(this.activity, getPageName(), txtTitle, tips, txtOk, txtOk2, cancel, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                UserSession.getInstance().setAutoLogin(false);
                activity.launchPhoneVerify(isExit, phone, area, actionCode);
                UserSession.getInstance().setActivity(activity);
                Pingback2.sendPsprtPingback("psprt_P00174_2/2", VerificationHelper.this.getPageName());
                Pingback2.sendPassportPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                UserSession.getInstance().setAutoLogin(false);
                UserSession.getInstance().setSmsEnabled(true);
                activity.launchPhoneInspect(isExit, phone, area, actionCode);
                Pingback2.sendPsprtPingback("psprt_P00174_2/2", VerificationHelper.this.getPageName());
                Pingback2.sendPassportPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Pingback2.sendPsprtPingback("psprt_P00174_1/2", VerificationHelper.this.getPageName());
                Pingback2.sendPassportPingback("sxdx_dxsx_qx", "sxdx_dxsx");
                LoginStatistics.onLoginCancel(VerificationHelper.this.getPageName());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Shows loading and creates a fresh PhoneVerificationHelper. That same instance goes into
     * SendCodeCallback, so on success binding starts through the helper that sent the code.
     */
    private void requestVerify(String area, String phone, VerifyAction action) {
        this.activity.showLoadingDefault(null);
        PhoneVerificationHelper phoneVerifyHelper = new PhoneVerificationHelper();
        phoneVerifyHelper.sendVerifyCodeAsync(area, phone, new SendCodeCallback(this, phoneVerifyHelper, area, phone, action));
    }

    // Picks the next verification step from the current login platform
    private void handleVerifyStatus(VerifyAction action) {
        // Platforms 1, 6 and 7 send the SMS code. Platforms 2, 3 and 9 open the slide page with
        // request codes 101, 100 and 102 when a finger key is stored, and otherwise send the code.
        // Platform 4 dispatches to phone verify, 5 verifies the device, 8 runs the action, and any
        // other value does nothing.
        switch (LoginManager.getInstance().getUserInfo().getLoginPlatform()) {
            case 1:
            case 6:
            case 7:
                sendVerifyCode(false);
                return;
            case 2:
                // Cases 2, 3 and 9 all read the same finger key that requestVerifyInfo stored,
                // whatever the local variable is called.
                String fingerKey = LoginRegisterManager.getInstance().getFingerKey();
                if (TextUtils.isEmpty(fingerKey)) {
                    sendVerifyCode(false);
                    return;
                } else {
                    // Loading is hidden before leaving for the slide page. The send-code branches
                    // instead leave it for sendCodeCallback to dismiss, since every handler there
                    // dismisses it.
                    this.activity.dismissLoading();
                    // Request code 101 returns through onActivityResult, which then sends the SMS
                    // code and shows loading again.
                    startVerifyPage(this.activity, ErrorCodeMapper.mapErrorCode(this.pageActionVcode), 101, this.fragment, fingerKey);
                    return;
                }
            case 3:
                String token = LoginRegisterManager.getInstance().getFingerKey();
                if (TextUtils.isEmpty(token)) {
                    sendVerifyCode(false);
                    return;
                } else {
                    this.activity.dismissLoading();
                    startVerifyPage(this.activity, ErrorCodeMapper.mapErrorCode(this.pageActionVcode), 100, this.fragment, token);
                    return;
                }
            case 4:
                this.activity.dismissLoading();
                // Loading is dismissed first because jumpToPhoneVerify only dispatches a result
                // code and starts no request.
                jumpToPhoneVerify();
                return;
            case 5:
                fetchTokenInfo(false);
                return;
            case 8:
                runAction(action);
                return;
            case 9:
                String refreshToken = LoginRegisterManager.getInstance().getFingerKey();
                if (TextUtils.isEmpty(refreshToken)) {
                    sendVerifyCode(false);
                    return;
                } else {
                    this.activity.dismissLoading();
                    // Request code 102 returns through onActivityResult, which calls
                    // reloadWithLoading and so runs device verification with loading shown.
                    startVerifyPage(this.activity, ErrorCodeMapper.mapErrorCode(getPageActionVcode()), 102, this.fragment, refreshToken);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Reached only from verifyCallback.onSuccess. It dispatches result 6002 with the inspect flag,
     * the stored email and the page action code.
     */
    private void jumpToEmailVerify() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putString("email", getEmail());
        bundle.putInt("page_action_vcode", getPageActionVcode());
        this.activity.dispatchResultCode(6002, true, false, bundle);
    }

    /**
     * The activity and fragment parameters shadow the fields. Arguments go to PbUiHelper in a
     * different order: request code, then token, then the adjusted vcode.
     */
    private void startVerifyPage(PBActivity activity, int adjustVcode, int requestCode, Fragment fragment, String token) {
        PbUiHelper.startSlideSecureDetect(activity, fragment, requestCode, token, adjustVcode);
    }

    private void jumpToPhoneVerify() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", getPhoneNumber());
        bundle.putString("areaCode", getAreaCode());
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", getPageActionVcode());
        // Unlike jumpToPhoneVerifyResult, this path turns off automatic cookie saving before it
        // dispatches 6004.
        LoginManager.getInstance().setAutoSaveCookie(false);
        this.activity.dispatchResultCode(6004, true, false, bundle);
    }

    /**
     * Reached after an SMS code is sent. It builds the same bundle as jumpToPhoneVerify but
     * dispatches 6003 and leaves cookie saving unchanged.
     */
    private void jumpToPhoneVerifyResult() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", getPhoneNumber());
        bundle.putString("areaCode", getAreaCode());
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", getPageActionVcode());
        this.activity.dispatchResultCode(6003, true, false, bundle);
    }

    private void reloadWithLoading() {
        fetchTokenInfo(true);
    }

    /**
     * The flag only decides whether loading is shown. Platform 5 passes false, while the return
     * from request 102 passes true because loading was hidden before the slide page opened.
     */
    private void fetchTokenInfo(boolean flag) {
        if (flag) {
            this.activity.showLoadingDefault(this.activity.getString(R.string.psdk_loading_wait));
        }
        // Uses the refresh token and local secret from LoginRegisterManager. The outcome arrives
        // in verifyCallback.
        LoginApi.verifyDevice(LoginRegisterManager.getInstance().getRefreshToken(), LoginRegisterManager.getInstance().getLocalSecret(), this.verifyCallback);
    }

    /**
     * The flag works as in fetchTokenInfo. Only the return from request 101 passes true, since
     * loading was dismissed before the slide page opened.
     */
    private void sendVerifyCode(boolean flag) {
        if (flag) {
            this.activity.showLoadingDefault(this.activity.getString(R.string.psdk_loading_wait));
        }
        // Sends to the phone and area code stored by requestVerifyInfo. Every outcome goes to
        // sendCodeCallback.
        LoginApi.sendSmsCode(getPhoneNumber(), LoginRegisterManager.getInstance().getRefreshToken(), LoginRegisterManager.getInstance().getLocalSecret(), getAreaCode(), this.sendCodeCallback);
    }

    private void verifyIfNeeded(VerifyAction action) {
        // For example, after SendCodeCallback retries with code 9, a return from the slide page
        // with request 100 calls requestVerify with the stored area and phone. Any other page
        // action code makes request 100 a no-op.
        if (this.pageActionVcode == 9) {
            requestVerify(this.areaCode, this.phoneNumber, action);
        }
    }

    /**
     * data must not be null, because saveTokenFromIntent reads its extra directly. The token is
     * saved before the request code picks the next step.
     */
    public void onActivityResult(Intent data, int requestCode, VerifyAction action) {
        saveTokenFromIntent(data);
        switch (requestCode) {
            case 100:
                verifyIfNeeded(action);
                break;
            case 101:
                sendVerifyCode(true);
                break;
            case 102:
                reloadWithLoading();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the refresh token, finger key, saved user data and session id in
     * LoginRegisterManager, and the user info in LoginManager.
     */
    public void clearTokens() {
        LoginRegisterManager.getInstance().setRefreshToken(null);
        LoginRegisterManager.getInstance().setFingerKey(null);
        LoginRegisterManager.getInstance().saveUserData(null);
        LoginRegisterManager.getInstance().setSessionId(null);
        LoginManager.getInstance().setUserInfo(null);
    }

    public String getAreaCode() {
        return this.areaCode;
    }

    public String getEmail() {
        return this.email;
    }

    public int getPageActionVcode() {
        return this.pageActionVcode;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getPageName() {
        return this.pageName;
    }

    /**
     * The fields are assigned before the async request, so the callbacks and every later step read
     * this call's values.
     */
    public void requestVerifyInfo(String areaCode, String phoneNumber, String email, int pageActionVCode, VerifyAction action) {
        this.areaCode = areaCode;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.pageActionVcode = pageActionVCode;
        LoginApi.requestPhoneVerify(phoneNumber, areaCode, new ResponseCallback<AuthResponse>() {

            @Override
            public void onSuccess2(AuthResponse obj) {
                // A reply code of A00000 stores the reply and a finger key before continuing. Any
                // other code, or a failure, goes straight to handleVerifyStatus, so the next step
                // is chosen in every case.
                if ("A00000".equals(obj.getCode())) {
                    LoginRegisterManager.getInstance().setSnatchInfo(obj);
                    LoginInfo loginInfo = LoginManager.getInstance().getUserInfo();
                    // The login token becomes the finger key only when user info exists with login
                    // type 2 and platform 3. For example, type 2 with platform 9, or no user info
                    // at all, stores the refresh token instead.
                    if (loginInfo == null || loginInfo.getLoginType() != 2 || loginInfo.getLoginPlatform() != 3) {
                        LoginRegisterManager.getInstance().setFingerKey(obj.getRefreshToken());
                    } else {
                        LoginRegisterManager.getInstance().setFingerKey(obj.getLoginToken());
                    }
                    LoginRegisterManager.getInstance().saveUserData(null);
                    VerificationHelper.this.handleVerifyStatus(action);
                    return;
                }
                VerificationHelper.this.handleVerifyStatus(action);
            }

            @Override
            public void onFailure(Object obj) {
                VerificationHelper.this.handleVerifyStatus(action);
            }
        });
    }

    public void saveTokenFromIntent(Intent data) {
        // A missing token extra gives null, which is then passed to saveUserData.
        String refreshToken = data.getStringExtra("token");
        LoginRegisterManager.getInstance().saveUserData(refreshToken);
    }

    /**
     * Used by fetchTokenInfo. Each handler dismisses loading first. Success moves on to email
     * verification, failure records the code and shows it in a dialog, and a network error shows
     * the retry toast.
     */
    private LoginCallback verifyCallback = new LoginCallback() {

        @Override
        public void onFailure(String code, String msg) {
            VerificationHelper.this.activity.dismissLoading();
            PassportStatistics.recordError(VerificationHelper.this.getPageName(), code);
            ConfirmDialog.showOkDialog(VerificationHelper.this.activity, msg, code, VerificationHelper.this.getPageName());
        }

        @Override
        public void onNetworkError() {
            VerificationHelper.this.activity.dismissLoading();
            Pingback2.sendPassportPingback("psprt_timeout", VerificationHelper.this.getPageName());
            ToastUtils.showToast(VerificationHelper.this.activity, R.string.psdk_tips_network_fail_and_try);
        }

        @Override
        public void onSuccess() {
            VerificationHelper.this.activity.dismissLoading();
            jumpToEmailVerify();
        }
    };

    /**
     * Used by sendVerifyCode. Each handler dismisses loading before it reports the outcome.
     */
    private SmsCodeCallback sendCodeCallback = new SmsCodeCallback() {

        @Override
        public void onFailure(String code, String msg) {
            VerificationHelper.this.activity.dismissLoading();
            ConfirmDialog.showOkDialog(VerificationHelper.this.activity, msg, code, "");
        }

        @Override
        public void onNetworkError(Object error) {
            VerificationHelper.this.activity.dismissLoading();
            ToastUtils.showToast(VerificationHelper.this.activity, R.string.psdk_tips_network_fail_and_try);
        }

        @Override
        public void onOverLimit(String code, String msg) {
            VerificationHelper.this.activity.dismissLoading();
            Pingback2.sendPassportPingback("psprt_P00174", VerificationHelper.this.getPageName());
            // With a valid page code the three-button dialog opens in exit mode, using msg as its
            // text; an empty msg falls back to the default tips there. Otherwise only a toast with
            // the default over-limit text appears.
            if (VerificationHelper.this.activity.isValidPageCode(VerificationHelper.this.getPageActionVcode())) {
                VerificationHelper.this.showOverLimitDialog(true, VerificationHelper.this.getPhoneNumber(), VerificationHelper.this.getAreaCode(), VerificationHelper.this.getPageActionVcode(), msg);
            } else {
                ToastUtils.showToastMessage(VerificationHelper.this.activity, VerificationHelper.this.activity.getString(R.string.psdk_sms_over_limit_tips));
            }
        }

        @Override
        public void onSuccess() {
            VerificationHelper.this.activity.dismissLoading();
            ToastUtils.showToast(VerificationHelper.this.activity, R.string.psdk_phone_email_register_vcodesuccess);
            // The keyboard is hidden before dispatching to the result page with code 6003.
            PbUiHelper.hideKeyboard(VerificationHelper.this.activity);
            jumpToPhoneVerifyResult();
        }
    };
}
