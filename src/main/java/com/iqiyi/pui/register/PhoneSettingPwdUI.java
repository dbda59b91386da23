/*
 * Lets the user set a password after registering or after binding a phone. pageActionVcode picks
 * the path: 1 sets the password directly, and any other value binds the phone together with the
 * password using the area code, number and auth code from the page data. A text watcher enables
 * submit for 1 to 20 characters and drives the strength bars from AbsModifyPwdUI. Submitting also
 * needs at least 8 characters and a null result from validatePassword. The back key ends with
 * either the success route, a finish after a bind conflict, or a bind with an empty password, so
 * the user always leaves the page.
 */
package com.iqiyi.pui.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.login2.PasswordUtils;
import com.iqiyi.passportsdk.utils.PasswordPrefs;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.modifypwd.AbsModifyPwdUI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;

/**
 * Setting Password(after registration or binding phone number)
 */
public class PhoneSettingPwdUI extends AbsModifyPwdUI {

    //UI interactive
    private TextView setPwdTitleText;
    /**
     * The password input; its visibility toggle is stored in PasswordPrefs.
     */
    private EditText passwordEdit;
    private TextView submitText, skipText;
    private ImageView deleteImage;
    private CheckBox showPasswordCheckBox;

    //Params
    private String authCode,areaCode,phoneNumber;
    /**
     * Chooses the page code, the title, whether skip is shown, the submit path and the back-key
     * behaviour. Values 1 and 9 are the ones checked.
     */
    private int pageActionVcode;
    private String password;
    /**
     * Recomputed on every text change; read only in the success pingbacks.
     */
    private int passwordStrength = 0;
    /**
     * When true, and the preference allows it, a successful set goes on to the edit-personal-info
     * page.
     */
    private boolean baseLine;
    /**
     * Set by the skip button so the back pingback is not sent for a skip.
     */
    private boolean skipped = false;
    /**
     * Set true only for code P00183, and reset at the start of each bind or set request. A true
     * value makes back finish instead of retrying the bind.
     */
    private boolean bindConflict = false;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_set_passwd;
    }

    /**
     * For example, code 9 with a remembered login gives ol_verification_setpwd; code 9 with only a
     * bound phone gives al_verification_setpwd; code 9 with neither gives verification_setpwd;
     * code 1 gives set_pwd; any other code gives bn_set_pwd.
     */
    @Override
    protected String getPageCode() {
        if(pageActionVcode == 1) {
            return "set_pwd";
        }

        if(pageActionVcode == 9) {
            if(LoginManager.getInstance().isRemembered()) {
                return "ol_verification_setpwd";
            }

            if(LoginManager.getInstance().isPhoneBound()) {
                return "al_verification_setpwd";
            }

            return "verification_setpwd";
        }

        return "bn_set_pwd";
    }

    @Override
    protected String getPageTitle() {
        return "PhoneSettingPwdUI";
    }

    /**
     * init UI interactive
     */
    private void initViews(){
        // Binds the parent's strength views first. The title and skip visibility below read
        // pageActionVcode, so readArguments must run before this.
        super.bindViews();
        setPwdTitleText = contentView.findViewById(R.id.tv_setPwd_text);
        passwordEdit = contentView.findViewById(R.id.et_passwd);
        submitText = contentView.findViewById(R.id.tv_submit);
        skipText = contentView.findViewById(R.id.tv_skip);

        showPasswordCheckBox = contentView.findViewById(R.id.cb_show_passwd);

        deleteImage = contentView.findViewById(R.id.img_delete_b);
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                passwordEdit.setText((CharSequence)null);


                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // On the registration path, skip stays visible only when the UI config is enabled; on
        // every other path it is hidden.
        if(pageActionVcode == 1) {
            setPwdTitleText.setText(R.string.psdk_phone_my_account_reg_success);
            if(!PassportFacade.getUiConfig().isEnabled()) {
                skipText.setVisibility(View.GONE);
            }
        } else {
            setPwdTitleText.setText(R.string.psdk_phone_my_account_bind_success);
            skipText.setVisibility(View.GONE);
        }

    }

    /**
     * init listener
     */
    private void initListeners(){
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon appears only when there is text.
                if(s != null && s.length() > 0) {
                    deleteImage.setVisibility(View.VISIBLE);
                } else {
                    deleteImage.setVisibility(View.GONE);// Handle delete button visibility
                }

                if(s == null) {
                    return;
                }

                // For example, 20 characters enable submit, while 0 or 21 disable it. The
                // 8-character minimum is checked only on click.
                boolean nextEnabled = (s.toString().length() > 0 && s.toString().length() < 21);
                submitText.setEnabled(nextEnabled);

                boolean strengthEnabled = (s.toString().length() > 0);
                setActionButtonsVisible(strengthEnabled);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the field's current text and shown with applyStrength; the same
                // value later picks the success pingback.
                passwordStrength = PasswordUtils.getPasswordStrength(passwordEdit.getText().toString());
                applyStrength(passwordStrength, false);
            }
        });

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Empty input shows the too-short dialog, 1 to 7 characters show a length toast,
                // and a non-null validatePassword result shows that message. Otherwise code 1 sets
                // the password and every other code binds. For example, "abc1234" (7 characters)
                // stops at the toast. Each early return reports the click before leaving.
                password = passwordEdit.getText().toString();
                if(!TextUtils.isEmpty(password)) {
                    if(password.length() < 8) {
                        Pingback2.sendPassportPingback("psprt_mimachangduyingweibadaoershigezifu", getPageCode());
                        ToastUtils.showToast(activity, getString(R.string.psdk_modify_pwd_apply_pwd_length));

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    String errMsg = validatePassword(password);
                    if(errMsg != null) {
                        ConfirmDialog.showOkDialog(activity, errMsg, null, "");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if(pageActionVcode == 1) {
                        submitPassword();
                    } else {
                        bindPhone();
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                Pingback2.sendPassportPingback("psprt_mimachangduyingweibadaoershigezifu", getPageCode());
                ConfirmDialog.showOkDialog(activity,activity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_too_short),null,"");

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });

        skipText.setOnClickListener(new View.OnClickListener() {//跳过   完善个人信息
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Pingback2.sendPassportPingback("skipsetpwd", getPageCode());
                // Set before handleBackKey so that, when onKeyEvent runs, the psprt_back pingback
                // is left out.
                skipped = true;
                activity.handleBackKey();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    Pingback2.sendPassportPingback("psprt_swvisi", getPageCode());
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Moves the cursor back to the end after the input type changes, and saves the
                // choice for the next time the page opens.
                passwordEdit.setSelection(passwordEdit.getText().length());
                PasswordPrefs.setShowPassword(isChecked);


                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }

        });

        // The listener is already attached, so when the stored value is true, setChecked runs it,
        // which re-applies the same input type and sends the psprt_swvisi pingback.
        boolean passwordVisible = PasswordPrefs.isShowPassword();
        if(passwordVisible) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        showPasswordCheckBox.setChecked(passwordVisible);
    }

    private void setBindConflict(boolean isConflict) {
        this.bindConflict = isConflict;
    }

    /**
     * password setup success callback
     */
    private void onPasswordSetSuccess() {
        // Resets the VIP state to 0. When the intent's registerid extra is 1, the VIP festival is
        // handled and a toast is shown.
        VipInfoUtils.saveVipState(0);
        if(StringUtils.getIntExtraSafe(activity.getIntent(), "registerid", 0) == 1) {
            PassportFacade.getAccountManager().handleVipFestival(activity);
            ToastUtils.showToast(activity, R.string.psdk_phone_my_account_vip_festival);
        }
        PbUiHelper.hideKeyboard(activity);

        // Goes to the edit page only when both baseLine and the preference are true; otherwise the
        // page finishes or returns to login.
        if(baseLine && PassportPrefs.isGuideEditUserinfoAfterRegister()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBaseLine", baseLine);
            activity.jumpToPageWithData(AccountPageType.EDIT_PERSONAL_INFO.ordinal(), true, bundle);
        } else {
            finishOrLogin();
        }
    }

    /**
     * show or hide the recommended strength view
     * @param show true means show and others means hide
     */
    private void setActionButtonsVisible(boolean show) {
        // INVISIBLE is used instead of GONE so the bars keep their space and the layout does not
        // shift as the user types.
        if(show) {
            strengthBar1.setVisibility(View.VISIBLE);
            strengthBar2.setVisibility(View.VISIBLE);

            strengthBar3.setVisibility(View.VISIBLE);
            strengthTips.setVisibility(View.VISIBLE);
        } else {
            strengthBar1.setVisibility(View.INVISIBLE);
            strengthBar2.setVisibility(View.INVISIBLE);

            strengthBar3.setVisibility(View.INVISIBLE);
            strengthTips.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * read arguments
     */
    private void readArguments() {
        // Runs only when the page data is a Bundle. Missing keys give null strings, 0 and false.
        Object pageData = activity.getPageData();
        if (pageData instanceof Bundle) {
            Bundle args = (Bundle) pageData;
            this.authCode = args.getString("authCode");
            this.areaCode = args.getString("areaCode");
            this.phoneNumber = args.getString("phoneNumber");
            this.pageActionVcode = args.getInt("page_action_vcode");

            this.baseLine = args.getBoolean("isBaseLine");
        }
    }

    private void finishOrLogin(){
        // A result code of -2 returns to the UNDERLOGIN page; any other code finishes the
        // activity.
        if(LoginManager.getInstance().getResultCode() == -2){
            activity.jumpToPageWithData(AccountPageType.UNDERLOGIN.ordinal(), true, null);
        }else{
            activity.finish();
        }
    }

    /**
     * bind phone number
     */
    private void bindPhone() {
        // The first argument is true only when pageActionVcode is 9. Every callback returns early
        // once the fragment is no longer added, so no UI is touched after it has gone.
        activity.showLoadingDefault(activity.getString(R.string.psdk_tips_binding));
        setBindConflict(false);
        LoginRegisterManager.getInstance().bindPhoneNumber2(pageActionVcode == 9,
                areaCode, phoneNumber, authCode, password, new LoginCallback() {
                    @Override
                    public void onFailure(String code, String msg) {
                        if(!isAdded()) {
                            return;
                        }

                        activity.dismissLoading();
                        PassportStatistics.recordError(getPageCode(), code);
                        if(!StringUtils.isEmpty(msg)) {
                            // For P00183 with a message, a dismissible dialog is shown and the
                            // conflict flag is set, so back will finish. Other codes with a
                            // message show an OK dialog, and an empty message falls back to the
                            // generic bind-failure text.
                            if ("P00183".equals(code)) {
                                DialogHelper.showDismissibleErrorDialog(activity, msg, null);
                                setBindConflict(true);
                            } else {
                                ConfirmDialog.showOkDialog(activity, msg, code, getPageCode());
                            }
                        } else {
                            ConfirmDialog.showOkDialog(activity, activity.getString(R.string.psdk_phone_my_account_bind_fail), code, getPageCode());
                        }

                        PbUiHelper.hideKeyboard(activity);
                    }

                    @Override
                    public void onNetworkError() {
                        if(!isAdded()) {
                            return;
                        }

                        activity.dismissLoading();
                        ToastUtils.showToast(activity, R.string.psdk_phone_my_account_bind_fail);
                        Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
                        PbUiHelper.hideKeyboard(activity);
                    }

                    @Override
                    public void onSuccess() {
                        if(!isAdded()) {
                            return;
                        }

                        activity.dismissLoading();
                        ToastUtils.showToast(activity, R.string.psdk_phone_my_account_bind_success);
                        PbUiHelper.hideKeyboard(activity);
                        finishOrLogin();
                    }
                });
    }

    private void submitPassword() {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        setBindConflict(false);
        // Calls setPwd2 with false and the password that passed the submit checks.
        LoginRegisterManager.getInstance().setPwd2(password, false, new LoginCallback() {
            @Override
            public void onFailure(String code, String msg) {
                if(!isAdded()) {
                    return;
                }

                activity.dismissLoading();
                PassportStatistics.recordError(getPageCode(), code);
                ConfirmDialog.showOkDialog(activity, msg, code, getPageCode());
                // For P00148, the risk pingback is chosen in the same order as getPageCode:
                // remembered login first, then bound phone, then the default.
                if("P00148".equals(code)) {
                    if(LoginManager.getInstance().isRemembered()) {
                        Pingback2.sendSimplePingback("ol_verification_setrskpwd");
                    } else if(LoginManager.getInstance().isPhoneBound()) {
                        Pingback2.sendSimplePingback("al_verification_setrskpwd");
                    } else {
                        Pingback2.sendSimplePingback("set_pwd_rsk");
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if(!isAdded()) {
                    return;
                }

                activity.dismissLoading();
                Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
                ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }

            @Override
            public void onSuccess() {
                // Saved before the isAdded check, so the last login method is kept even if the
                // fragment has already gone.
                LoginPrefs.setLastLoginWay("LoginByPhoneUI");
                if(!isAdded()) {
                    return;
                }

                activity.dismissLoading();
                // Counting password strength
                switch(passwordStrength) {
                    case 1:
                        Pingback2.sendPassportPingback("setpwd_weak", getPageCode());
                        break;
                    case 2:
                        Pingback2.sendPassportPingback("setpwd_medium", getPageCode());
                        break;
                    case 3:
                        Pingback2.sendPassportPingback("setpwd_strong", getPageCode());
                        break;
                    default:
                        break;
                }

                onPasswordSetSuccess();
            }
        });
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Always consumes back. Codes 1 and 9 take the success route, whether or not a password
        // was set. For other codes, a bind conflict finishes, and otherwise the bind is retried
        // with an empty password; for example, code 2 with no conflict runs bindPhone with "".
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!skipped) {
                Pingback2.sendPassportPingback("psprt_back", getPageCode());
            }
            if(pageActionVcode == 1
                    || pageActionVcode == 9) {
                onPasswordSetSuccess();
            } else {
                if(bindConflict) {
                    activity.finish();
                } else {
                    password = "";
                    bindPhone();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // contentView must be set and the arguments read before initViews, which uses both. The
        // listeners come after the views exist.
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        readArguments();
        initViews();
        initListeners();
        PbUiHelper.applyWindowStyle(passwordEdit, activity);

        trackPageEnter();
    }

}
