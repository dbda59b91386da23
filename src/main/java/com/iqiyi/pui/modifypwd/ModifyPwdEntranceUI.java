/*
 * Starts the password-change flow with a carrier check when the switch flag is off and the device
 * mode is not 5. PhoneVerificationHelper first returns the carrier number, then an auth code is
 * requested for it. The returned LoginInfo chooses the next screen: status 3 gives a forbidden
 * screen, action code 10 gives a one-key verify screen showing that number, and anything else
 * gives the normal screen with SMS and email buttons. Any failure falls back to the normal screen.
 * verifiedPhone carries the number between these async steps, and onStart handles device mode 5
 * itself.
 */
package com.iqiyi.pui.modifypwd;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.utils.MaskUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.util.SwitchLoginFlag;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.iqiyi.pui.register.AbsGetSmsCodeUI;
import com.iqiyi.pui.verification.PhoneVerificationHelper;
import com.iqiyi.pui.verification.VerificationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;

import app.account.login.AccountUiProxy;
import app.login.callback.ErrorCodeMapper;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;

import psdk.view.PCheckBox;

public class ModifyPwdEntranceUI extends AbsGetSmsCodeUI implements View.OnClickListener {
    private View normalVerifyLayout;
    private View mobileVerifyLayout;
    private TextView submitEmailButton;
    private TextView modifyHintText;
    private TextView tipsText;
    private TextView securePhoneText;
    private TextView onKeyVerifyButton;
    private TextView protocolText;
    private TextView changeAccountText;
    private PCheckBox protocolCheckBox;
    /**
     * Inflated at most once; after inflation its parent is null, which showForbiddenLayout checks.
     */
    private ViewStub forbiddenStub;
    private PhoneVerificationHelper verifyPresenter;
    /**
     * Number returned by the carrier check; it is shown on the one-key screen and passed to the
     * apply page.
     */
    private String verifiedPhone;

    /**
     * Both verify layouts start hidden, so nothing shows until the carrier check or a fallback
     * picks one.
     */
    private void initPageViews() {
        normalVerifyLayout = contentView.findViewById(R.id.psdk_normal_verify_layout);
        submitButton = contentView.findViewById(R.id.tv_submit);
        submitEmailButton = contentView.findViewById(R.id.tv_submit2);
        modifyHintText = contentView.findViewById(R.id.tv_modifypwd_text);
        normalVerifyLayout.setVisibility(View.GONE);

        mobileVerifyLayout = contentView.findViewById(R.id.psdk_mobile_verify_layout);
        tipsText = contentView.findViewById(R.id.psdk_tips);
        securePhoneText = contentView.findViewById(R.id.psdk_tv_secure_phonenum);
        onKeyVerifyButton = contentView.findViewById(R.id.psdk_on_key_verify);
        protocolText = contentView.findViewById(R.id.psdk_tv_protocol);
        changeAccountText = contentView.findViewById(R.id.psdk_tv_change_accout);
        protocolCheckBox = contentView.findViewById(R.id.psdk_cb_protocol_select_icon);
        mobileVerifyLayout.setVisibility(View.GONE);

        forbiddenStub = contentView.findViewById(R.id.psdk_forbidden_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modifypwd_entrance;
    }

    /**
     * Returns VipInfoUtils.getUserAreaCode, or an empty string while the switch flag is enabled;
     * showEntranceOptions stores the result in areaCode.
     */
    private String getPhoneNumber() {
        if (isPhoneVerifyDisabled()) {
            return "";
        }

        return VipInfoUtils.getUserAreaCode();
    }

    private String getEmailAddress() {
        if (isPhoneVerifyDisabled()) {
            return "";
        }
        return VipInfoUtils.getUserEmailAddress();
    }

    /**
     * The same 8 is mapped through ErrorCodeMapper for the protocol fetch and sent as
     * page_action_vcode to the apply page.
     */
    @Override
    protected int getSmsBizType() {
        return 8;
    }

    /**
     * Visibility and listeners are set before the isAdded check. The buttons therefore work even
     * when the text customisation below is skipped, and with the switch flag on they keep their
     * layout text.
     */
    private void showEntranceOptions() {
        modifyHintText.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        submitEmailButton.setVisibility(View.VISIBLE);

        submitButton.setOnClickListener(this);
        submitEmailButton.setOnClickListener(this);

        if (!isAdded()) {
            return;
        }

        if (SwitchLoginFlag.Companion.isEnabled()) {
            return;
        }

        // phoneNumber and areaCode are base-class fields. Here they get the user's phone and area
        // code, the same pair onClick checks before calling submitSmsRequest.
        phoneNumber = getInputPhone();
        areaCode = getPhoneNumber();
        String emailAddress = getEmailAddress();

        // Both parts must be present for the masked number to replace the button text; otherwise
        // the layout text stays.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(areaCode)) {
            String hiddenPhone = PbUiHelper.maskWithDefault(areaCode, phoneNumber);
            String boundString = String.format(getString(R.string.psdk_modify_pwd_entrance_phone_full), hiddenPhone);
            submitButton.setText(boundString);
        }

        if (!TextUtils.isEmpty(emailAddress)) {
            String hiddenEmail = MaskUtils.maskEmail(emailAddress);
            String emailBindHint = String.format(getString(R.string.psdk_modify_pwd_entrance_email_full), hiddenEmail);
            submitEmailButton.setText(emailBindHint);
        }
    }

    private boolean isPhoneVerifyDisabled() {
        return SwitchLoginFlag.Companion.isEnabled();
    }

    /**
     * Status code 3 takes priority: the forbidden screen is shown and no refresh token is stored.
     * Otherwise the token is saved first, then action code 10 selects the one-key screen and any
     * other code the normal screen.
     */
    private void handleVerifyResult(LoginInfo info) {
        if (info.getStatusCode() == 3) {
            showForbiddenLayout();
        } else {
            LoginRegisterManager.getInstance().setRefreshToken(info.getRefreshToken());
            if (info.getActionCode() == 10) {
                showMobileVerify(verifiedPhone);
            } else {
                showNormalVerify();
            }
        }
    }

    private void startOnKeyVerify() {
        activity.showLoadingDefault(null);
        // Loading stays up until the callback. Success goes straight to the apply page; failure
        // shows an error dialog whose dismissal returns to the normal screen.
        verifyPresenter.fetchProtocolInfo(activity, ErrorCodeMapper.mapErrorCode(getSmsBizType()), new VerificationCallback() {
            @Override
            public void onSuccess(String cn) {
                activity.dismissLoading();
                jumpToApplyPage();
            }

            @Override
            public void onFailure(String code, String e) {
                activity.dismissLoading();
                showVerifyFailedDialog(e);
            }
        });
    }

    private void requestMobileVerify(String verifyPhone) {
        // Dismisses the loading shown in startVerification on either outcome; a failed request
        // falls back to the normal screen.
        verifyPresenter.requestAuthCode(activity, verifyPhone, getSmsBizType(), new ResponseCallback<LoginInfo>() {
            @Override
            public void onSuccess2(LoginInfo loginInfo) {
                activity.dismissLoading();
                handleVerifyResult(loginInfo);
            }

            @Override
            public void onFailure(Object e) {
                activity.dismissLoading();
                showNormalVerify();
            }
        });
    }

    private void jumpToApplyPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putBoolean("is_from_mobile_verify", true);
        bundle.putString("psdk_hidden_phoneNum", verifiedPhone);
        bundle.putInt("page_action_vcode", getSmsBizType());
        activity.jumpToPage(AccountPageType.MODIFY_PWD_APPLY.ordinal(), bundle);
    }

    private void showForbiddenLayout() {
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.GONE);

        View forbiddenView = null;
        // A ViewStub loses its parent once inflated. A second call therefore gets null and
        // returns, leaving the view inflated earlier and its listener in place.
        if (forbiddenStub.getParent() != null) {
            forbiddenView = forbiddenStub.inflate();
        }

        if (forbiddenView == null) {
            return;
        }

        View confirmButton = forbiddenView.findViewById(R.id.psdk_forbid_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The forbidden screen's button closes the whole activity rather than returning to
                // another screen.
                activity.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void showMobileVerify(String verifyPhone) {
        MobileLoginHelper.reportPrefetchStart();
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.VISIBLE);
        tipsText.setText(R.string.psdk_modify_pwd_entrance_text);
        securePhoneText.setText(verifyPhone);

        onKeyVerifyButton.setOnClickListener(this);
        changeAccountText.setOnClickListener(this);

        // Fills the carrier protocol text; the checkbox beside it gates the one-key button in
        // onClick.
        verifyPresenter.setOperatorProtocol(activity, protocolText);
    }

    private void showNormalVerify() {
        mobileVerifyLayout.setVisibility(View.GONE);
        normalVerifyLayout.setVisibility(View.VISIBLE);
        // Each call runs showEntranceOptions again, so the user's phone and email are read again.
        showEntranceOptions();
    }

    private void showVerifyFailedDialog(String message) {
        // A null or empty message falls back to the psdk_mobile_verify_failed_and_change_way
        // string.
        if (StringUtils.isEmpty(message)) {
            message = activity.getString(R.string.psdk_mobile_verify_failed_and_change_way);
        }
        DialogHelper.showErrorDialog(activity, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showNormalVerify();
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return "ModifyPwdEntranceUI";
    }

    @Override
    protected String getPageCode() {
        return "al_findpwd";
    }

    /**
     * Returns the user's bound phone, or an empty string while the switch flag is on. onClick uses
     * an empty result to route to binding or to manual entry.
     */
    @Override
    protected String getInputPhone() {
        if (isPhoneVerifyDisabled()) {
            return "";
        }

        return VipInfoUtils.getUserPhoneNumber();
    }

    private void startVerification() {
        // Mode 5 is handled in onStart, which shows the normal screen, so no carrier check is
        // started here.
        if (LoginRegisterManager.getInstance().getDevice().mode == 5) {
            return;
        }

        activity.showLoadingDefault(null);
        verifyPresenter.checkCarrierAvailability(activity, new VerificationCallback() {
            @Override
            public void onSuccess(String cn) {
                // Loading is left up here; requestMobileVerify dismisses it once the auth-code
                // request returns.
                verifiedPhone = cn;
                requestMobileVerify(cn);
            }

            @Override
            public void onFailure(String code, String e) {
                activity.dismissLoading();
                showNormalVerify();
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_submit) {
            Pingback2.sendPassportPingback("psprt_go2sms", getPageCode());
            // A logged-in user with no phone and the flag off goes to bind-phone. With both phone
            // and area code present, an SMS is requested directly. Anything else, including the
            // flag being on, opens the manual phone page.
            if (PassportFacade.isLoggedIn() && TextUtils.isEmpty(getInputPhone()) && !isPhoneVerifyDisabled()) {
                activity.showPage(AccountPageType.BIND_PHONE_NUMBER.ordinal());
            } else if (!TextUtils.isEmpty(getInputPhone()) && !TextUtils.isEmpty(getPhoneNumber())) {
                submitSmsRequest();
            } else {
                activity.showPage(AccountPageType.MODIFY_PWD_PHONE.ordinal());
            }
        } else if (viewId == R.id.tv_submit2) {
            Pingback2.sendPassportPingback("psprt_go2mil", getPageCode());
            // A logged-in account with no bound email gets a dialog instead of the email page;
            // logged-out users go straight to the page.
            if (PassportFacade.isLoggedIn() && !PassportConfig.isEmailBound()) {
                ConfirmDialog.showOkDialog(activity, getString(R.string.psdk_modify_pwd_entrance_noemail), null, "");
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_INSPECT_FLAG", true);
                bundle.putInt("page_action_vcode", 8);
                activity.showPage(AccountPageType.MODIFY_PWD_EMAIL.ordinal());
            }
        } else if (viewId == R.id.psdk_tv_change_accout) {
            // Leaves the one-key screen for the normal SMS and email options.
            showNormalVerify();
        } else if (viewId == R.id.psdk_on_key_verify) {
            // A missing checkbox counts as agreement; an unchecked one only shows a toast next to
            // it.
            if (protocolCheckBox == null || protocolCheckBox.isChecked()) {
                startOnKeyVerify();
            } else {
                ToastUtils.showToastNearView(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onStart() {
        super.onStart();
        // In mode 5, on every start, loading is shown and dismissed at once. With lite enabled the
        // apply page is opened, and in both branches the normal screen is shown.
        if (LoginRegisterManager.getInstance().getDevice().mode == 5) {
            activity.showLoadingDefault(getString(R.string.psdk_loading_wait));
            if (AccountUiProxy.getInstance().isLiteEnabled()) {
                activity.dismissLoading();
                activity.jumpToPageWithData(AccountPageType.MODIFY_PWD_APPLY.ordinal(), true, null);
            } else {
                activity.dismissLoading();
            }
            showNormalVerify();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        // The helper must exist before startVerification or any screen that uses it.
        verifyPresenter = new PhoneVerificationHelper();
        initPageViews();
        trackPageEnter();
        // With the switch flag on, the carrier check is skipped entirely.
        if (isPhoneVerifyDisabled()) {
            showNormalVerify();
        } else {
            startVerification();
        }
    }
}
