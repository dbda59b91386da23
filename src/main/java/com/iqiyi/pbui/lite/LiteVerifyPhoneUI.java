/*
 * Shows a lite page where a phone number and area code are entered and an SMS code is requested
 * for them. requestVerifyCode reads the input and sends the request through PassportLoginManager.
 * smsCallback receives the outcome, ends the loading state, and then opens the SMS verify page, a
 * slider check, a limit dialog or a toast. The presenter created in createView wraps the layout
 * and supplies the page type used for statistics and the code type. onActivityResult handles the
 * region picker result and the slider token, which triggers a second request, and passes other
 * results to the presenter.
 */
package com.iqiyi.pbui.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.SmsCallback;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;

import org.velreren.basecore.widget.CircleLoadingView;
import org.velreren.context.area.AreaManager;

import f.h.login.LiteLoginDelegate;
import account.ui.helper.LoginTypeMapper;
import account.ui.helper.PbUiHelper;
import app.account.host.TaskHost;

public class LiteVerifyPhoneUI extends PBLiteBaseFragment {
    public CircleLoadingView loadingView;
    public EditText phoneInput;
    public TextView submitButton;
    /**
     * Refreshed from the input on each request and passed on to the next page; initRegion sets it
     * to an empty string when it is unset.
     */
    public String phoneNumber;
    /**
     * Holds the digits without '+'; every place that shows it adds the leading '+'.
     */
    public String areaCode;
    public String areaName;
    public boolean protocolAccepted;
    public TextView areaCodeView;
    public TextView loadingTipView;
    public TextView titleView;
    public View actionView;
    protected View contentView;
    /**
     * Set only from the result of request 1501, and sent only with the request that follows that
     * result.
     */
    private String token;
    /**
     * Created in createView; getPageAction and cancelVerify dereference it, so they must not run
     * before the view is created.
     */
    private TaskHost presenter;

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelVerify();
        }
    };

    /**
     * Each outcome hides the loading state and re-enables submit, so the user can try again.
     */
    private SmsCallback smsCallback = new SmsCallback() {
        @Override
        public void onFailure(String code, String error) {
            Pingback2.sendPassportPingback("psprt_" + code, getRpageName());
            hideLoading();
            submitButton.setEnabled(true);
            PbUiHelper.hideKeyboard(activity);
            LoginInfo loginInfo = UserSession.getInstance().getBindInfo();
            // Code P00223 calls for slider verification unless the bind info type is 3. The slider
            // opens with request code 1501, so onActivityResult can resend the request with the
            // token the slider returns.
            if ("P00223".equals(code) && loginInfo.getType() != 3) {
                PbUiHelper.startSlideSecureDetect(activity, getFragment(), 1501, loginInfo.getVerifyData(), LoginTypeMapper.mapLoginType(getPageAction()));
            } else {
                ToastUtils.show(activity, error);
                LoginStatistics.onLoginFailed(getRpageName());
            }

        }

        @Override
        public void onError(Object param) {
            hideLoading();
            submitButton.setEnabled(true);
            Pingback2.sendPassportPingback("psprt_timeout", getRpageName());
            ToastUtils.showRes(activity, R.string.psdk_net_err);
        }

        @Override
        public void onNeedVerify(String code, String message) {
            hideLoading();
            submitButton.setEnabled(true);
            PbUiHelper.hideKeyboard(activity);
            Pingback2.sendPassportPingback("psprt_P00174", getRpageName());
            if (StringUtils.isEmpty(message)) {
                message = activity.getString(R.string.psdk_sms_over_limit_tips);
            }
            // When the activity does not accept this page's code, the message is shown as a toast
            // and the dialog is skipped.
            if (!activity.isValidPageCode(getPageAction())) {
                ToastUtils.show(activity, message);
                return;
            }

            // If a protocol box is shown and not checked, the dialog is not shown; a tip pointing
            // at the box appears instead.
            if (getProtocolCheckBox() != null && !getProtocolCheckBox().isChecked()) {
                ToastUtils.showCheckTip(activity, getProtocolCheckBox(), R.string.psdk_not_select_protocol_info);
                return;
            }

            String submitText = activity.getString(R.string.psdk_title_tip);
            String cancelText = activity.getString(R.string.psdk_btn_cancel);
            String hasUseText = activity.getString(R.string.psdk_sms_btn_use_up);
            String otherPhoneText = activity.getString(R.string.psdk_sms_btn_other_phone_up);
            Pingback2.sendSimplePingback("sxdx_dxsx");
            // Of the three listeners, the first two turn off auto-login before leaving: the first
            // goes through PbUiHelper, and the second goes through the activity with SMS enabled
            // on the session. The third only records the cancellation.
            DialogHelper.showThreeButtonDialog(activity, getRpageName(), submitText, message,
                    hasUseText, otherPhoneText, cancelText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserSession.getInstance().setAutoLogin(false);
                            UserSession.getInstance().setActivity(activity);
                            jumpToSmsVerify();
                            Pingback2.sendPassportPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
                            Pingback2.sendPassportPingback("psprt_P00174_2/2", getRpageName());
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserSession.getInstance().setAutoLogin(false);
                            UserSession.getInstance().setSmsEnabled(true);
                            goToSmsVerify();
                            Pingback2.sendPassportPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
                            Pingback2.sendPassportPingback("psprt_P00174_2/2", getRpageName());
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pingback2.sendPassportPingback("psprt_P00174_1/2", getRpageName());
                            Pingback2.sendPassportPingback("sxdx_dxsx_qx", "sxdx_dxsx");
                            LoginStatContext.getInstance().appendRpage(getRpageName());
                        }
                    });
        }

        @Override
        public void onSuccess() {
            hideLoading();
            ToastUtils.showRes(activity, R.string.psdk_phone_email_register_vcodesuccess);
            submitButton.setEnabled(true);
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("areaCode", areaCode);
            bundle.putInt("page_action_vcode", getPageAction());
            UserSession.getInstance().setAutoLogin(false);
            // needsExtraStep returns false here, so by default the SMS verify page starts with the
            // phone number, area code and page action. A subclass that returns true handles the
            // success in onVerifySuccess instead.
            if (needsExtraStep()) {
                onVerifySuccess();
            } else {
                LiteSmsVerifyUI.start(activity, "LiteSmsVerifyUI", bundle);
                onNextPageLaunched();
            }
        }
    };

    /**
     * Builds the same bundle as jumpToSmsVerify and onSuccess, but hands it to the activity's own
     * page launch with both flags set to false.
     */
    private void goToSmsVerify() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putInt("page_action_vcode", getPageAction());
        activity.launchPage26(false, false, bundle);
    }

    private void jumpToSmsVerify() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putInt("page_action_vcode", getPageAction());
        PbUiHelper.startPhoneUpSmsDirect(activity, bundle);
    }

    @Override
    public View createView(Bundle bundle) {
        // inflateLayout is a hook that lets subclasses swap the layout. The presenter must exist
        // before the wrap, because it wraps the content view.
        contentView = inflateLayout();
        presenter = LiteLoginDelegate.getInstance().createVerifyPresenter(activity, this);

        sendPageShowPingback();
        return wrapContentView(presenter.wrapView(contentView));
    }

    protected View inflateLayout() {
        return View.inflate(activity, R.layout.psdk_lite_verify_phone, null);
    }

    /**
     * Maps back the masked text that fillPhoneNumber writes for sports accounts. If the input
     * contains '*' and equals the account id masked with "****", the id is returned; otherwise the
     * text is returned as typed.
     */
    public String getPhoneNumber() {
        String number = phoneInput.getText().toString();
        String uid = UserSession.getInstance().getAccountId();
        if (!StringUtils.isEmpty(number) && number.contains("*") && StringUtils.maskPhone("", uid, "****").equals(number)) {
            return uid;
        }
        return number;
    }

    public void requestVerifyCode(boolean showLoading, boolean needEcode) {
        if (showLoading) {
            showLoading();
        }

        // The relogin pingback is sent only when the login intent is LoginBySMSUI and getRpageName
        // returns sms_login_embed. This class returns a different name, so only a subclass that
        // overrides getRpageName can reach that branch.
        if ("LoginBySMSUI".equals(LoginPrefs.getIntentToLogin()) && getRpageName().equals("sms_login_embed")) {
            Pingback2.sendPassportPingback("sl_relogin", getRpageName());
        } else {
            Pingback2.sendPassportPingback("sl_login", getRpageName());
        }
        phoneNumber = getPhoneNumber();

        // needEcode picks the overload that also carries the slider token; onActivityResult passes
        // true after the 1501 result.
        if (needEcode) {
            PassportLoginManager.getInstance().sendSmsCode(getVcodeType(), phoneNumber, areaCode, token, smsCallback);
        } else {
            PassportLoginManager.getInstance().sendSmsCode(getVcodeType(), phoneNumber, areaCode, smsCallback);
        }
    }

    /**
     * Chooses the area code in this order: a value already in the field, then the last area saved
     * in LoginPrefs, then 886 if AreaManager reports Taiwan and 86 otherwise. For example, with
     * nothing set or cached outside Taiwan, the view shows +86.
     */
    public void initRegion() {
        String lastAreaCodeCache = LoginPrefs.getLoginKeyA();
        String lastAreaNameCache = LoginPrefs.getLoginKeyB();
        if (!TextUtils.isEmpty(areaCode)) {
            areaCodeView.setText("+" + areaCode);
        } else if (!TextUtils.isEmpty(lastAreaCodeCache)) {
            this.areaCode = lastAreaCodeCache;
            this.areaName = lastAreaNameCache;
            areaCodeView.setText("+" + areaCode);
        } else {
            boolean isTw = AreaManager.isTaiwan();
            areaCode = isTw ? "886" : "86";
            areaName = activity.getString(isTw ? R.string.psdk_phone_my_setting_region_taiwan : R.string.psdk_phone_my_setting_region_mainland);
            areaCodeView.setText("+" + areaCode);
        }
        // A preset phone number goes into the input with the cursor at its end; otherwise the
        // field becomes an empty string, so later reads of it are non-null.
        if (!StringUtils.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
            phoneInput.setSelection(phoneInput.getText().length());
        } else {
            phoneNumber = "";
        }
    }

    /**
     * The required length depends on the area: 86 needs exactly 11 characters, 886 needs exactly
     * 10, and any other code only needs a non-empty input. For example, a 10-digit number fails
     * under 86 but passes under 886.
     */
    public boolean isPhoneValid() {
        if ("86".equals(areaCode)) {
            return (phoneInput.length() == 11);
        } else if ("886".equals(areaCode)) {
            return (phoneInput.length() == 10);
        } else {
            return phoneInput.length() != 0;
        }
    }

    protected void cancelVerify() {
        presenter.clearTask();
    }

    protected void sendPageShowPingback() {
        Pingback2.sendSimplePingback(getRpageName());
    }

    /**
     * Applies the theme's loading colour only when one is set; otherwise the view keeps its own
     * colour.
     */
    public void setLoadingColor(CircleLoadingView mLoadingView) {
        ThemeManager manager = ThemeManager.getInstance();

        String loadingColor = manager.getTheme().loadingColor;
        if (!TextUtils.isEmpty(loadingColor)) {
            mLoadingView.setLoadingColor(StringUtils.parseColor(loadingColor));
        }
    }

    /**
     * Hides submit while the request runs; hideLoading shows it again.
     */
    protected void showLoading() {
        if (actionView != null) {
            actionView.setClickable(false);
        }
        if (loadingTipView != null) {
            loadingTipView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        submitButton.setVisibility(View.GONE);
    }

    /**
     * Gives the action view the cancel listener again, which calls presenter.clearTask.
     */
    protected void hideLoading() {
        if (actionView != null) {
            actionView.setOnClickListener(cancelClickListener);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (loadingTipView != null) {
            loadingTipView.setVisibility(View.GONE);
        }
        submitButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the region picker. Its result updates the area, checks the number length
        // again against the new area, saves the code and name to LoginPrefs for initRegion to read
        // next time, and reopens the keyboard.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Region region = (Region) data.getSerializableExtra("region");
            if (region != null) {
                areaCode = region.acode;
                areaName = region.name;
                areaCodeView.setText("+" + areaCode);
                submitButton.setEnabled(isPhoneValid());
                if (actionView != null) {
                    actionView.setEnabled(isPhoneValid());
                }
                LoginPrefs.setLoginKeyA(areaCode);
                LoginPrefs.setLoginKeyB(region.name);
                StringUtils.showKeyboardForActivity(phoneInput, activity);
            }
        } else if (requestCode == 1501 && resultCode == Activity.RESULT_OK) {
            // secondary verification hands back a token, then the code is requested again
            token = data != null ? data.getStringExtra("token") : null;
            requestVerifyCode(true, true);
        } else if(data!=null&&resultCode==Activity.RESULT_OK){
            presenter.startPageForResult(data,requestCode);
        }
    }

    @Override
    protected int getPageAction() {
        // The page type comes from the presenter and drives getVcodeType and the slider's login
        // type.
        return presenter.getPageType();
    }

    @Override
    protected void handleBack() {
        // Back finishes the whole activity rather than popping only this page.
        exitPage();
    }

    protected Fragment getFragment() {
        return this;
    }

    public String getRpageName() {
        return "ol_verification_phone";
    }

    /**
     * Hook: return true to handle a successful SMS send in onVerifySuccess instead of opening the
     * SMS verify page.
     */
    protected boolean needsExtraStep() {
        return false;
    }

    /**
     * Called from onSuccess when needsExtraStep returns true; it does nothing here.
     */
    protected void onVerifySuccess() {
    }
}
