/*
 * Drives a page where the user picks a country code, types a phone number and asks for an SMS
 * verification code, with one shared SmsCodeCallback handling every outcome. Subclasses supply
 * getSmsBizType and may override the agreement, area type and flag hooks. initViews binds the
 * views and must run before loadDefaultRegion, which writes to regionText. Submitting goes through
 * submitSmsRequest, or through verifyPhoneThenSend, which first checks the account and sets
 * verifyFallback. Both then call sendSmsCode, whose success hands phoneNumber, areaCode and the
 * flags to a verify page in a Bundle. onActivityResult applies a picked region, passes merge
 * results on, or resends with a returned token.
 */
package com.iqiyi.pui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.login2.SmsCodeCallback;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.iface.PassportApiHelper;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.context.area.AreaManager;

import app.login.callback.ErrorCodeMapper;
import account.ui.helper.PbUiHelper;
import app.merge.SportMergeHelper;

public abstract class AbsGetSmsCodeUI extends AccountBaseUIPage
{
    protected TextView regionText;
    protected EditText phoneEditText;
    protected TextView submitButton;
    protected ImageView clearIcon;
    protected Region selectedRegion;
    protected String phoneNumber;
    protected String areaCode;
    protected String areaName;
    protected boolean inspectFlag;
    protected boolean verifyFallback;

    /**
     * Shared by sendSmsCode and the token resend in onActivityResult. Each handler returns at once
     * when the page is no longer attached, because activity and getString are not usable then;
     * otherwise it dismisses loading and re-enables submit before anything else.
     */
    private SmsCodeCallback smsCodeCallback = new SmsCodeCallback() {
        @Override
        public void onSuccess()
        {
            if(!isAdded())
                return;
            activity.dismissLoading();
            AbsGetSmsCodeUI.this.setSubmitEnabled(true);
            ToastUtils.showToast(activity, R.string.psdk_phone_email_register_vcodesuccess);
            PbUiHelper.hideKeyboard(activity);
            // The values are those captured at send time. page_action_vcode uses getPageAction, so
            // a number that fell back carries action 1 rather than the subclass biz type.
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("areaCode", areaCode);
            bundle.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
            bundle.putBoolean("isBaseLine", isBaseLine());
            bundle.putBoolean("isMdeviceChangePhone", isMdeviceChangePhone());
            bundle.putInt("page_action_vcode", getPageAction());
            LoginManager.getInstance().setAutoSaveCookie(false);
            // Only pages titled "PhoneVerifyPhoneNum" open VERIFY_SMS_CODE2; every other title
            // opens VERIFY_SMS_CODE.
            if("PhoneVerifyPhoneNum".equals(getPageTitle())) {
                activity.showPageWithData(AccountPageType.VERIFY_SMS_CODE2.ordinal(), bundle);
            } else {
                activity.showPageWithData(AccountPageType.VERIFY_SMS_CODE.ordinal(), bundle);
            }
        }

        @Override
        public void onFailure(String code, String message)
        {
            if(!isAdded())
                return;
            submitButton.setEnabled(true);
            activity.dismissLoading();
            // The error code is recorded against this page before any branch, so every failure is
            // counted, including the default case.
            PassportStatistics.recordError(getPageCode(), code);
            switch (code)
            {
                // P00421 and P00422 each show a one-button dialog whose OK tap sends its own
                // pingback, and each sends a separate pingback as the dialog is shown.
                case "P00421":
                    ConfirmDialog.createOneButtonDialog(activity, message, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            Pingback2.sendPassportPingback("psprt_P00421_1/1", getPageCode());
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    Pingback2.sendSimplePingback("ver_versmstop");
                    break;

                case "P00422":
                    ConfirmDialog.createOneButtonDialog(activity, message, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            Pingback2.sendPassportPingback("psprt_P00422_1/1", getPageCode());
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    Pingback2.sendSimplePingback("ver_vercounttop");
                    break;

                // The verify type comes from the stored user info: type 3 gets only a dialog, any
                // other type starts the slide security check with the stored verify token.
                case "P00223":
                    LoginInfo loginInfo = LoginManager.getInstance().getUserInfo();
                    if(loginInfo.getVerifyType() == 3)
                    {
                        ConfirmDialog.showOkDialog(activity, message, code, getPageCode());
                    } else
                    {
                        PbUiHelper.startSlideSecureDetect(activity, activity.getCurrentPage(), 3, loginInfo.getVerifyToken(), ErrorCodeMapper.mapErrorCode(getSmsBizType()));
                    }
                    break;

                default:
                    ConfirmDialog.showOkDialog(activity, message, code, getPageCode());
                    break;
            }
        }

        @Override
        public void onOverLimit(String code, String message)
        {
            if(!isAdded())
                return;
            setSubmitEnabled(true);
            activity.dismissLoading();
            Pingback2.sendPassportPingback("psprt_P00174", getPageCode());
            if("VerificationPhoneEntranceUI".equals(getPageTitle())) {
                Pingback2.sendSimplePingback("ver_smstop");
            }
            // Key-consumed biz types get the dedicated limit tips for the current number; other
            // types get a plain dialog.
            if(isKeyConsumed(getSmsBizType()))
            {
                showSmsLimitTips(inspectFlag, phoneNumber, areaCode, getSmsBizType(), message);
            } else
            {
                String errorMsg = message;
                // An empty server message is replaced with the built-in over-limit text, so the
                // dialog is never blank.
                if(StringUtils.isEmpty(errorMsg))
                    errorMsg = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_over_limit_tips);
                ConfirmDialog.showOkDialog(activity, errorMsg, code, getPageCode());
            }
        }

        @Override
        public void onNetworkError(Object obj)
        {
            if(!isAdded())
                return;
            AbsGetSmsCodeUI.this.setSubmitEnabled(true);
            activity.dismissLoading();
            Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
            ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
        }
    };

    /**
     * Subclass biz type; getActionCode maps it into the action sent with each request, and
     * failures reuse it for the slide check.
     */
    protected abstract int getSmsBizType();

    // Unregistered numbers fall back to action 1 instead of the page's own biz type
    private int getPageAction()
    {
        // For example, a subclass returning 9 sends action 9 for a registered number, but 1 once
        // checkAccount has reported false.
        return verifyFallback ? 1 : getSmsBizType();
    }

    /**
     * The mapped action, not the raw biz type, is what both request methods receive.
     */
    private int getActionCode()
    {
        return ErrorCodeMapper.mapErrorCode(getPageAction());
    }

    /**
     * phoneNumber is re-read from the field here, so the success Bundle carries exactly the number
     * that was requested. Callers that already show loading pass false.
     */
    protected void sendSmsCode(boolean showLoading)
    {
        PbUiHelper.hideKeyboard(getActivity());
        if(showLoading)
        {
            activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        }
        phoneNumber = getInputPhone();
        LoginRegisterManager.getInstance().requestFingerVerify(getActionCode(), phoneNumber, areaCode, smsCodeCallback);
    }

    /**
     * contentView must already be inflated; submitButton and regionText are used later by
     * loadDefaultRegion, onActivityResult and the callbacks.
     */
    protected void initViews()
    {
        submitButton = contentView.findViewById(R.id.tv_submit);
        regionText = contentView.findViewById(R.id.phone_my_account_region_choice);
        regionText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                Pingback2.sendPassportPingback("psprt_region", getPageCode());
                PbUiHelper.hideKeyboard(activity);
                Intent intent = new Intent(activity, AreaCodeListActivity.class);
                intent.putExtra("KEY_AREA_TYPE", getAreaType());
                // Request code 0 is the one onActivityResult matches for a returned region.
                startActivityForResult(intent, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        phoneEditText = contentView.findViewById(R.id.et_phone);
        phoneEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable)
            {
                if(editable != null && editable.length() > 0)
                {
                    clearIcon.setVisibility(View.VISIBLE);
                } else
                {
                    clearIcon.setVisibility(View.GONE);
                }
                // Re-evaluated on every edit, so submit is enabled only while both the length rule
                // and the agreement hook hold.
                submitButton.setEnabled(isPhoneNumberValid() && isAgreementChecked());
            }

            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
            {
            }

            public void onTextChanged(CharSequence charsequence, int i, int j, int k)
            {
            }

        });
        clearIcon = contentView.findViewById(R.id.img_delete_t);
        activity.setImageSize(clearIcon, R.drawable.psdk_close_gray_icon_dark, R.drawable.psdk_close_gray_icon);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                phoneEditText.setText(null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Only the length is checked: code 86 needs exactly 11 characters, 886 exactly 10, and any
     * other code just one or more. For example, a 10-character entry fails under 86 but passes
     * under 886.
     */
    protected boolean isPhoneNumberValid()
    {
        if("86".equals(areaCode))
        {
            if(getInputPhone().length() != 11) return false;
        } else
        if("886".equals(areaCode))
        {
            if(getInputPhone().length() != 10) return false;

        } else
        {
            if(getInputPhone().length() == 0) return false;
        }
        return true;
    }

    /**
     * The null check lets the callbacks call this even when initViews has not bound submitButton.
     */
    protected void setSubmitEnabled(boolean enable)
    {
        if(submitButton != null)
            submitButton.setEnabled(enable);
    }

    /**
     * A saved region is used only when both code and name are non-empty; otherwise the default is
     * 886 when AreaManager reports Taiwan and 86 in all other cases.
     */
    protected void loadDefaultRegion()
    {
        String tempAreaCode = LoginPrefs.getLoginKeyA();
        String tempAreaName = LoginPrefs.getLoginKeyB();

        if(!StringUtils.isEmpty(tempAreaCode) && !StringUtils.isEmpty(tempAreaName))
        {
            areaCode = tempAreaCode;
            areaName = tempAreaName;
            regionText.setText("+" + areaCode);
        } else
        {
            // getString needs an attached page; when detached, areaCode and areaName keep their
            // previous values.
            if(!isAdded())
                return;
            boolean isTaiwanRegion = AreaManager.isTaiwan();
            if(isTaiwanRegion)
            {
                areaName = getString(R.string.psdk_phone_my_setting_region_taiwan);
                areaCode = "886";
            } else
            {
                areaName = getString(R.string.psdk_phone_my_setting_region_mainland);
                areaCode = "86";
            }
            regionText.setText("+" + areaCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 7000 carries a merge result, which SportMergeHelper handles whatever
        // resultCode is.
        if(requestCode == 7000)
        {
            SportMergeHelper.handleMergeResult(activity, resultCode, intent);
        } else
        if(requestCode == 0 && resultCode == Activity.RESULT_OK)
        {
            // A successful result without a region leaves the current code, label and submit state
            // as they were.
            selectedRegion = (Region) intent.getSerializableExtra("region");
            if(selectedRegion != null)
            {
                areaCode = selectedRegion.acode;
                regionText.setText("+" + areaCode);
                submitButton.setEnabled(isPhoneNumberValid() && isAgreementChecked());
                // Saving the code and name lets loadDefaultRegion restore this region the next
                // time the page opens.
                LoginPrefs.setLoginKeyA(areaCode);
                LoginPrefs.setLoginKeyB(selectedRegion.name);
            }
        } else
        {
            // Request codes 2 and 3 resend through the shared callback, attaching the token from
            // the result; the token is null when no intent came back.
            if((requestCode == 2 || requestCode == 3) && resultCode == Activity.RESULT_OK)
            {
                activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
                phoneNumber = getInputPhone();
                String token = intent != null ? intent.getStringExtra("token") : null;
                LoginRegisterManager.getInstance().requestFingerVerifyWithExtra(getActionCode(), phoneNumber, areaCode, token, smsCodeCallback);
            }
        }
    }

    /**
     * Records an intent to log in by SMS, disables submit and shows loading before the account
     * check. loadDefaultRegion or a region pick must have set areaCode first.
     */
    protected void verifyPhoneThenSend()
    {
        LoginPrefs.setIntentToLogin("LoginBySMSUI");
        setSubmitEnabled(false);
        phoneNumber = getInputPhone();
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        PassportApiHelper.checkAccount(areaCode, phoneNumber, new ResponseCallback<Boolean>()
        {
            public void onSuccess2(Boolean result)
            {
                // A true result clears verifyFallback and a false one sets it, so getPageAction
                // picks the action for this send. sendSmsCode(false) keeps the loading that is
                // already on screen.
                if(result.booleanValue())
                {
                    verifyFallback = false;
                } else
                {
                    verifyFallback = true;
                }
                sendSmsCode(false);
            }

            public void onFailure(Object obj)
            {
                // Submit is re-enabled before branching, and the sendSmsCode path below does not
                // disable it again.
                setSubmitEnabled(true);
                // P00159 still sends the code and leaves verifyFallback as the last check left it.
                // P02040 dismisses loading and starts the merge flow instead.
                if("P00159".equals(obj))
                {
                    sendSmsCode(false);
                } else
                if("P02040".equals(obj))
                {
                    activity.dismissLoading();
                    SportMergeHelper.tryStartMerge(activity, activity.getCurrentPage(), "P02040", 2);
                } else
                {
                    activity.dismissLoading();
                    // A String failure is shown as an error dialog with that text; any other
                    // object is treated as a network failure.
                    if(obj instanceof String)
                    {
                        DialogHelper.showErrorDialog(activity, (String)obj, null);
                    } else
                    {
                        ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                }
            }
        });
    }

    protected String getInputPhone() {
        return phoneEditText.getText().toString();
    }

    /**
     * Submit stays disabled until a handler in smsCodeCallback re-enables it. verifyFallback keeps
     * whatever the last account check set.
     */
    protected void submitSmsRequest() {
        setSubmitEnabled(false);
        sendSmsCode(true);
    }

    /**
     * Returning true by default makes submit depend only on the number's length.
     */
    protected boolean isAgreementChecked() {
        return true;
    }

    protected int getAreaType()
    {
        // Sent to AreaCodeListActivity as KEY_AREA_TYPE.
        return 1;
    }

    protected boolean isBaseLine()
    {
        // This and isMdeviceChangePhone are copied into the success Bundle for the verify page.
        return false;
    }

    protected boolean isMdeviceChangePhone()
    {
        return false;
    }
}
