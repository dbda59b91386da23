/*
 * Abstract password-login screen for a phone-account activity. Subclasses supply the area code,
 * area name, phone number and the fragment embedded in the alternate-login view; this class builds
 * the form, sends the password through a LoginPresenter and reacts to the presenter's LoginView
 * callbacks. onViewCreated stores contentView, creates the presenter and only then calls
 * initViews, so the views and presenter exist before any click arrives. A login click disables the
 * button and starts the request; the outcome returns through onAuthSucceeded, onResult (routed by
 * handleServerCode), onAccountInfo (a token retry via loginWithToken) or the other callbacks, most
 * of which do nothing once the fragment is no longer added.
 */
package com.iqiyi.pui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginPresenter;
import com.iqiyi.passportsdk.login.LoginRequest;
import com.iqiyi.passportsdk.login.LoginView;
import com.iqiyi.passportsdk.mdevice.Device;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.PassportInitUtils;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PasswordPrefs;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.crypto.PsdkCrypto;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.FingerPrintHelper;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;


import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import app.merge.SportMergeHelper;
import account.ui.helper.PbUiHelper;
import app.account.host.SecondVerifyHelper;
import psdk.view.OWV;
import psdk.view.PCheckBox;

/**
 * Acts as click listener for its own views and as the LoginView the presenter calls back into; the
 * inherited activity field is assigned and cast to PhoneAccountActivity in onAttach.
 */
public abstract class AbsPwdLoginUI extends AbsMultiAccountUI implements View.OnClickListener, LoginView {

    protected TextView loginView;
    protected TextView helpView;
    protected EditText pwdInput;
    protected ImageView clearButton;
    protected OWV otherWayView;
    /**
     * Null until onViewCreated, so doPasswordLogin, loginWithToken and the token branch of
     * onActivityResult all depend on the view having been created.
     */
    private LoginRequest presenter;
    /**
     * May stay null if the layout lacks the view; initViews checks for that, but onClick hands it
     * to showProtocolToast as it is.
     */
    private PCheckBox protocolCheckBox;

    /**
     * Subclass values are fetched again at each use: in request arguments, page bundles and what
     * onAuthSucceeded stores after success.
     */
    protected abstract String getAreaCode();

    protected abstract String getAreaName();

    protected abstract String getPhoneNumber();

    protected abstract Fragment getOtherWayFragment();

    /**
     * Reached only from onAuthSucceeded when an SMS code was sent. Result codes 7, 17 and 30 close
     * the activity with no dialog; any other code shows a two-button warning whose first button
     * sets Device.create(5) and opens the modify-password entrance, and whose second closes the
     * activity.
     */
    private void showChangePwdTip() {
        if ((LoginManager.getInstance().getResultCode() == 7) || (LoginManager.getInstance().getResultCode() == 17)
                || (LoginManager.getInstance().getResultCode() == 30)) {
            activity.finish();
        } else {
            ConfirmDialog.showWarnDialog(activity, getString(R.string.psdk_phone_my_account_mustchangepsw0), getString(R.string.psdk_phone_my_account_mustchangepsw), getString(R.string.psdk_phone_my_account_mustchangepsw1), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pingback2.sendPassportPingback("CoAttack_tip_chgpwd", "CoAttack_tip");
                    LoginRegisterManager.getInstance().setDevice(Device.create(5));
                    activity.jumpToPageWithData(AccountPageType.MODIFY_PWD_ENTRANCE.ordinal(), true, null);
                }
            }, getString(R.string.psdk_phone_my_account_mustchangepsw3), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pingback2.sendPassportPingback("CoAttack_tip_cancel", "CoAttack_tip");
                    activity.finish();
                }
            });
            // Sent once the dialog is shown, separate from the pingbacks its two buttons send.
            Pingback2.sendSimplePingback("CoAttack_tip");
        }
    }

    /**
     * Records the error for every code before branching. The code must be non-null, since a switch
     * on a String dereferences it.
     */
    private void handleServerCode(String code, final String message) {

        PassportStatistics.recordError(getPageCode(), code);

        switch (code) {
            // Opens registration with isBaseLine set and the current area and phone filled in.
            case "P00108": {
                Pingback2.sendPassportPingback("psprt_go2reg", "al_noreg");
                ToastUtils.showToast(activity, R.string.psdk_account_not_register);
                Bundle data = new Bundle();
                data.putBoolean("isBaseLine", true);
                data.putString("areaCode", getAreaCode());
                data.putString("areaName", getAreaName());
                data.putString("phoneNumber", getPhoneNumber());
                activity.showPageWithData(AccountPageType.REGISTER.ordinal(), data);
            }
            break;

            // P00125 shows the server's message in the three-button dialog; P00119 below passes
            // null, so the dialog falls back to its local string.
            case "P00125": {
                Pingback2.sendSimplePingback("al_fgtpwd");
                showPwdWrongDialog(message, "al_fgtpwd");
            }
            break;

            case "P00119": {
                Pingback2.sendSimplePingback("al_fgtpwd");
                showPwdWrongDialog(null, "al_fgtpwd");
            }
            break;

            case "P00117": {
                Pingback2.sendSimplePingback("al_ronpwd");
                ToastUtils.showMessage(activity, message);
            }
            break;

            // The break inside the block ends the switch just as the breaks after the other blocks
            // do.
            case "P00159": {
                jumpToVerifyAccount();
                break;
            }

            case "P02040": {
                SportMergeHelper.tryStartMerge(activity, activity.getCurrentPage(), code, 1);
            }
            break;

            // Appends the code in parentheses, e.g. message "Wrong" with code "X1" gives
            // "Wrong(X1)".
            default: {
                ToastUtils.showMessage(activity, message + "(" + code + ")");
                break;
            }
        }
    }

    private void jumpToModifyPwd() {
        activity.showPage(AccountPageType.MODIFY_PWD_ENTRANCE.ordinal());
    }

    /**
     * Puts the phone number under both "to_verify_account" and "phoneNumber", and hands the bundle
     * to the activity through dispatchResultCode(6100, false, false, data) rather than opening a
     * page itself. Used by server code P00159 and by account status 3.
     */
    private void jumpToVerifyAccount() {
        Bundle data = new Bundle();
        data.putString("to_verify_account", getPhoneNumber());
        data.putString("phoneNumber", getPhoneNumber());
        data.putString("areaCode", getAreaCode());
        data.putString("areaName", getAreaName());
        data.putBoolean("security", true);
        activity.dispatchResultCode(6100, false, false, data);
    }

    /**
     * onClick has already disabled the button; dismissLoading enables it again. The statistics
     * calls run before the request and the keyboard is hidden after it is sent.
     */
    private void doPasswordLogin() {

        // Runs before anything else in the attempt, so callbacks registered earlier are cleared
        // before the new request starts.
        PassportHelper.clearLoginCallbacks();
        Pingback2.sendPassportPingback("login_btn", getPageCode());

        LoginManager.getInstance().setUserId(getPhoneNumber());
        LoginStatistics.onLoginStart(getPageCode(), "ppwd");

        // Sends the raw text of the field, with no length or emptiness check here.
        presenter.loginByCode(getAreaCode(), getPhoneNumber(), pwdInput.getText().toString());

        PbUiHelper.hideKeyboard(activity);
    }

    /**
     * Repeats the same area, phone and current password text but goes through loginByAccount with
     * a token; run on the main thread after a successful token login in onAccountInfo.
     */
    final void loginWithToken(String token) {
        presenter.loginByAccount(getAreaCode(), getPhoneNumber(), pwdInput.getText().toString(), token);
    }

    /**
     * A null message is replaced with a local string. Every button sends its pingback with the
     * same tag: the first opens SMS login, the second runs onForgetPwd, and cancel only records
     * the pingback.
     */
    private void showPwdWrongDialog(String message, final String pingbackTag) {
        if (message == null) {
            message = activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_text);
        }
        DialogHelper.showThreeButtonDialog(activity, null, null, message, activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_btn1), activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_btn2), activity.getString(R.string.psdk_btn_cancel),
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendPassportPingback("psprt_go2sl", pingbackTag);
                Bundle data = new Bundle();
                data.putString("areaCode", getAreaCode());
                data.putString("areaName", getAreaName());
                // The phone is passed to SMS login only if it is valid for the area code;
                // otherwise the page gets the area alone.
                if (NetworkUtils.isValidPhone(getAreaCode(), getPhoneNumber())) {
                    data.putString("phoneNumber", getPhoneNumber());
                }
                activity.showPageWithData(AccountPageType.LOGIN_SMS.ordinal(), data);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendPassportPingback("lost_pwd", pingbackTag);
                onForgetPwd();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendPassportPingback("psprt_cncl", pingbackTag);
            }
        });
    }

    /**
     * A page title of "LoginByPhoneUI" sets Device.create(1) and any other title Device.create(0);
     * both then open the modify-password entrance. getPageTitle must not return null, as it is the
     * switch subject.
     */
    private void onForgetPwd() {
        Pingback2.sendPassportPingback("psprt_findpwd", getPageCode());
        PbUiHelper.hideKeyboard(activity);
        switch (getPageTitle()) {
            case "LoginByPhoneUI":
                LoginRegisterManager.getInstance().setDevice(Device.create(1));
                jumpToModifyPwd();
                break;
            default:
                LoginRegisterManager.getInstance().setDevice(Device.create(0));
                jumpToModifyPwd();
                break;
        }
    }

    /**
     * Posting to the main handler lets this be called from any thread, as it is from the
     * token-login failure callback; the toast uses the application context.
     */
    final void showLoginFailed() {
        StringUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_login_failure);
            }
        });
    }

    @Override
    protected void onMultiAccountDismiss() {
        // Result code -2 goes to the under-login page; any other code starts fingerprint login.
        if (LoginManager.getInstance().getResultCode() == -2) {
            activity.jumpToPageWithData(AccountPageType.UNDERLOGIN.ordinal(), true, null);
        } else {
            FingerLoginHelper.startFingerLogin(activity);
        }
    }

    public PCheckBox getProtocolCheckBox() {
        return protocolCheckBox;
    }

    /**
     * Relies on contentView being set first, which onViewCreated does. Only the protocol checkbox
     * is treated as optional; the other views are used without null checks.
     */
    public void initViews() {

        otherWayView = contentView.findViewById(R.id.other_way_view);
        otherWayView.setFragment(getOtherWayFragment());

        helpView = contentView.findViewById(R.id.tv_help);
        loginView = contentView.findViewById(R.id.tv_login);
        pwdInput = contentView.findViewById(R.id.et_pwd);

        protocolCheckBox = contentView.findViewById(R.id.psdk_cb_protocol_info);
        if (protocolCheckBox != null) {
            // The listener comes from the activity and the box is synced with it, so agreement
            // state is handled by the activity rather than by this fragment.
            protocolCheckBox.setOnCheckedChangeListener(((PhoneAccountActivity) activity).checkedChangeListener);
            ((PhoneAccountActivity) activity).syncCheckBox(protocolCheckBox);
        }

        CheckBox showPwdCheckBox = contentView.findViewById(R.id.cb_show_passwd);
        TextView forgetPwdView = contentView.findViewById(R.id.tv_forget_pwd);
        clearButton = contentView.findViewById(R.id.img_delete_b);

        loginView.setOnClickListener(this);

        // Help and forget-password share the line_help divider, so disabling either one hides it.
        if (PassportFacade.getUiConfig().isHelpEnabled()) {
            helpView.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.line_help).setVisibility(View.GONE);
            helpView.setVisibility(View.GONE);
        }

        if (PassportFacade.getUiConfig().isForgetPwdEnabled()) {
            forgetPwdView.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.line_help).setVisibility(View.GONE);
            forgetPwdView.setVisibility(View.GONE);
        }

        clearButton.setOnClickListener(this);
        // Switches between visible and hidden password types, puts the cursor back at the end of
        // the text and saves the choice for later screens.
        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Pingback2.sendPassportPingback("psprt_swvisi", getPageCode());
                    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                pwdInput.setSelection(pwdInput.getText().length());
                PasswordPrefs.setShowPassword(isChecked);
            }
        });

        boolean isShow = PasswordPrefs.isShowPassword(); //是否为明文的状态
        if (isShow) {
            pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        // The listener is attached above, so if this changes the checked state it runs too,
        // reapplying the input type, saving the preference and, when checked, sending the
        // visibility pingback.
        showPwdCheckBox.setChecked(isShow);
    }

    @Override
    public void showLoading() {
        if (!isAdded()) {
            return;
        }
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_login));
    }

    /**
     * Re-enables the login button that onClick disabled before the request.
     */
    @Override
    public void dismissLoading() {
        if (!isAdded()) {
            return;
        }
        setLoginButtonEnabled(true);
        activity.dismissLoading();
    }

    /**
     * Success statistics, the toast and the stored phone and area run before the isAdded check, so
     * they happen even if the fragment was detached. Also reached from onActivityResult for
     * request 102.
     */
    @Override
    public void onAuthSucceeded() {
        VipInfoUtils.saveVipState(0);
        Pingback2.sendSimplePingback("mbapwdlgnok");
        LoginStatistics.onLoginSuccess(getPageCode());
        ToastUtils.showMessage(activity, activity.getString(R.string.psdk_login_success));

        if (PassportFacade.isLoggedIn()) {
            String uid = PassportFacade.getCurrentUser().getLoginResponse().getUid();
            if (!StringUtils.isEmpty(getPhoneNumber()) && !StringUtils.isEmpty(uid)) {
                // Saved only while logged in with a non-empty phone and uid, encrypted, in the
                // preferences file named for that uid.
                SpHelper.putStringFrom("SUCCESS_LOGIN_USER_PHONE", PsdkCrypto.encrypt(getPhoneNumber()), PassportPrefs.getSpName(uid));
            }
            if (!StringUtils.isEmpty(getAreaCode()) && !StringUtils.isEmpty(uid)) {
                PassportPrefs.saveSuccessLoginUserArea(uid, getAreaCode());
            }
        }

        if (!isAdded()) {
            return;
        }

        PbUiHelper.hideKeyboard(activity);

        // An SMS code sent leads to the change-password tip; otherwise a required verification
        // opens the H5 or native bind-phone page; otherwise loading continues.
        if (LoginManager.getInstance().isSmsCodeSent()) {
            showChangePwdTip();
        } else if (PassportHelper.isVerifyRequired()) {
            if (PassportConfig.isBindPhoneByH5()) {
                activity.jumpToPageWithData(AccountPageType.BIND_PHONE_H5.ordinal(), true, null);
            } else {
                activity.jumpToPageWithData(AccountPageType.BIND_PHONE_NUMBER.ordinal(), true, null);
            }
        } else {
            startLoading();
        }
    }

    /**
     * Checks for null because dismissLoading may call it before initViews has set the view.
     */
    protected void setLoginButtonEnabled(boolean enable) {
        if (loginView != null)
            loginView.setEnabled(enable);
    }

    @Override
    public void onCancel() {
        if (!isAdded()) {
            return;
        }
        Pingback2.sendPassportPingback("psprt_P00803", getPageCode());
        PbUiHelper.hideKeyboard(activity);
        activity.showPage(AccountPageType.VERIFY_DEVICE_H5.ordinal());
    }

    /**
     * Unlike the other callbacks there is no isAdded check; the code and message go straight to
     * SecondVerifyHelper.
     */
    @Override
    public void onError(String code, String message) {
        new SecondVerifyHelper(activity).handleCode(code, message);
    }

    @Override
    public void onTimeout() {
        if (!isAdded()) {
            return;
        }
        Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
        ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
    }

    @Override
    public void onFinish() {
        if (!isAdded()) {
            return;
        }
        Pingback2.sendPassportPingback("psprt_P00807", getPageCode());
        PbUiHelper.hideKeyboard(activity);
        // Cookie auto-save is turned off and remember-login turned on before opening phone
        // verification.
        LoginManager.getInstance().setAutoSaveCookie(false);
        LoginManager.getInstance().setRememberLogin(true);
        activity.showPage(AccountPageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    @Override
    public void onWarningMessage(String message) {
        if (!isAdded()) {
            return;
        }
        // The message argument is not shown; the dialog uses fixed strings and its OK listener
        // does nothing.
        ConfirmDialog.createSimpleDialog(activity,
                getString(R.string.psdk_verification_phone_entrance_title),
                getString(R.string.psdk_system_preserve),
                getString(R.string.psdk_phone_my_account_cancel),
                getString(R.string.psdk_btn_OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, true);
    }

    @Override
    public void onSwitchAccount() {
        if (!isAdded()) {
            return;
        }
        Pingback2.sendPassportPingback("psprt_P00801", getPageCode());
        PbUiHelper.hideKeyboard(activity);
        PassportHelper.showNewDeviceDialog(activity, getPageCode());
    }

    @Override
    public void onAccountInfo(LoginInfo loginInfo) {
        // A null loginInfo is ignored, as is a callback after the fragment is detached.
        if (!isAdded() || loginInfo == null) {
            return;
        }
        if (loginInfo.getStatus() == 3) {
            jumpToVerifyAccount();
        } else {
            final int loginType = loginInfo.getType();
            final String token = loginInfo.getToken();
            LogUtils2.debug("AbsPwdLoginUI-->", "onP00223 token received");
            switch (loginType) {
                // Type 11 logs in with the token plus the device fingerprint; on success the retry
                // is posted to the main handler, and on failure a toast is shown and the failure
                // is recorded.
                case 11:
                    String finger = FingerPrintHelper.getFingerPrint();
                    PassportInitUtils.loginByToken(activity, token, finger, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess2(String result) {
                            // Continue the login on the main thread
                            StringUtils.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loginWithToken(token);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Object error) {
                            showLoginFailed();
                            LoginStatistics.onLoginFailed(getPageCode());
                            LogUtils2.debug("AbsPwdLoginUI-->", "onP00223 failed");
                        }
                    });
                    break;

                default:
                    // Any other type starts slide detection with the token and argument 3;
                    // onActivityResult treats request 3 with RESULT_OK as carrying a token to
                    // retry the login with.
                    PbUiHelper.startSlideSecureDetect(activity, this, 3, loginInfo.getToken(), 0);
                    break;
            }
        }
    }

    @Override
    public void onMessage(String code) {
        if (!isAdded()) {
            return;
        }
        // The phone is stored as the security phone before the login-protect dialog opens.
        UserSession.getInstance().setSecurityPhone(getPhoneNumber());
        PassportHelper.showLoginProtectDialog(activity, code, getPageCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 2 and 3 return a token used to retry the password login
        if ((requestCode == 2 || requestCode == 3) && resultCode == Activity.RESULT_OK) {
            // A missing intent or a missing "token" extra yields a null token, and the login is
            // still retried with it.
            String duToken = data != null ? data.getStringExtra("token") : null;
            presenter.loginByAccount(getAreaCode(), getPhoneNumber(), pwdInput.getText().toString(), duToken);
        } else if (requestCode == 7000) {
            SportMergeHelper.handleMergeResult(activity, resultCode, data);
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == 102)) {
            onAuthSucceeded();
        }
        // Every result, handled above or not, is also forwarded to the alternate-login view.
        if (otherWayView != null)
            otherWayView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a PhoneAccountActivity; initViews casts it
        // again.
        activity = (PhoneAccountActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_login) {
            // Login starts only once the user session has agreed; otherwise the keyboard is hidden
            // and the protocol toast points at the checkbox.
            if (UserSession.getInstance().isAgreed()) {
                setLoginButtonEnabled(false);
                doPasswordLogin();
            } else {
                PbUiHelper.hideKeyboard(activity);
                ToastUtils.showProtocolToast(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
            }
        } else if (id == R.id.tv_help) {
            Pingback2.sendPassportPingback("psprt_help", getPageCode());
            PassportFacade.getAccountManager().openHelpPage(activity);
        } else if (id == R.id.tv_forget_pwd) {
            onForgetPwd();
        } else if (id == R.id.img_delete_b) {
            pwdInput.setText(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released only when set, since initViews may not have run.
        if (otherWayView != null)
            otherWayView.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view;
        // Created before initViews so the presenter exists before any click the new listeners
        // could deliver.
        presenter = new LoginPresenter(this);
        initViews();
        PassportFacade.getAccountManager().getNavigation().onIntentReceived(activity.getIntent(), getPageCode());
    }

    @Override
    public void onResult(String code, String msg) {
        // Dropped once the fragment is detached; otherwise handleServerCode decides the follow-up.
        if (!isAdded()) {
            return;
        }
        handleServerCode(code, msg);
    }

}
