/*
 * Builds a phone-or-email and password login form and sends the credentials through a
 * LoginPresenter, which reports back through the LoginView callbacks in this class. The login
 * button is enabled only when a password is typed and isInputValid accepts the account text. A
 * saved account may be shown masked with '*'; getPhoneNumber maps it back to the real account id
 * or name before any request. Server result codes from onResult go through handleLoginCode to
 * dialogs, SMS login, account verification or account merge. Token second steps start in
 * onAccountInfo or onActivityResult and end in loginWithToken. createView must run first, since
 * most methods read the views and presenter it sets.
 */
package com.iqiyi.pui.lite;

import org.velreren.context.area.AreaManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginPresenter;
import com.iqiyi.passportsdk.login.LoginRequest;
import com.iqiyi.passportsdk.login.LoginView;
import com.iqiyi.passportsdk.mdevice.Device;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.PassportInitUtils;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PasswordPrefs;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.FingerPrintHelper;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;

import account.ui.helper.PbUiHelper;
import app.merge.SportMergeHelper;
import app.account.host.SecondVerifyHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import psdk.view.PCheckBox;

/**
 * 普通密码页面基类，简化类页面包含交互，并增加指纹功能
 */
public abstract class AbsLiteSuperPwdLoginUI extends LiteBaseFragment implements View.OnClickListener, LoginView {
    
    /**
     * Shows "+" followed by areaCode; assigned in initViews and written by initRegion and by the
     * area-code result in onActivityResult.
     */
    protected TextView areaCodeView;
    
    /**
     * Holds a phone number or email typed by the user, or a saved account that may be masked with
     * '*'.
     */
    private EditText phoneEditText;
    private ImageView clearPhoneView;
    
    /**
     * Updated by the password watcher; updateLoginButton combines it with isInputValid.
     */
    private boolean passwordNotEmpty;
    /**
     * Created in createView, so login calls before that would fail.
     */
    private LoginRequest presenter;
    private View rootView;
    
    private View forgetPwdView;
    private EditText passwordEditText;
    private ImageView clearPasswordView;
    private TextView loginButton;
    
    /**
     * Read from the "show_type" argument; stays 0 when there are no arguments or the key is
     * absent.
     */
    protected int showType;
    
    /**
     * Area code digits without the plus sign, for example "86"; sent with every login request.
     */
    private String areaCode;
    private String areaName;
    
    private PCheckBox protocolCheckBox;
    protected LiteOwvView owvView;
    private View bottomLayout;
    /**
     * Turned off while the phone field holds a masked saved account, which stops the phone focus
     * listener from changing the clear icon.
     */
    private boolean inputEnabled = true;
    
    /**
     * Records the error for each code, then picks a reaction. A null or empty code becomes ""
     * first, because a switch on a null String throws NullPointerException; "" falls to the
     * default toast.
     */
    private void handleLoginCode(String code, String message) {
        if (StringUtils.isEmpty(code)) code = "";
        PassportStatistics.recordError(getRpage(), code);
        switch (code) {
            case "P00117":
                Pingback2.sendSimplePingback("al_ronpwd");
                showErrorDialog(message);
                break;
            // The SMS login page opens only when the input is unmasked and a valid phone. In
            // every other case the server message is shown in a dialog.
            case "P00108"://账号未注册
                Pingback2.sendPassportPingback("psprt_go2reg", "al_noreg");
                if (!isPhoneMasked() && NetworkUtils.isValidPhone(getPhoneInput())) {
                    ToastUtils.showToast(activity, R.string.psdk_account_not_register);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBaseLine", true);
                    bundle.putString("areaCode", getAreaCode());
                    bundle.putString("areaName", getAreaName());
                    bundle.putString("phoneNumber", getPhoneNumber());
                    LiteSmsLoginUI.startWithArguments(activity, bundle);
                    onNextPageLaunched();
                } else {
                    showErrorDialog(message);
                }
                break;
            // Sends the user to account verification with the security flag set.
            case "P00159":
                gotoVerifyAccount();
                break;
            case "P00125":
                Pingback2.sendSimplePingback("al_fgtpwd");
                // Shows the server message; P00119 below passes null, so showWrongPwdDialog falls
                // back to its built-in text.
                showWrongPwdDialog(message, "al_fgtpwd");
                break;
            case "P00119":
                Pingback2.sendSimplePingback("al_fgtpwd");
                showWrongPwdDialog(null, "al_fgtpwd");
                break;
            case "P02040":
                SportMergeHelper.tryStartMerge(activity, activity.getFragment(), code, 1);
                break;
            default:
                // For message m and code c the toast reads m(c); a null message prints as "null".
                ToastUtils.showToastMessage(this.activity, message + "(" + code + ")");
                break;
        }
    }
    
    /**
     * The left button is always wired and routes to onClick. The middle button appears only when
     * mobile login is enabled, and the finger button only when finger login is available.
     */
    private void initChangeButtons() {
        TextView tv = rootView.findViewById(R.id.psdk_change_left_tv);
        tv.setText(getChangeText());
        tv.setOnClickListener(this);
        
        //判断是否开启移动认证
        if (MobileLoginHelper.isMobileSdkEnable(activity)) {
            TextView middle = rootView.findViewById(R.id.psdk_change_middle_tv);
            middle.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.psdk_change_middle_line).setVisibility(View.VISIBLE);
            middle.setText(getString(R.string.psdk_login_by_mobile));
            middle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mobile login starts without checking the agreement flag, unlike the finger
                    // and password buttons.
                    saveProtocolIfNeeded();
                    Pingback2.sendPingbackWithBlock(getOcRpage(),
                            "Passport", getRpage());
                    MobileLoginHelper.loginWithPrefetch(activity, AbsLiteSuperPwdLoginUI.this);
                }
            });
        }
        
        if (isFingerLoginAvailable()) {
            TextView finger = rootView.findViewById(R.id.psdk_change_right_tv);
            View line = rootView.findViewById(R.id.psdk_change_right_line);
            finger.setVisibility(View.VISIBLE);
            finger.setText(getString(R.string.psdk_login_by_finger));
            line.setVisibility(View.VISIBLE);
            finger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // saveProtocolIfNeeded runs before the agreement check. Without agreement, the
                    // toast points at protocolCheckBox and no login starts.
                    saveProtocolIfNeeded();
                    if (!UserSession.getInstance().isAgreed()) {
                        ToastUtils.showToastWithCheckBox(activity, protocolCheckBox, com.iqiyi.psdk.baseui.R.string.psdk_not_select_protocol_info);
                        return;
                    }
                    Pingback2.sendPingbackWithBlock(getFingerRpage(),
                            "Passport", getRpage());
                    checkNetworkAndLogin(activity);
                }
            });
            // Once finger login is available, it is attempted immediately during view setup, not
            // only when the button is tapped.
            loginIfNetworkOk(activity);
        }
    }
    
    /**
     * True only for non-empty text that contains '*'; an empty field counts as unmasked.
     */
    private boolean isPhoneMasked() {
        String inputPhone = phoneEditText.getText().toString();
        return !StringUtils.isEmpty(inputPhone) && inputPhone.contains("*"); //带*视为脱敏手机号
    }
    
    /**
     * Checks run in order. Empty text fails. With a network connection, any non-empty text passes.
     * Offline, unmasked text must be a valid phone or email. Masked text passes only when the
     * saved session is a sports account or has a bound phone.
     */
    private boolean isInputValid() {
        String phone = getPhoneInput();
        if (StringUtils.isEmpty(phone)) return false;
        if (NetworkUtils.isNetworkAvailable(activity)) return true;
        if (!phone.contains("*"))//不带星用户自己输入视为编辑过
            return NetworkUtils.isValidPhone(phone) || NetworkUtils.isValidEmail(phone);
        //带星为自动填入，需要进行判断是否与用户相关
        UserSession session = UserSession.getInstance();
        return session.isSportsAccount() || session.isPhoneBound(); //体育账号或者手机号账号
    }
    
    private void openSecurityPage() {
        PbUiHelper.startAccountActivityDefault(activity, 48);
    }
    
    /**
     * Puts the resolved account under both "to_verify_account" and "phoneNumber", adds the area
     * code, area name and security=true, and hands the bundle to the activity with result code
     * 6100. Reached from P00159 and from verify level 3 in onAccountInfo.
     */
    private void gotoVerifyAccount() {
        Bundle bundle = new Bundle();
        String phoneNumber = getPhoneNumber();
        bundle.putString("to_verify_account", phoneNumber);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", getAreaCode());
        bundle.putString("areaName", getAreaName());
        bundle.putBoolean("security", true);
        activity.dispatchResultCode(6100, false, false, bundle);
    }
    
    /**
     * onClick disables the button before this call, so the early return must re-enable it;
     * otherwise dismissLoading does. The user id uses the resolved account, so masked input sends
     * the real id.
     */
    private void doLogin() {
        PassportHelper.clearLoginCallbacks();
        if (!hasUserInfo()) {
            ToastUtils.showToast(activity, R.string.psdk_net_err);
            setLoginEnabled(true);
            return;
        }
        LoginManager.getInstance().setUserId(getPhoneNumber());
        StringUtils.hideKeyboard(passwordEditText);
        LoginStatistics.onLoginStart(getRpage(), "ppwd");
        presenter.loginByCode(getAreaCode(),
                getPhoneNumber(),
                passwordEditText.getText().toString());
    }
    
    /**
     * Resends the same area code, resolved account and password, now with a token. It is
     * package-private so TokenLoginRunnable can call it. The token is null when an activity result
     * arrives without data.
     */
    final void loginWithToken(String token) {
        presenter.loginByAccount(getAreaCode(),
                getPhoneNumber(),
                passwordEditText.getText().toString(),
                token);
    }
    
    /**
     * Leaves showType unchanged when the fragment has no arguments.
     */
    private void readShowType() {
        Bundle data = getArguments();
        if (data != null) {
            showType = data.getInt("show_type");
        }
    }
    
    /**
     * Runs from both text watchers and after an area change, keeping the button in step with both
     * fields.
     */
    private void updateLoginButton() {
        setLoginEnabled(passwordNotEmpty && isInputValid());
    }
    
    /**
     * A saved area code from LoginPrefs wins, and areaName is taken from prefs before the branch.
     * When no code is saved, the default is "886" in the Taiwan region and "86" elsewhere, with
     * the matching localized region name replacing areaName.
     */
    private void initRegion() {
        String a = LoginPrefs.getLoginKeyA();
        areaName = LoginPrefs.getLoginKeyB();
        if (!TextUtils.isEmpty(a)) {
            areaCode = a;
            areaCodeView.setText("+" + areaCode);
        } else {
            boolean isTaiwan = AreaManager.isTaiwan();
            areaCode = isTaiwan ? "886" : "86";
            areaName = activity.getString(isTaiwan ? R.string.psdk_phone_my_setting_region_taiwan
                    : R.string.psdk_phone_my_setting_region_mainland);
            areaCodeView.setText("+" + areaCode);
        }
    }
    
    @Override
    public void onBackKeyHook() {
        Pingback2.sendPingback("pssdkhf_close", "pssdkhf_close",
                getRpage());
    }
    
    /**
     * Order matters. The presenter and login button are set before listeners can fire.
     * passwordEditText is found before initViews attaches watchers to it. initRegion runs after
     * initViews assigns areaCodeView.
     */
    @Override
    public View createView(Bundle state) {
        activity.getFrameView().setVisibility(View.VISIBLE);
        rootView = inflateLayout();
        
        readShowType();
        
        presenter = new LoginPresenter(this);
        loginButton = rootView.findViewById(R.id.tv_login);
        
        protocolCheckBox = rootView.findViewById(R.id.psdk_cb_protocol_info);
        // Runs before the change listener is attached, so setting the initial state does not write
        // back to UserSession.
        refreshProtocolCheck();
        if (protocolCheckBox != null) {
            protocolCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Mirrors the checkbox into the session: checked sets both the agreed
                            // and third-party flags to true, and unchecked sets both to false.
                            UserSession.getInstance().setAgreed(isChecked);
                            if (isChecked) {
                                UserSession.getInstance().setFromThirdParty(true);
                            } else {
                                UserSession.getInstance().setFromThirdParty(false);
                            }
                        }
                    });
        }
        
        loginButton.setOnClickListener(this);
        
        //密码模块
        passwordEditText = rootView.findViewById(R.id.et_pwd);
        clearPasswordView = rootView.findViewById(R.id.img_delete_b);
        
        forgetPwdView = rootView.findViewById(R.id.tv_forget_pwd);
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                gotoFindPwd();
            }
        });
        
        clearPasswordView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing the text fires the password watcher, which hides the clear icon and
                // re-evaluates the login button.
                passwordEditText.setText("");
            }
        });
        this.activity.setImageSize(clearPasswordView, R.drawable.psdk_close_gray_icon_dark,
                R.drawable.psdk_close_gray_icon);
        
        initViews();
        
        initRegion();
        
        Pingback2.sendEmbedPingback(getRpage());
        return wrapContentView(rootView);
    }
    
    /**
     * Once createView has attached the listener, a state change made here also writes setAgreed
     * and setFromThirdParty back to the session.
     */
    public void refreshProtocolCheck() {
        if (protocolCheckBox == null) return;
        if (UserSession.getInstance().isAgreed()) {
            protocolCheckBox.setChecked(true);
        } else {
            protocolCheckBox.setChecked(false);
        }
    }
    
    /**
     * Sports accounts are masked with maskWithDefault before display. Text containing '*' locks
     * the field and its focus handling until the phone clear button resets them. The cursor is
     * placed at the end.
     */
    protected void fillSavedPhone(EditText editText) {
        if (editText == null) return;
        UserSession session = UserSession.getInstance();
        String phone = session.getAccountId();
        if (!StringUtils.isEmpty(phone)) {
            if (session.isSportsAccount()) phone = PbUiHelper.maskWithDefault("", phone);
            editText.setText(phone);
            editText.setSelection(editText.getText().length());
            if (phone.contains("*")) {
                setInputEnabled(false);
                editText.setEnabled(false);
            }
        }
    }
    
    /**
     * Must run after owvView is found; subclasses may override it.
     */
    protected void initOwv() {
        owvView.setupLoginDefault(this, thirdPartyHelper, getRpage());
    }
    
    public void initViews() {
        
        bottomLayout = rootView.findViewById(R.id.psdk_bottom_layout);
        
        areaCodeView = rootView.findViewById(R.id.phone_my_account_region_choice);
        // Opens the area list with request code 0, which onActivityResult handles. The style extra
        // is 2 in landscape and 1 in portrait.
        areaCodeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PbUiHelper.hideKeyboard(activity);
                Intent intent = new Intent(activity, AreaCodeListActivity.class);
                if (activity.isLandscape()) {
                    //全屏//横屏
                    intent.putExtra("KEY_STYLE", 2);
                } else {
                    //不是横屏
                    intent.putExtra("KEY_STYLE", 1);
                }
                intent.putExtra("KEY_AREA_TYPE", 1);
                AbsLiteSuperPwdLoginUI.this.startActivityForResult(intent, 0);
            }
        });
        
        //手机号登录
        clearPhoneView = rootView.findViewById(R.id.img_delete_t);
        clearPhoneView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Besides the text, this wipes the saved session account, sports and bound-phone
                // flags, and name. After that, getPhoneNumber and isInputValid no longer treat
                // input as a saved masked account, and editing is unlocked.
                phoneEditText.setText(null);
                //清空已保存的账号信息
                UserSession.getInstance().setAccountId("");
                UserSession.getInstance().setSportsAccount(false);
                UserSession.getInstance().setPhoneBound(false);
                UserSession.getInstance().setAccountName("");
                phoneEditText.setEnabled(true);
                setInputEnabled(true);
            }
        });
        this.activity.setImageSize(clearPhoneView, R.drawable.psdk_close_gray_icon_dark,
                R.drawable.psdk_close_gray_icon);
        //登录协议
        TextView agreementView = rootView.findViewById(R.id.psdk_tv_protocol);
        
        PbUiHelper.setProtocolText(activity, agreementView);
        
        //设置电话号码为已有id
        phoneEditText = rootView.findViewById(R.id.et_phone);
        onPhoneInputReady(phoneEditText);
        // Filled before the watcher below is added, so setText here triggers no watcher;
        // updateClearPhone is called by hand instead.
        fillSavedPhone(phoneEditText);
        
        updateClearPhone(phoneEditText.getText());
        phoneEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                updateClearPhone(s);
                updateLoginButton();
                // Only empty text or a valid phone is saved as the session account, and it clears
                // the sports flag. Masked text, emails and partial numbers leave the session
                // untouched, so a masked value can still be mapped back by getPhoneNumber.
                if (StringUtils.isEmpty(String.valueOf(s)) ||
                        NetworkUtils.isValidPhone(String.valueOf(s))) {
                    UserSession.getInstance().setAccountId(String.valueOf(s));
                    UserSession.getInstance().setSportsAccount(false); //输入修改为邮箱或数字账号都不是体育帐号
                }
            }
        });
        
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Ignored while input is locked for a masked account, so the clear icon keeps the
                // state updateClearPhone gave it.
                if (!isTextWatchEnabled()) {
                    return;
                }
                // INVISIBLE on blur keeps layout space; on focus the icon shows only when there is
                // text.
                if (!hasFocus) {
                    clearPhoneView.setVisibility(View.INVISIBLE);
                } else {
                    if (StringUtils.isEmpty(phoneEditText.getText().toString())) {
                        return;
                    }
                    clearPhoneView.setVisibility(View.VISIBLE);
                }
            }
        });
        
        passwordEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // GONE for empty text removes the icon from layout, while blur uses INVISIBLE.
                if (s == null || s.length() <= 0) {
                    clearPasswordView.setVisibility(View.GONE);
                } else {
                    clearPasswordView.setVisibility(View.VISIBLE);
                }
                // A null Editable returns before passwordNotEmpty is changed.
                if (s == null) return;
                passwordNotEmpty = s.toString().length() != 0;
                updateLoginButton();
            }
        });
        onPhoneInputReady(passwordEditText);
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearPasswordView.setVisibility(View.INVISIBLE);
                } else {
                    if (StringUtils.isEmpty(passwordEditText.getText().toString())) {
                        return;
                    }
                    clearPasswordView.setVisibility(View.VISIBLE);
                }
            }
        });
        
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled; other actions return false so the default
                // editor handling proceeds.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return onEnterPressed();
                }
                return false;
            }
        });
        
        CheckBox showPwdView = rootView.findViewById(R.id.cb_show_passwd);
        showPwdView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Adds the visible-password variation when checked. The choice is saved in
                // PasswordPrefs and restored below on the next visit.
                if (isChecked) {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD); //文本类型密码
                } else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD); //文本类型密码
                }
                //光标跳到后面
                passwordEditText.setSelection(passwordEditText.getText().length());
                PasswordPrefs.setShowPassword(isChecked);
            }
        });
        // Applies the saved choice before setChecked. setChecked fires the listener only when it
        // changes the state, and then reapplies the same input type and preference.
        boolean showPasswordText = PasswordPrefs.isShowPassword();
        if (showPasswordText) {
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD); //文本类型密码
        } else {
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD); //文本类型密码
        }
        showPwdView.setChecked(showPasswordText);
        
        // Placed after protocolCheckBox and the password views exist, because the buttons read
        // them and finger login may start right here.
        initChangeButtons();
        
        // owvView must be assigned before initOwv uses it.
        owvView = rootView.findViewById(R.id.other_lite_way_view);
        initOwv();
    }
    
    protected boolean isShowTypeOne() {
        return this.showType == 1;
    }
    
    /**
     * Null-safe, so callbacks and watchers can call it without knowing whether the button was
     * found.
     */
    protected void setLoginEnabled(boolean enabled) {
        if (loginButton != null) loginButton.setEnabled(enabled);
    }
    
    private boolean isTextWatchEnabled() {
        return inputEnabled;
    }
    
    protected void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }
    
    /**
     * Sets only visibility; the focus listener also hides the icon on blur.
     */
    private void updateClearPhone(Editable s) {
        if (s == null || s.length() <= 0) {
            clearPhoneView.setVisibility(View.GONE);
        } else {
            clearPhoneView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void showLoading() {
        // Every LoginView callback here returns early once the fragment is detached, so late
        // results do not touch the activity.
        if (!isAdded()) return;
        this.activity.showLoadingDefault(
                this.activity.getString(R.string.psdk_loading_login));
    }
    
    @Override
    public void dismissLoading() {
        if (!isAdded()) return;
        // Re-enables the button that onClick disabled before starting a login.
        setLoginEnabled(true);
        this.activity.dismissLoading();
    }
    
    /**
     * Saves the VIP state as 0, clears the session, shows a toast and stores the uid with its area
     * code. If an SMS code was sent, the must-change-password check runs. Otherwise, when
     * verification is required, an account page opens (8 if phone binding is required, else 3) and
     * the page exits. In the remaining case it goes back. This callback is also reached by request
     * code 102 in onActivityResult.
     */
    @Override
    public void onAuthSucceeded() {
        if (!isAdded()) return;
        
        VipInfoUtils.saveVipState(0);
        Pingback2.sendEmbedPingback(getSuccessRpage());
        
        PassportFacade.getAccountManager().getOperations().clearSession();
        ToastUtils.showToastMessage(activity, getString(
                com.iqiyi.psdk.baseui.R.string.psdk_login_success));
        String uid = PassportFacade.getCurrentUser().getLoginResponse().getUid();
        PassportPrefs.saveLoginUserContact(uid);
        PassportPrefs.saveSuccessLoginUserArea(uid, getAreaCode());
        
        PbUiHelper.hideKeyboard(activity);
        if (LoginManager.getInstance().isSmsCodeSent()) {
            checkMustChangePwd();
        } else if (PassportHelper.isVerifyRequired()) {
            if (PassportConfig.isBindPhoneRequired()) {
                PbUiHelper.startAccountActivityDefault(activity, 8);
                UserSession.getInstance().setSmsSupported(false);
            } else {
                PbUiHelper.startAccountActivityDefault(activity, 3);
                UserSession.getInstance().setSmsSupported(false);
            }
            exitPage();
        } else {
            goBack();
        }
    }
    
    @Override
    public void onCancel() {
        if (!isAdded()) return;
        Pingback2.sendPassportPingback("psprt_P00803", getRpage());
        PbUiHelper.hideKeyboard(activity);
        // Opens the account activity with 29, then leaves this page.
        PbUiHelper.startAccountActivityDefault(activity, 29);
        exitPage();
    }
    
    @Override
    public void onError(String code, String message) {
        if (!isAdded()) return;
        // Errors go to SecondVerifyHelper, not to handleLoginCode, which serves only onResult.
        SecondVerifyHelper helper = new SecondVerifyHelper(activity);
        helper.handleCode(code, message);
    }
    
    @Override
    public void onTimeout() {
        if (!isAdded()) return;
        ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
    }
    
    @Override
    public void onFinish() {
        if (!isAdded()) return;
        Pingback2.sendPassportPingback("psprt_P00807", getRpage());
        PbUiHelper.hideKeyboard(activity);
        // Turns off automatic cookie saving and turns on remembered login before opening the
        // account activity with 16.
        LoginManager.getInstance().setAutoSaveCookie(false);
        LoginManager.getInstance().setRememberLogin(true);
        PbUiHelper.startAccountActivityDefault(activity, 16);
        UserSession.getInstance().setSmsSupported(false);
        exitPage();
    }
    
    @Override
    public void onWarningMessage(String message) {
        if (!isAdded()) return;
        // The dialog text comes from fixed string resources; confirming exits the page.
        ConfirmDialog.createSimpleDialog(activity, getString(R.string.psdk_verification_phone_entrance_title),
                getString(R.string.psdk_system_preserve),
                getString(R.string.psdk_phone_my_account_cancel),
                getString(R.string.psdk_btn_OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AbsLiteSuperPwdLoginUI.this.exitPage();
                    }
                }, true);
    }
    
    @Override
    public void onSwitchAccount() {
        if (!isAdded()) return;
        Pingback2.sendPassportPingback("psprt_P00801", getRpage());
        PbUiHelper.hideKeyboard(activity);
        PassportHelper.showNewDeviceDialog(activity, getRpage());
    }
    
    @Override
    public void onAccountInfo(LoginInfo info) {
        // Verify level 3 re-enables the button and opens verification instead of any token step.
        // Type 11 logs in by token with a device fingerprint; on success PhoneLoginCallback calls
        // loginWithToken on the main thread. Other types start slide detection with request code
        // 1502, whose result reaches loginWithToken through onActivityResult.
        if (!isAdded() || info == null) return;
        if (info.getVerifyLevel() == 3) {
            setLoginEnabled(true);
            gotoVerifyAccount();
            return;
        }
        
        int type = info.getType();
        String token = info.getToken();
        
        LogUtils2.log("AbsLiteSuperPwdLoginUI", "onP00223 token received");
        if (type == 11) {
            String payload = FingerPrintHelper.getFingerPrint();
            PassportInitUtils.loginByToken(activity, token, payload, new PhoneLoginCallback(AbsLiteSuperPwdLoginUI.this, token));
        } else {
            PbUiHelper.startSlideSecureDetect(this.activity, this,
                    1502, token, 0);
        }
    }
    
    @Override
    public void onMessage(String message) {
        if (!isAdded()) return;
        PassportHelper.showLoginProtectDialog(activity, message, getRpage());
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen region updates the code, the label and the button state. It is saved to
        // LoginPrefs so initRegion restores it next time.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Region info = (Region) data.getSerializableExtra("region");
            if (info != null) {
                areaCode = info.acode;
                updateLoginButton();
                areaCodeView.setText("+" + areaCode);
                LoginPrefs.setLoginKeyA(areaCode);
                LoginPrefs.setLoginKeyB(info.name);
                areaName = info.name;
            }
        } else if (((requestCode == 1501 || requestCode == 1502) && resultCode == Activity.RESULT_OK)) {
            String token = data != null ? data.getStringExtra("token") : null;
            loginWithToken(token);
        } else if (requestCode == 7000) {
            SportMergeHelper.handleMergeResult(activity, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            onAuthSucceeded();
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The login button is disabled before doLogin to block repeated taps. Without agreement,
        // the toast points at the checkbox and the button stays enabled.
        if (id == R.id.tv_login) {
            saveProtocolIfNeeded();
            if (UserSession.getInstance().isAgreed()) {
                setLoginEnabled(false);
                Pingback2.sendPingbackWithBlock(getLoginRpage(),
                        "Passport", getRpage());
                doLogin();
            } else {
                ToastUtils.showToastWithCheckBox(activity, protocolCheckBox, com.iqiyi.psdk.baseui.R.string.psdk_not_select_protocol_info);
            }
        } else if (id == R.id.psdk_change_left_tv) {
            saveProtocolIfNeeded();
            Pingback2.sendPingbackWithBlock(getMsgRpage(),
                    "Passport", getRpage());
            LiteSmsLoginUI.start(activity);
            onNextPageLaunched();
        }
    }
    
    /**
     * Returns true when the key is consumed by a toast or a click. It returns false only when both
     * fields pass but the button is disabled, for example while a login is in progress, leaving
     * the key to the editor.
     */
    private boolean onEnterPressed() {
        if (phoneEditText != null && !isInputValid()) {
            ToastUtils.showToast(activity, com.iqiyi.psdk.baseui.R.string.psdk_lite_enter_phone_or_email_new);
            return true;
        } else if (passwordEditText != null && passwordEditText.length() == 0) {
            ToastUtils.showToast(activity, com.iqiyi.psdk.baseui.R.string.psdk_lite_enter_pwd_new);
            return true;
        } else if (loginButton != null && loginButton.isEnabled()) {
            loginButton.callOnClick();
            return true;
        }
        return false;
    }
    
    private String getAreaCode() {
        return areaCode;
    }
    
    private String getAreaName() {
        return areaName;
    }
    
    /**
     * Empty input gives "" and unmasked input is returned as typed. Masked input is compared with
     * maskWithDefault applied to the saved account id, then to the saved account name, and the
     * first match supplies the real value. When neither matches, the masked text itself is
     * returned.
     */
    private String getPhoneNumber() {
        String inputPhone = getPhoneInput();
        if (StringUtils.isEmpty(inputPhone)) return "";
        if (!inputPhone.contains("*")) return inputPhone;//带*视为脱敏手机号，空视为未进行过输入
        UserSession session = UserSession.getInstance();
        String accountId = session.getAccountId();
        String accountName = session.getAccountName();
        if (PbUiHelper.maskWithDefault("", accountId).equals(inputPhone))
            return accountId;
        if (PbUiHelper.maskWithDefault("", accountName).equals(inputPhone))
            return accountName;
        return inputPhone;
    }
    
    private String getPhoneInput() {
        return phoneEditText.getText().toString();
    }
    
    private void checkMustChangePwd() {
        // Login result codes 7, 30 and 17 finish the activity directly. Any other code shows the
        // change-password warning, whose two buttons open the account activity with 15 (after
        // setting device type 5) or finish the activity.
        if (LoginManager.getInstance().getResultCode() == 7 ||
                LoginManager.getInstance().getResultCode() == 30 ||
                LoginManager.getInstance().getResultCode() == 17) {
            activity.finish();
        } else {
            ConfirmDialog.showWarnDialog(activity, getString(R.string.psdk_phone_my_account_mustchangepsw0),
                    getString(R.string.psdk_phone_my_account_mustchangepsw),
                    getString(R.string.psdk_phone_my_account_mustchangepsw1),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pingback2.sendPassportPingback("CoAttack_tip_chgpwd", "CoAttack_tip");
                            LoginRegisterManager.getInstance().setDevice(Device.create(5));
                            PbUiHelper.startAccountActivityDefault(activity,
                                    15);
                            exitPage();
                        }
                    },
                    getString(R.string.psdk_phone_my_account_mustchangepsw3),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pingback2.sendPassportPingback("CoAttack_tip_cancel",
                                    "CoAttack_tip");
                            activity.finish();
                        }
                    });
            Pingback2.sendSimplePingback("CoAttack_tip");
        }
    }
    
    /**
     * May return null when the layout has no protocol checkbox.
     */
    @Override
    public PCheckBox getProtocolCheckBox() {
        return protocolCheckBox;
    }
    
    /**
     * Subclasses may return another layout, but it must contain every id that createView and
     * initViews look up.
     */
    protected View inflateLayout() {
        return activity.isLandscape() ?
                View.inflate(activity, R.layout.psdk_lite_password_land, null) :
                View.inflate(activity, R.layout.psdk_lite_password, null);
    }
    
    private void showErrorDialog(String msg) {
        // A null or empty message shows nothing.
        if (!StringUtils.isEmpty(msg)) {
            DialogHelper.showErrorDialog(activity, msg, null);
        }
    }
    
    /**
     * A null msg uses the default wrong-password text. pageTag labels the pingbacks of all three
     * buttons. The SMS button pre-fills the number only when it is valid for the current area
     * code, and cancel only sends a pingback.
     */
    private void showWrongPwdDialog(String msg, final String pageTag) {
        if (msg == null) {
            msg = activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_text);
        }
        ConfirmDialog.showQuestionDialog(activity, msg,
                activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_btn1),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Pingback2.sendPassportPingback("psprt_go2sl", pageTag);
                        Bundle bundle = new Bundle();
                        bundle.putString("areaCode", getAreaCode());
                        bundle.putString("areaName", getAreaName());
                        String number = getPhoneNumber();
                        if (NetworkUtils.isValidPhoneWithArea(getAreaCode(), number)) {
                            bundle.putString("phoneNumber", number);
                        }
                        LiteSmsLoginUI.startWithArguments(activity, bundle);
                        onNextPageLaunched();
                    }
                },
                activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_btn2),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Pingback2.sendPassportPingback("lost_pwd", pageTag);
                        gotoFindPwd();
                    }
                },
                activity.getString(R.string.psdk_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Pingback2.sendPassportPingback("psprt_cncl", pageTag);
                    }
                }
        );
    }
    
    /**
     * Shared by the forget-password link and the wrong-password dialog; it hides the keyboard
     * before opening the security page.
     */
    private void gotoFindPwd() {
        Pingback2.sendPassportPingback("psprt_findpwd", getRpage());
        StringUtils.hideKeyboard(passwordEditText);
        openSecurityPage();
    }
    
    @Override
    public void onResult(final String code, final String message) {
        if (!isAdded()) return;
        handleLoginCode(code, message);
    }
    
    /**
     * Posts to the main handler, so PhoneLoginCallback may call it from any thread; the
     * application context keeps the toast from being tied to the activity.
     */
    final void showLoginFailure() {
        StringUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(activity.getApplicationContext(),
                        R.string.psdk_login_failure);
            }
        });
    }
    
    @Override
    protected void handleBack() {
        // Records the cancel before leaving, unlike onBackKeyHook, which only sends a pingback.
        LoginStatistics.onLoginCancel(getRpage());
        exitPage();
    }
    
    /**
     * The getters below supply labels and pingback page names, and subclasses may override them to
     * report as different pages.
     */
    protected String getChangeText() {
        return getString(R.string.psdk_login_by_sms);
    }
    
    public String getFingerRpage() {
        return "pssdkhf-psph-f";
    }
    
    public String getOcRpage() {
        return "pssdkhf-psph-oc";
    }
    
    public String getMsgRpage() {
        return "pssdkhf-psph-msg";
    }
    
    public String getLoginRpage() {
        return "pssdkhf-psphlg";
    }
    
    public String getSuccessRpage() {
        return "pssdkhf-psphscs";
    }
    
    public String getRpage() {
        return "pssdkhf-psph";
    }
}
