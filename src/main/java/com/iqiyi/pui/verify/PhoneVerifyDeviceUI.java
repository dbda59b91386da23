/*
 * Runs a device-verification page that sends an SMS code to a phone number, or offers another
 * route when no SMS arrives. onViewCreated restores areaCode, phoneNumber and the primary-device
 * flag from saved state, or otherwise from the activity's page data. It then binds and fills the
 * views, using LoginManager's phone and area code when those are empty. The first button either
 * calls the inherited submitSmsRequest or, for a logged-in user, shows an over-limit message. The
 * second button chooses between an error dialog, a transition and the feedback page.
 */
package com.iqiyi.pui.verify;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.register.AbsGetSmsCodeUI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class PhoneVerifyDeviceUI extends AbsGetSmsCodeUI implements View.OnClickListener
{

    /**
     * 是否为设置主设备的流程
     */
    private boolean primaryDevice;

    private TextView secondSubmitButton;

    private TextView newDeviceMsgText;

    private TextView promptText3;

    private TextView promptText2;

    @Override
    protected int getLayoutId()
    {
        return R.layout.psdk_verify_device;
    }

    /**
     * Must run before fillViews, which writes to the prompt and message views looked up here.
     * submitButton and contentView are inherited fields.
     */
    protected void initViews()
    {
        submitButton = contentView.findViewById(R.id.tv_submit);
        secondSubmitButton = contentView.findViewById(R.id.tv_submit2);
        newDeviceMsgText = contentView.findViewById(R.id.tv_newdevice_msg);

        promptText2 = contentView.findViewById(R.id.tv_prompt2);
        promptText3 = contentView.findViewById(R.id.tv_prompt3);

        submitButton.setOnClickListener(this);
        secondSubmitButton.setOnClickListener(this);
    }

    /**
     * Masking of the number and area code is left to PbUiHelper.maskWithDefault. It is called only
     * after fillViews has replaced any empty values.
     */
    private String getMaskedPhone()
    {
        return PbUiHelper.maskWithDefault(areaCode, phoneNumber);
    }

    private void readArguments()
    {
        Object data = activity.getPageData();
        // Page data that is null or not a Bundle leaves the fields unchanged, so fillViews then
        // falls back to LoginManager's values.
        if (data != null && data instanceof Bundle)
        {
            Bundle bundle = (Bundle) data;
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            primaryDevice = bundle.getBoolean("isSetPrimaryDevice");
        }
    }

    private void fillViews()
    {
        // An empty or null number or area code is replaced with the logged-in account's values, so
        // both the masked prompt and later SMS requests use them.
        if (TextUtils.isEmpty(phoneNumber))
        {
            phoneNumber = LoginManager.getInstance().getPhone();
        }

        if (TextUtils.isEmpty(areaCode))
        {
            areaCode = LoginManager.getInstance().getAreaCode();
        }

        promptText2.setText(getString(R.string.psdk_account_verify_phone));
        promptText3.setText(getMaskedPhone());
        if (primaryDevice)
        {
            newDeviceMsgText.setText(R.string.psdk_phone_my_account_primarydevice_mustverify);
        }
    }

    /**
     * 展示短信验证码接收上限
     */
    private void showSmsLimit(String errmsg)
    {
        // Passes the current business type, 6 or 3, so the inherited limit message matches the
        // flow that was blocked.
        showSmsLimitMessage(phoneNumber, areaCode, getSmsBizType(), errmsg);
    }

    @Override
    protected int getSmsBizType()
    {
        return primaryDevice ? 6 : 3;
    }

    @Override
    protected String getInputPhone()
    {
        return phoneNumber;
    }

    @Override
    protected int getAreaType()
    {
        return 4;
    }

    @Override
    protected String getPageCode()
    {
        return "xsb_yzsjh";
    }

    @Override
    protected String getPageTitle()
    {
        return "PhoneVerifyDeviceUI";
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(final View view)
    {
        final int id = view.getId();
        if (id == R.id.tv_submit)
        {
            //--- 为了方便统计，当用户提交验证时，均记录下这个pingback事件 ---
            Pingback2.sendPassportPingback("xsb_yzsjh_yz", getPageCode());

            // Logged-in users never reach submitSmsRequest from here. They get the stored error
            // message, or the stock over-limit text if it is empty. Whether it appears as a toast
            // or through showSmsLimit depends on isValidPageCode for the current business type.
            if (LoginManager.getInstance().isLoggedIn())
            {
                Pingback2.sendSimplePingback("psprt_xsbgo2upsms");

                String errmsg = LoginManager.getInstance().getErrorMessage();
                if (StringUtils.isEmpty(errmsg))
                {
                    errmsg = getString(R.string.psdk_sms_over_limit_tips);
                }

                if (!activity.isValidPageCode(getSmsBizType()))
                {
                    ToastUtils.showToast(activity, errmsg);
                    // Tracked here because the early return skips the tracking call at the end of
                    // onClick, so each click is recorded exactly once.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                else
                {
                    showSmsLimit(errmsg);
                }

            }
            else
            {
                submitSmsRequest();
            }

        }
        else if (id == R.id.tv_submit2)
        {
            //--- 为了方便统计，当用户反馈当前无法收到短信验证码时，这里需要记录下这个pingback事件 ---
            Pingback2.sendPassportPingback("psprt_appeal", getPageCode());

            // The dialog needs both conditions. If interflow is unavailable but the activity is no
            // longer alive, control falls through to the phone-login or feedback branch.
            if (!InterflowManager.isInterflowAvailable(activity) && StringUtils.isActivityAlive(activity))
            {
                DialogHelper.showErrorDialog(activity, getString(R.string.psdk_phone_my_account_no_sms_tip), new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {

                    }
                });
            }
            else if (PassportHelper.isPhoneLoginSupported())
            {
                PassportHelper.notifyTransition();
            }
            else
            {
                Pingback2.sendPassportPingback("psprt_go2feedback", getPageCode());
                PassportFacade.getAccountManager().openFeedback(activity);
            }

        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These keys match the ones read in onViewCreated and readArguments, so a recreated page
        // resumes the same flow.
        outState.putString("areaCode", areaCode);
        outState.putString("phoneNumber", phoneNumber);
        outState.putBoolean("isSetPrimaryDevice", primaryDevice);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        contentView = view;

        // Saved state takes precedence over page data, which keeps any values fillViews took from
        // LoginManager before the page was recreated.
        if (savedInstanceState != null)
        {
            areaCode = savedInstanceState.getString("areaCode");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            primaryDevice = savedInstanceState.getBoolean("isSetPrimaryDevice");
        }
        else
        {
            readArguments();
        }

        initViews();
        fillViews();

        trackPageEnter();
    }
}
