/*
 * Runs a login page, shown as a fragment inside LiteAccountActivity, where the user signs in with
 * a phone number and an SMS code. The number goes through requestSmsCode, which checks the account
 * and then asks for a code. Once onVerifySuccess runs, a 60-second countdown keeps the send button
 * disabled; it is driven by countdownHandler and the static sendStartMillis. A six-character code
 * enables the login button, which runs submitSmsLogin, then verifySmsCode, then loginWithSmsCode.
 * Listeners write phone, account-id and agreement state back into the shared UserSession singleton
 * as the user edits.
 */
package com.iqiyi.pbui.lite;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.SmsLoginCallback;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.iface.PassportApiHelper;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.login.SessionListener;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;

import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import f.h.login.LiteLoginDelegate;
import account.ui.helper.PbUiHelper;
import app.merge.SportMergeHelper;
import app.account.host.SecondVerifyHelper;
import psdk.view.PCheckBox;

/**
 * 手机号短信验证码登录
 */
public class LiteSmsLoginUI extends LiteVerifyPhoneUI implements CountdownHandler.CountdownListener {

    /**
     * Despite its name, this field holds the SMS code the user types: its text is sent as smsCode,
     * and a length of six enables the login button.
     */
    private EditText areaCodeEdit;
    /**
     * 手机号输入框获得或失去焦点时是否切换清除按钮
     **/
    private boolean focusClearEnabled = true;
    /**
     * Clear icon for the phone field; shown only while the field has text and, when focus toggling
     * is enabled, has focus.
     */
    private ImageView phoneClearIcon;
    /**
     * Clear icon for the SMS code field; it follows that field's text and focus the same way.
     */
    private ImageView smsCodeClearIcon;

    /**
     * Static, so it outlives this fragment and resumeCountdown can pick up a running countdown on
     * a new instance; while still 0, getElapsedSeconds is far above 60, so no countdown is
     * resumed.
     */
    public static long sendStartMillis;
    /**
     * Message 1 starts the countdown and message 2 stops it; the handler calls back into
     * onCountdownTick and onCountdownFinished.
     */
    private final CountdownHandler countdownHandler = new CountdownHandler(this);

    private View bottomView;
    private View otherLoginView;
    /**
     * Agreement checkbox from LiteLoginDelegate; may be null, so every use checks for that first.
     */
    private PCheckBox protocolCheckBox;

    private View bottomExtraView;

    /**
     * Copies an optional prefilled phone from the arguments into UserSession; when the phone is
     * missing or empty, nothing is set, not even the area code or area name.
     */
    private void readPhoneArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            String phone = StringUtils.getBundleString(bundle, "phoneNumber");
            if (StringUtils.isEmpty(phone)) {
                return;
            }
            // The encrypt flag is stored as the session's sports-account flag alongside the
            // account id.
            boolean needEncrypt = StringUtils.getBooleanFromBundle(bundle, "phone_need_encrypt");
            UserSession.getInstance().setAccountId(phone);
            UserSession.getInstance().setSportsAccount(needEncrypt);

            areaCode = bundle.getString("areaCode");
            areaName = bundle.getString("areaName");
        }
    }

    private void focusPhoneField() {
        if (phoneInput != null) {
            phoneInput.requestFocus();
        }
    }

    /**
     * 显示短信登录界面
     *
     * @param activity account activity
     */
    public static void start(LiteAccountActivity activity) {
        new LiteSmsLoginUI().showFragment(activity, "LiteSmsLoginUI");
    }

    /**
     * Same as start, but the bundle is attached first so readPhoneArguments can prefill the phone
     * and area.
     */
    public static void startWithArguments(LiteAccountActivity activity, Bundle bundle) {
        LiteSmsLoginUI fragment = LiteSmsLoginUI.newInstance(bundle);
        fragment.showFragment(activity, "LiteSmsLoginUI");
    }

    private void showMessage(String msg) {
        ToastUtils.showToastText(activity, msg);
    }

    /**
     * Second step of login, run after the SMS code is accepted: it asks PassportFacade to log in
     * with the "psms" type and handles the outcome on this page.
     */
    private void loginWithSmsCode(String uname, boolean fromReg) {
        // 开始请求登录接口
        PassportFacade.dispatchRequest(uname, true, "psms", fromReg, new LoginCallback() {

                @Override
                public void onSuccess() {
                    LiteSmsLoginUI.this.reportSubmitSuccess();

                    // Stats and preferences are recorded before the isAdded check, so they are
                    // saved even if the fragment has already been detached.
                    LoginPrefs.setLastLoginWay("LoginBySMSUI");

                    String authorName = PassportFacade.getCurrentUser().getLoginResponse().getUid();
                    PassportPrefs.saveLoginUserContact(authorName);
                    PassportPrefs.saveSuccessLoginUserArea(authorName, areaCode);

                    if (!isAdded()) {
                        return;
                    }
                    countdownHandler.sendEmptyMessage(2); //退出发送到验证码循环

                    PbUiHelper.hideKeyboard(activity);
                    activity.dismissLoading();
                    ToastUtils.showToast(activity, fromReg ? R.string.psdk_phone_my_account_reg_success : R.string.psdk_login_success);
                    // After a fresh registration on a non-fullscreen, unlocked page with the
                    // delegate enabled and a session that is not read-only, the flow continues to
                    // a next page instead of closing; every other success closes the page.
                    if (!activity.isFullScreen() && fromReg && !activity.isUserLocked() && LiteLoginDelegate.getInstance().isEnabled()
                            && !UserSession.getInstance().isReadOnly()) {
                        onNextPageLaunched();
                        LiteLoginDelegate.getInstance().isAgreementChecked(activity);
                    } else {
                        exitPage();
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    // Each callback returns early once the fragment is detached, because activity
                    // and string resources can no longer be used safely.
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    countdownHandler.sendEmptyMessage(2); //退出发送到验证码循环

                    showMessage(msg);
                }

                @Override
                public void onNetworkError() {
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    countdownHandler.sendEmptyMessage(2); //退出发送到验证码循环

                    showMessage(getString(R.string.psdk_net_err));
                }

        });
    }

    private boolean isFocusClearEnabled() {
        return focusClearEnabled;
    }

    protected void setFocusClearEnabled(boolean enabled) {
        focusClearEnabled = enabled;
    }

    /**
     * Keeps the send button tied to phone validity only when more than 60 seconds have passed
     * since the last send; during a countdown the tick handler keeps the button disabled.
     */
    private void onPhoneTextChanged(String phone) {
        boolean isEmpty = StringUtils.isEmpty(String.valueOf(phone));
        phoneClearIcon.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        if (getElapsedSeconds() > 60L) {
            submitButton.setEnabled(isPhoneValid());
        }
    }

    @Override
    public void initRegion() {
        super.initRegion();
    }

    private boolean isValidPhone(String areaCode, String phoneNumber) {
        return StringUtils.isValidPhone(areaCode, phoneNumber);
    }

    /**
     * Guards before requesting a code: without user info it shows the network error toast, and an
     * invalid number for the current area shows the correct-number toast.
     */
    private void submitPhone() {
        if (!hasUserInfo()) {
            ToastUtils.showToast(activity, R.string.psdk_net_err);
            return;
        }
        phoneNumber = getPhoneNumber();
        if (!isValidPhone(areaCode, phoneNumber)) {
            ToastUtils.showToast(activity, R.string.psdk_enter_correct_phonenum);
            return;
        }
        requestSmsCode(phoneNumber);
    }

    @Override
    protected void cancelVerify() {
        // Records a login start with the "psms" type before any code is requested.
        LoginStatistics.onLoginStart(getRpageName(), "psms");
        submitPhone();
    }

    /**
     * Starts the countdown by stamping the start time and sending message 1; the focus moves to
     * the SMS code field so the user can type the code that was just sent.
     */
    @Override
    protected void onVerifySuccess() {
        if (areaCodeEdit != null) {
            areaCodeEdit.requestFocus();
        }
        sendStartMillis = System.currentTimeMillis();
        countdownHandler.sendEmptyMessage(1); //开始发送验证码读秒
    }

    /**
     * 当验证码循环发送时，刷新界面
     */
    @Override
    public void onCountdownTick(int leftseconds) {
        // Ticks can still arrive after detach, so the button is touched only while the fragment is
        // attached.
        if (!isAdded()) {
            return;
        }
        submitButton.setEnabled(false);
        submitButton.setText(getString(R.string.psdk_send_count_authcode, leftseconds));
    }

    /**
     * 重置验证码发送服务
     */
    @Override
    public void onCountdownFinished() {
        if (!isAdded()) {
            return;
        }
        // When the countdown ends, the button is re-enabled only for a valid number; its label
        // always goes back to the get-code text.
        if (isPhoneValid()) {
            submitButton.setEnabled(true);
        }
        submitButton.setText(getString(R.string.psdk_bind_phone_number_get_msg_text));
    }

    @Override
    public void showLoading() {
        activity.showLoadingDefault(null);
    }

    @Override
    public void hideLoading() {
        activity.dismissLoading();
    }

    @Override
    protected int getPageAction() {
        return 4; //埋点行为字段
    }

    @Override
    protected void handleBack() {
        LoginStatistics.onLoginCancel("onBackKeyEvent" + getRpageName());
        goBack();
    }

    /**
     * 请求服务器发送验证码
     */
    protected void requestSmsCode(final String phone) {
        // The login intent is recorded, then the loading dialog is shown; every callback path
        // below either hides it or passes on to requestVerifyCode.
        LoginPrefs.setIntentToLogin("LoginBySMSUI");
        showLoading();
        PassportApiHelper.checkAccount(areaCode, phone, new ResponseCallback<Boolean>() {

            @Override
            public void onSuccess2(Boolean arg0) {
                requestVerifyCode(false, false);
            }

            @Override
            public void onFailure(final Object error) {
                // Error P00159 is treated like success and goes on to request the code; P02040
                // hands off to SportMergeHelper, which sends its result back through
                // onActivityResult with request code 7000.
                if ("P00159".equals(error)) {
                    requestVerifyCode(false, false);
                } else if ("P02040".equals(error)) {
                    hideLoading();
                    SportMergeHelper.tryStartMerge(activity, LiteSmsLoginUI.this, "P02040", 2);
                } else {
                    hideLoading();
                    LoginStatistics.onLoginFailed(getRpageName());
                    // String errors get a dialog with the server text; any other error type falls
                    // back to a generic network toast.
                    if (error instanceof String) {
                        DialogHelper.showErrorDialog(activity, (String) error, null);
                    } else {
                        ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Merge results are routed to SportMergeHelper; every other request code, including the
        // area-code picker's 0, goes to the parent class.
        if (requestCode == 7000) {
            SportMergeHelper.handleMergeResult(activity, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks the code with PassportLoginManager; on success it chains into loginWithSmsCode, so
     * the loading dialog shown here stays up until that second request finishes.
     */
    protected void verifySmsCode(String phoneNumber, String smsCode) {
        StringUtils.hideKeyboard(areaCodeEdit); // 需要隐藏键盘
        activity.showLoadingDefault(null);
        LoginStatContext.getInstance().setBType("psms");
        areaCodeEdit.post(new Runnable() {

            @Override
            public void run() {
            }
        });

        PassportLoginManager.getInstance().smsLogin(getVcodeType(), areaCode, phoneNumber, smsCode, new SmsLoginCallback() {
                @Override
                public void onSuccess(String uname, boolean fromReg) {
                    loginWithSmsCode(uname, fromReg); // 直接进行登陆
                    // The code field is cleared on every outcome, so the same code is never
                    // resubmitted by accident.
                    clearSmsInput();
                }

                @Override
                public void onFailure(String code, String reason) {
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    clearSmsInput();

                    // Errors P00182 and P00180 show a dismissible dialog and skip the
                    // second-verify handling and pingbacks below.
                    if ("P00182".equals(code) || "P00180".equals(code)) {
                        DialogHelper.showDismissibleErrorDialog(activity, reason, null);
                        return;
                    }

                    // SecondVerifyHelper gets a chance to handle the code first; if it does, its
                    // session update resets both inputs and refocuses the phone field.
                    SecondVerifyHelper verifyHelper = new SecondVerifyHelper(activity);
                    if (verifyHelper.handleCodeWithAction(code, reason, new SessionListener() {
                        @Override
                        public void onUpdate() {
                            clearPhoneInput();
                            focusPhoneField();
                            clearSmsInput();
                        }
                    })) {
                        return;
                    }
                    // Only P00405 counts as a wrong code; every other unhandled failure is
                    // reported as a timeout.
                    if ("P00405".equals(code)) {
                        Pingback2.sendSimplePingback("code_error");// 验证码错误
                    } else {
                        // 短信验证码超时
                        Pingback2.sendSimplePingback("code_timeout");
                    }
                    showMessage(reason);

                }

                @Override
                public void onNetworkError() {
                    if (!isAdded()) {
                        return;
                    }

                    clearSmsInput();
                    activity.dismissLoading();
                    Pingback2.sendSimplePingback("code_timeout");
                    showMessage(getString(R.string.psdk_net_err));

                }
            });
    }

    /**
     * Rechecks the phone at submit time, since it may have changed after the code was sent; an
     * invalid phone also clears the code field.
     */
    private void submitSmsLogin(String smsCode) {
        phoneNumber = getPhoneNumber();
        if (!isValidPhone(areaCode, phoneNumber)) {
            ToastUtils.showToast(activity, R.string.psdk_enter_correct_phonenum);
            clearSmsInput();
            return;
        }
        verifySmsCode(phoneNumber, smsCode);
    }

    public void clearSmsInput() {
        if (areaCodeEdit != null) {
            areaCodeEdit.setText("");
        }
    }

    /**
     * Mirrors the session's agreement flag onto the checkbox, so a choice made on another page is
     * shown here.
     */
    public void syncProtocolCheckBox() {
        if (protocolCheckBox == null) {
            return;
        }
        if (UserSession.getInstance().isAgreed()) {
            protocolCheckBox.setChecked(true);
        } else {
            protocolCheckBox.setChecked(false);
        }
    }

    @Override
    public PCheckBox getProtocolCheckBox() {
        return protocolCheckBox;
    }

    /**
     * Visibility hooks read by createView; each defaults to true and can be overridden by
     * subclasses to hide its part of the layout.
     */
    protected boolean isBottomViewVisible() {
        return true;
    }

    protected boolean isOtherLoginVisible() {
        return true;
    }

    protected boolean isThirdPartyViewVisible() {
        return true;
    }

    protected boolean isProtocolVisible() {
        return true;
    }

    /**
     * Pingbacks use this page's rpage name, "pssdkhf-ph", as the block.
     */
    public void reportPhoneFail() {
        Pingback2.sendPingbackWithBlock("pssdkhf-ph-f", "Passport", getRpageName());
    }

    public void reportSubmitSuccess() {
        Pingback2.sendEmbedPingback("pssdkhf-phscs");
    }

    public void reportPageShow() {
        Pingback2.sendPingbackWithBlock("pssdkhf-ph-ps", "Passport", getRpageName());
    }

    public void reportOtherLoginClick() {
        Pingback2.sendPingbackWithBlock("pssdkhf-ph-oc", "Passport", getRpageName());
    }

    @Override
    protected Fragment getFragment() {
        return this;
    }

    @Override
    protected boolean needsExtraStep() {
        return true;
    }

    /**
     * The bundle set here is read by readPhoneArguments when the view is created.
     */
    public static LiteSmsLoginUI newInstance(Bundle bundle) {
        LiteSmsLoginUI fragment = new LiteSmsLoginUI();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getRpageName() {
        return "pssdkhf-ph";
    }

    @Override
    public void onBackKeyHook() {
        Pingback2.sendPingback("pssdkhf_close", "pssdkhf_close", getRpageName());
    }

    @Override
    protected View inflateLayout() {
        return View.inflate(activity, LiteLoginDelegate.getInstance().getLayoutId(activity), null);
    }

    /**
     * Builds the view and wires the listeners before it reads the arguments, fills the phone and
     * resumes the countdown, so the watchers already react to that prefilled state.
     */
    @Override
    public View createView(Bundle savedInstanceState) {
        View contentView = inflateLayout();

        View titleBar = activity.getTitleBarView();
        titleBar.setVisibility(View.VISIBLE);

        otherLoginView = contentView.findViewById(R.id.psdk_other_login);
        otherLoginView.setVisibility(isOtherLoginVisible() ? View.VISIBLE : View.INVISIBLE);

        phoneClearIcon = (ImageView) contentView.findViewById(R.id.psdk_phone_clear);
        smsCodeClearIcon = (ImageView) contentView.findViewById(R.id.psdk_sms_code_clear);
        protocolCheckBox = LiteLoginDelegate.getInstance().getAgreementCheckBox(contentView);
        syncProtocolCheckBox();

        if (protocolCheckBox != null) {
            // Checking the box sets both the agreement flag and the third-party flag in the
            // session to the same value.
            protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    UserSession.getInstance().setAgreed(isChecked);
                    if (isChecked) {
                        UserSession.getInstance().setFromThirdParty(true);
                    } else {
                        UserSession.getInstance().setFromThirdParty(false);
                    }
                }
            });

        }
        phoneClearIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the phone also re-enables the field, turns focus toggling back on and
                // resets the session account id and sports flag that readPhoneArguments may have
                // set.
                phoneInput.setText("");
                phoneInput.setEnabled(true);
                setFocusClearEnabled(true);
                UserSession.getInstance().setAccountId("");
                UserSession.getInstance().setSportsAccount(false);
            }
        });
        submitButton = (TextView) contentView.findViewById(R.id.tv_submit);
        titleView = (TextView) contentView.findViewById(R.id.tv_sms_login);

        areaCodeView = (TextView) contentView.findViewById(R.id.phone_my_account_region_choice);
        areaCodeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Pingback2.sendPassportPingback("psprt_region", getRpageName());
                PbUiHelper.hideKeyboard(activity);
                Intent intent = new Intent(activity, AreaCodeListActivity.class);
                // The picker style is 2 in fullscreen and 1 otherwise; its result comes back with
                // request code 0.
                if (activity.isFullScreen()) {
                    intent.putExtra("KEY_STYLE", 2);
                } else {
                    intent.putExtra("KEY_STYLE", 1);
                }
                intent.putExtra("KEY_AREA_TYPE", 1);
                startActivityForResult(intent, 0);
            }
        });

        areaCodeEdit = (EditText) contentView.findViewById(R.id.et_areacode);
        onPhoneInputReady(areaCodeEdit);
        areaCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    smsCodeClearIcon.setVisibility(View.INVISIBLE);
                } else {
                    // On focus gain the clear icon appears only if there is text; on focus loss it
                    // is hidden regardless.
                    if (!StringUtils.isEmpty(areaCodeEdit.getText().toString())) {
                        smsCodeClearIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        areaCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Returning true consumes the Done action, both when a toast was shown and
                    // when login was triggered.
                    return checkInputBeforeSubmit();
                }
                return false;
            }
        });
        smsCodeClearIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                areaCodeEdit.setText("");
                areaCodeEdit.setEnabled(true);
            }
        });
        areaCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEmpty = StringUtils.isEmpty(String.valueOf(s));
                smsCodeClearIcon.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                // The login button is enabled only at exactly six characters; for example, "12345"
                // keeps it disabled and "123456" enables it.
                if (s.length() == 6) {
                    titleView.setEnabled(true);
                    return;
                }
                titleView.setEnabled(false);
            }
        });

        bottomView = contentView.findViewById(R.id.psdk_lite_bottom_view);
        bottomView.setVisibility(isBottomViewVisible() ? View.VISIBLE : View.INVISIBLE);

        phoneInput = (EditText) contentView.findViewById(R.id.et_phone);
        onPhoneInputReady(phoneInput);
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onPhoneTextChanged(String.valueOf(s));
                // Text containing "*" is treated as a masked prefilled number, so it does not
                // overwrite the account id and sports flag already in the session.
                if (!String.valueOf(s).contains("*")) {
                    UserSession.getInstance().setAccountId(String.valueOf(s));
                    UserSession.getInstance().setSportsAccount(false);
                }
            }

        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus toggling is off, focus changes leave the phone clear icon as it is.
                if (!isFocusClearEnabled()) {
                    return;
                }
                if (!hasFocus) {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                } else {
                    if (!StringUtils.isEmpty(phoneInput.getText().toString())) {
                        phoneClearIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The send button forwards to the parent's cancelClickListener.
                cancelClickListener.onClick(arg0);
            }
        });
        titleView.setEnabled(false);
        titleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // saveProtocolIfNeeded runs before the agreement check, so its effect on the
                // session flag is seen; without agreement a protocol tip is shown and no request
                // is made.
                saveProtocolIfNeeded();
                if (UserSession.getInstance().isAgreed()) {
                    submitSmsLogin(String.valueOf(areaCodeEdit.getText()));
                } else {
                    ToastUtils.showProtocolTip(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
                }
            }
        });
        activity.setImageSize(phoneClearIcon, R.drawable.psdk_close_gray_icon_dark, R.drawable.psdk_close_gray_icon);
        activity.setImageSize(smsCodeClearIcon, R.drawable.psdk_close_gray_icon_dark, R.drawable.psdk_close_gray_icon);

        // Arguments are read before initRegion and fillPhoneNumber, so the area and account id
        // they carry are already in place.
        readPhoneArguments();
        initRegion();
        fillPhoneNumber(phoneInput);
        onInitView();
        // Called directly so the clear icon and send button match the field's current text even if
        // no text change fired.
        onPhoneTextChanged(phoneInput.getText().toString());

        // Restores the countdown if a code was sent less than 60 seconds ago, even by an earlier
        // instance of this page.
        resumeCountdown();

        LiteLoginDelegate.getInstance().onThirdPartyLogin(activity, contentView, thirdPartyHelper, this);
        TextView tvProtocol = (TextView) contentView.findViewById(R.id.psdk_tv_protocol);
        PbUiHelper.setProtocolText(activity, tvProtocol);
        tvProtocol.setVisibility(isProtocolVisible() ? View.VISIBLE : View.INVISIBLE);

        bottomExtraView = LiteLoginDelegate.getInstance().findOtherWayView(contentView);
        if (bottomExtraView != null) {
            bottomExtraView.setVisibility(isThirdPartyViewVisible() ? View.VISIBLE : View.INVISIBLE);
        }

        Pingback2.sendEmbedPingback(getRpageName());

        return wrapContentView(contentView);
    }

    protected void onInitView() {}

    private void resumeCountdown() {
        long seconds = getElapsedSeconds();
        if (seconds < 60L) {
            // For example, a send 25 seconds ago gives 25 elapsed, so the countdown restarts at 35
            // instead of 60.
            countdownHandler.setCountdown(60 - (int) seconds);
            countdownHandler.sendEmptyMessage(1);
        }
    }

    private void clearPhoneInput() {
        if (phoneInput != null) {
            phoneInput.setText("");
            phoneNumber = "";
        }
    }

    /**
     * Checks in order: phone validity, then an empty code, then a code length other than six, each
     * with its own toast; if all pass and the login button is enabled, it clicks it.
     */
    private boolean checkInputBeforeSubmit() {
        if (phoneInput != null && !isPhoneValid()) {
            ToastUtils.showToast(activity, R.string.psdk_lite_input_phone);
            return true;
        }
        if (areaCodeEdit != null && areaCodeEdit.length() == 0) {
            ToastUtils.showToast(activity, R.string.psdk_enter_areacode);
            return true;
        }
        if (areaCodeEdit != null && areaCodeEdit.length() != 6) {
            ToastUtils.showToast(activity, R.string.psdk_areacode_wrong);
            return true;
        }
        if (titleView != null && titleView.isEnabled()) {
            titleView.callOnClick();
            return true;
        }
        return false;
    }

    private long getElapsedSeconds() {
        // Math.abs keeps the result non-negative even if the clock moved back; integer division
        // truncates, so 59,999 ms counts as 59 seconds.
        return Math.abs(System.currentTimeMillis() - sendStartMillis) / 1000;
    }
}
