/*
 * Runs the page where the user types a new password twice and submits it, then routes on the
 * server's answer. onViewCreated restores the identity fields from saved state or page data, binds
 * the views and attaches listeners. The text watchers keep the strength display, clear buttons and
 * submit button's enabled state current. A click validates the input and picks one of three submit
 * calls by inspectFlag and pageActionVcode. Every call reports back to requestCallback, which
 * handles error codes, may start a captcha whose result comes back through onActivityResult, and
 * on success calls navigateAfterApply.
 */
package com.iqiyi.pui.modifypwd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.bean.AuthResponse;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.login2.PasswordUtils;
import com.iqiyi.passportsdk.login2.SavePwdCallback;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.inspection.PhoneSafetyInspectionUI;

import account.ui.helper.PbUiHelper;
import app.login.callback.ErrorCodeMapper;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;

/**
 * 修改密码
 */
public class ModifyPwdApplyUI extends AbsModifyPwdUI {
    /**
     * Shown only while the password field is non-empty; it swaps visibility with pwdHintView in
     * the password watcher.
     */
    private View strengthLayout = null;
    private TextView submitButton;
    private TextView lowLevelTip;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private ImageView clearConfirmButton;
    private ImageView clearPasswordButton;
    private TextView pwdHintView;
    /**
     * Set by the two text watchers; the submit button is enabled only while both this and
     * hasConfirmPassword are true.
     */
    private boolean hasPassword;
    private boolean hasConfirmPassword;
    /**
     * When true, submit uses the inspection or email-code call chosen by pageActionVcode instead
     * of savePwd2; it also sends a P00159 failure to the safety inspection page.
     */
    private boolean inspectFlag;
    private boolean isFromMobileVerify;
    /**
     * Values 11 and 8 select both the submit call and the UI_ACTION passed to the safety
     * inspection page.
     */
    private int pageActionVcode;
    /**
     * Filled from page data or saved state; email becomes the user name only when the device type
     * is 3.
     */
    private String phoneNumber, areaCode, email, hiddenPhoneNum;
    /**
     * Holds the last strength PasswordUtils computed for the password field; onSuccess reads it to
     * choose which strength pingback to send.
     */
    private int pwdStrength = 0;


    /**
     * Called from onActivityResult after a successful captcha, with the token it returned. Each
     * outcome returns to the UNDERLOGIN page, and the isAdded checks drop responses that arrive
     * after the fragment is detached.
     */
    private void submitPwdByToken(String token) {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        // The password is read from the field at this point rather than passed in, so the current
        // field text is what gets sent.
        String pawd = passwordInput.getText().toString();
        LoginRegisterManager.getInstance().modifyPasswordByCaptcha(pawd, token, new LoginCallback() {
            @Override
            public void onFailure(String code, String msg) {
                if (!isAdded())
                    return;

                activity.dismissLoading();
                PassportStatistics.recordError(getPageCode(), code);
                activity.showPage(AccountPageType.UNDERLOGIN.ordinal());
                ToastUtils.showToastText(activity, msg);
            }

            @Override
            public void onNetworkError() {
                if (!isAdded())
                    return;

                activity.dismissLoading();
                Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
                activity.showPage(AccountPageType.UNDERLOGIN.ordinal());
                ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }

            @Override
            public void onSuccess() {
                if (!isAdded())
                    return;

                activity.dismissLoading();
                activity.showPage(AccountPageType.UNDERLOGIN.ordinal());
                ToastUtils.showToast(activity, R.string.psdk_modify_pwd_apply_success);
            }
        });
    }

    /**
     * Its result goes through requestLoginCallback into requestCallback, so it gets the same error
     * and success handling as the direct save.
     */
    private void submitPwdByInspectCode(String code) {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        // The mapped error code 11 matches the pageActionVcode that selects this path.
        // code is the new password; the token the inspection's verification left (finger key)
        // authorises the change.
        LoginRegisterManager.getInstance().pwdChange2(code, hiddenPhoneNum, LoginRegisterManager.getInstance().getFingerKey(), ErrorCodeMapper.mapErrorCode(11), requestLoginCallback);
    }

    private void submitPwdByEmailCode(String code) {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        // For example, a device type of 3 sends email as the user name; any other type sends
        // phoneNumber. areaCode is passed in both cases.
        String usrName = LoginRegisterManager.getInstance().getDevice().type == 3 ? email : phoneNumber;
        LoginRegisterManager.getInstance().findPasswd2(code, LoginRegisterManager.getInstance().getFingerKey(), usrName, areaCode, ErrorCodeMapper.mapErrorCode(8), requestLoginCallback);
    }

    /**
     * Must run before bindListeners, which dereferences every field set here, and after
     * contentView has been assigned.
     */
    private void initViews() {
        super.bindViews();
        strengthLayout = contentView.findViewById(R.id.registerStrengthLayout);
        passwordInput = contentView.findViewById(R.id.et_passwd);
        confirmPasswordInput = contentView.findViewById(R.id.et_passwd2);
        submitButton = contentView.findViewById(R.id.tv_submit);
        lowLevelTip = contentView.findViewById(R.id.tv_pwd_level_low_tip);
        pwdHintView = contentView.findViewById(R.id.tv_pwd_hint);
        clearPasswordButton = contentView.findViewById(R.id.img_delete_t);
        clearConfirmButton = contentView.findViewById(R.id.img_delete_b);

        // Both password fields get the same input style, and only when the styler reports it is
        // enabled.
        if (EditTextStyler.isStyleEnabled()) {
            EditTextStyler.applyInputStyle(passwordInput, 1);
            EditTextStyler.applyInputStyle(confirmPasswordInput, 1);
        }
    }

    /**
     * Reads only when the page data is a Bundle. Otherwise the fields keep their defaults (false,
     * null, 0), so submit takes the direct savePwd2 path.
     */
    private void readArguments(){
        Object obj = activity.getPageData();
        if (obj instanceof Bundle){
            Bundle bundle = (Bundle) obj;
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG");
            phoneNumber = bundle.getString("phoneNumber");
            areaCode = bundle.getString("areaCode");
            pageActionVcode = bundle.getInt("page_action_vcode");
            email = bundle.getString("email");
            hiddenPhoneNum = bundle.getString("psdk_hidden_phoneNum");
            isFromMobileVerify = bundle.getBoolean("is_from_mobile_verify");
        }
    }
    /**
     * 设置完密码后的通用跳转
     */
    private void navigateAfterApply() {
        // Logged in: finish, unless the device type is 4, which goes to UNDERLOGIN. Logged out:
        // types 1, 2 and 3 jump to their login pages, and every other type finishes the activity.
        int deviceType = LoginRegisterManager.getInstance().getDevice().type;
        if (PassportFacade.isLoggedIn()) {
            if (deviceType != 4) {
                activity.finish();
            } else {
                activity.jumpToPageWithData(AccountPageType.UNDERLOGIN.ordinal(), true, null);
            }
        } else {
            switch (deviceType) {
                case 1:
                    // 跳转至号码登录
                    activity.jumpToPageWithData(AccountPageType.LOGIN_PHONE.ordinal(), true, null);
                    break;
                case 2:
                    // 跳转至重输入密码
                    activity.jumpToPageWithData(AccountPageType.LOGIN_REPWD.ordinal(), true, null);
                    break;
                case 3:
                    // 跳转至邮箱登录
                    activity.jumpToPageWithData(AccountPageType.LOGIN_MAIL.ordinal(), true, null);
                    break;
                case 6:
                    activity.finish();
                    break;
                default:
                    activity.finish();
            }
        }
    }

    /**
     * Forwards the identity fields and vcode. UI_ACTION is 200 for vcode 11, 201 for vcode 8, and
     * is left out for any other value.
     */
    private void gotoSafetyInspect() {
        // 跳转至安全校验页
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putString("email", email);
        bundle.putInt("page_action_vcode", pageActionVcode);

        if (pageActionVcode == 11) {
            bundle.putInt("UI_ACTION", 200);
        } else if (pageActionVcode == 8) {
            bundle.putInt("UI_ACTION", 201);
        }

        activity.jumpToPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), true, bundle);
    }


    /**
     * Used when inspectFlag is false. savePwd2 reports on requestCallback directly, including
     * onVerifyRequired, which starts the captcha flow.
     */
    private void submitPwdDirect(String pwd) {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        LoginRegisterManager.getInstance().savePwd2(pwd, requestCallback);
    }

    private void bindListeners() {
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Strength is recomputed from the whole text on each change. A result of 1 shows
                // the low-level tip; INVISIBLE rather than GONE keeps the tip's space in the
                // layout.
                pwdStrength = PasswordUtils.getPasswordStrength(passwordInput.getText().toString());
                setStrength(pwdStrength);
                if (pwdStrength == 1) {
                    lowLevelTip.setVisibility(View.VISIBLE);
                } else {
                    lowLevelTip.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s != null && s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
                // The null check comes after the clear-button update because that update already
                // handles null.
                if (s == null ) return;
                if (s.toString().length() > 0) {
                    pwdHintView.setVisibility(View.GONE);
                    strengthLayout.setVisibility(View.VISIBLE);
                } else {
                    strengthLayout.setVisibility(View.GONE);
                    pwdHintView.setVisibility(View.VISIBLE);
                }
                // Accepts 1 to 20 characters, so a 21-character password disables submit. The
                // click handler rejects fewer than 8, which makes the usable range 8 to 20.
                hasPassword = s.toString().length() > 0 && s.toString().length() < 21;
                submitButton.setEnabled(hasPassword && hasConfirmPassword);
            }

        });
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s != null && s.length() > 0) {
                    clearConfirmButton.setVisibility(View.VISIBLE);
                } else {
                    clearConfirmButton.setVisibility(View.GONE);
                }

                if (s == null) return;
                // The confirm field only has to be non-empty here; whether it matches the password
                // is checked on click.
                hasConfirmPassword = s.toString().length() > 0;
                submitButton.setEnabled(hasPassword && hasConfirmPassword);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = passwordInput.getText().toString();
                String pwd2 = confirmPasswordInput.getText().toString();
                PbUiHelper.hideKeyboard(activity);
                // The checks run in order: mismatch, then length under 8, then validatePassword,
                // and each stops at its first failure. For example, "abc" typed twice passes the
                // match check and then fails the length check with a toast.
                if (!pwd.equals(pwd2)) {
                    Pingback2.sendPassportPingback("psprt_liangcimimashurubuyiyang", getPageCode());
                    ConfirmDialog.showOkDialog(activity,
                            getString(R.string.psdk_modify_pwd_apply_notequals),
                            null, "");

                    return;
                }

                if (pwd.length() < 8) {
                    Pingback2.sendPassportPingback("psprt_mimachangduyingweibadaoershigezifu", getPageCode());
                    ToastUtils.showToastText(activity,
                            getString(R.string.psdk_modify_pwd_apply_pwd_length));
                    return;
                }

                // A non-null result is an error message, shown in a dialog; null lets the submit
                // go ahead.
                String error = validatePassword(pwd);
                if (error != null) {
                    ConfirmDialog.showOkDialog(activity, error, null, "");

                } else {
                    // With inspectFlag set, vcode 11 calls pwdChange2 and vcode 8 calls
                    // findPasswd2, both of which read the stored finger key; without it, savePwd2
                    // is called.
                    if(inspectFlag){
                        if (pageActionVcode == 11) {
                            submitPwdByInspectCode(pwd);
                        } else if (pageActionVcode == 8) {
                            submitPwdByEmailCode(pwd);
                        }
                    } else {
                        submitPwdDirect(pwd);
                    }
                }
            }
        });
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting null text fires the watchers, so the clear button, the strength display,
                // the flags and the submit button all update.
                passwordInput.setText(null);
            }
        });
        clearConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPasswordInput.setText(null);
            }
        });

    }


    /**
     * Request code 2 matches the one onVerifyRequired passes to startCaptchaVerify. RESULT_OK
     * resubmits with the returned token, which stays null if no data came back; any other result
     * returns to UNDERLOGIN with a failure toast.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == 2 && resultCode == Activity.RESULT_OK) {
            String token = null;
            if (data != null) {
                token = data.getStringExtra("token");
            }
            submitPwdByToken(token);
        } else if (reqCode == 2) {
            activity.showPage(AccountPageType.UNDERLOGIN.ordinal());
            ToastUtils.showToast(activity, R.string.psdk_modify_pwd_apply_fail);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as readArguments, so onViewCreated restores identical fields from
        // either source.
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putInt("page_action_vcode", pageActionVcode);
        outState.putString("email", email);
        outState.putString("psdk_hidden_phoneNum", hiddenPhoneNum);
        outState.putBoolean("is_from_mobile_verify", isFromMobileVerify);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before initViews, which finds every view through contentView.
        contentView = view;

        // A saved state takes priority over page data when the fragment is recreated.
        if (savedInstanceState == null){
            readArguments();
        } else {
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
            pageActionVcode = savedInstanceState.getInt("page_action_vcode");
            email = savedInstanceState.getString("email");
            hiddenPhoneNum = savedInstanceState.getString("psdk_hidden_phoneNum");
            isFromMobileVerify = savedInstanceState.getBoolean("is_from_mobile_verify");
        }

        initViews();
        bindListeners();

        // Must follow initViews because passwordInput has to be bound first.
        PbUiHelper.applyWindowStyle(passwordInput, activity);

        trackPageEnter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modifypwd_apply;
    }

    @Override
    protected String getPageTitle() {
        return "ModifyPwdApplyUI";
    }

    @Override
    protected String getPageCode() {
        // The code used for pingbacks and error records depends on whether LoginManager reports a
        // pending state.
        return LoginManager.getInstance().isPending() ? "al_findpwd_mstdev" : "al_findpwd_phoneok";
    }

    /**
     * The shared result handler for all three submit calls; the direct save calls it itself, and
     * the other two reach it through requestLoginCallback.
     */
    SavePwdCallback requestCallback = new SavePwdCallback() {
        @Override
        public void onFailure(final String code, final String msg) {
            if (!isAdded())
                return;

            PassportStatistics.recordError(getPageCode(), code);
            // P00159: with inspectFlag set, the phone safety inspection opens; otherwise an error
            // dialog is shown, and dismissing it returns to the MODIFY_PWD_ENTRANCE page.
            if ("P00159".equals(code)) {
                activity.dismissLoading();
                if (inspectFlag) {
                    PhoneSafetyInspectionUI.openInspectPage(activity);
                } else {
                    DialogHelper.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            Pingback2.sendPassportPingback("psprt_P00159_1/1", getPageCode());
                            activity.jumpToPageWithData(AccountPageType.MODIFY_PWD_ENTRANCE.ordinal(), true, null);
                        }
                    });
                }
            } else if ("P00223".equals(code)) {
                // P00223: when a user id is known, phone verification is requested first and the
                // loading indicator stays up until it answers. With no user id, the page goes
                // straight to the safety inspection.
                if (LoginManager.getInstance().getUserInfo() != null && !StringUtils.isEmpty(LoginManager.getInstance().getUserInfo().getUserId())) {
                    LoginApi.requestPhoneVerify(phoneNumber, areaCode, new ResponseCallback<AuthResponse>() {
                        @Override
                        public void onSuccess2(AuthResponse authResponse) {
                            if (!isAdded())
                                return;
                            // A00000 stores the snatch info and finger key and saves user data
                            // before the inspection; any other code goes to the inspection without
                            // storing anything.
                            if ("A00000".equals(authResponse.getCode())) {
                                activity.dismissLoading();
                                LoginRegisterManager.getInstance().setSnatchInfo(authResponse);
                                LoginInfo info = LoginManager.getInstance().getUserInfo();
                                // The login token becomes the finger key for login type 2 with
                                // source 3, and the refresh token otherwise. The inspection and
                                // email-code submits later read this key.
                                if (info.getLoginType() == 2 && info.getLoginSource() == 3) {
                                    LoginRegisterManager.getInstance().setFingerKey(authResponse.getLoginToken());
                                } else {
                                    LoginRegisterManager.getInstance().setFingerKey(authResponse.getRefreshToken());
                                }
                                LoginRegisterManager.getInstance().saveUserData(null);
                                gotoSafetyInspect();
                            } else {
                                activity.dismissLoading();
                                gotoSafetyInspect();
                            }
                        }

                        @Override
                        public void onFailure(Object authResponse) {
                            if (!isAdded())
                                return;
                            activity.dismissLoading();
                            // A failed verification shows the original save error's message and
                            // code, not anything from the verification response.
                            ConfirmDialog.showOkDialog(activity,
                                    msg, code, getPageCode());
                        }
                    });
                }else {
                    activity.dismissLoading();
                    gotoSafetyInspect();
                }

            } else {
                // All other codes dismiss the loading indicator and show the message in a dialog.
                // P00148 also sends a pingback chosen by the pending state.
                activity.dismissLoading();
                if ("P00148".equals(code)) {
                    if (LoginManager.getInstance().isPending()) {
                        Pingback2.sendSimplePingback("al_findpwd_mstdev_setrskpwd");
                    } else {
                        Pingback2.sendSimplePingback("al_findpwd_phone_setrskpwd");
                    }
                }
                ConfirmDialog.showOkDialog(activity,
                        msg, code, getPageCode());
            }
        }

        @Override
        public void onVerifyRequired() {
            // Ends the loading and starts the captcha with request code 2; its result comes back
            // through onActivityResult to submitPwdByToken.
            activity.dismissLoading();
            Pingback2.sendPassportPingback("psprt_P00915", getPageCode());
            PbUiHelper.startCaptchaVerify(activity, activity.getCurrentPage(), 2);
        }


        @Override
        public void onNetworkError() {
            if (!isAdded())
                return;

            activity.dismissLoading();
            Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
            ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
        }

        @Override
        public void onSuccess() {
            if (!isAdded())
                return;

            activity.dismissLoading();
            ToastUtils.showToastText(activity, getString(R.string.psdk_modify_pwd_apply_success));
            // Strength 1 sends the weak pingback, 2 medium and 3 strong; any other value falls
            // through to the default branch.
            switch (pwdStrength) {
                case 2:
                    Pingback2.sendPassportPingback("setpwd_medium", getPageCode());
                    break;
                case 3:
                    Pingback2.sendPassportPingback("setpwd_strong", getPageCode());
                    break;
                case 1:
                    Pingback2.sendPassportPingback("setpwd_weak", getPageCode());
                    break;
                default:
                    Pingback2.sendPassportPingback("", getPageCode());
                    break;
            }

            // Navigation runs only after the success toast and the pingback, and the destination
            // depends on login state and device type.
            navigateAfterApply();
        }
    };

    /**
     * The find- and change-password calls answer through LoginCallback; each outcome goes on to
     * requestCallback.
     */
    LoginCallback requestLoginCallback = new LoginCallback() {
        @Override
        public void onSuccess() {
            requestCallback.onSuccess();
        }

        @Override
        public void onFailure(String code, String msg) {
            requestCallback.onFailure(code, msg);
        }

        @Override
        public void onNetworkError() {
            requestCallback.onNetworkError();
        }
    };
}
