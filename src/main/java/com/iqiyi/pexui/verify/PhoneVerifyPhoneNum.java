/*
 * Device verification page that shows a masked phone number and offers either an SMS code to that
 * number or an appeal dialog. The area code and phone come from saved state or page data, then the
 * views are bound and filled. The first button sends the SMS through the inherited request with
 * biz type 12, using the stored number rather than typed input. The second opens a two-choice
 * dialog: one choice moves to phone login or opens feedback, the other shows a confirmation.
 */
package com.iqiyi.pexui.verify;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.register.AbsGetSmsCodeUI;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.Pingback2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 *
 * 验证设备页面
 *
 */
public class PhoneVerifyPhoneNum extends AbsGetSmsCodeUI implements View.OnClickListener {

    private TextView submitTwoView;
    private TextView newDeviceMsgView;
    private TextView promptTwoView;
    private TextView promptThreeView;

    /**
     * Assigns the inherited submitButton so that the base class and this page's onClick share the
     * same view. Both buttons are routed to this class's onClick.
     */
    private void bindViews() {
        submitButton = (TextView) contentView.findViewById(R.id.tv_submit);
        submitTwoView = (TextView) contentView.findViewById(R.id.tv_submit2);
        newDeviceMsgView = (TextView) contentView.findViewById(R.id.tv_newdevice_msg);
        promptTwoView = (TextView) contentView.findViewById(R.id.tv_prompt2);
        promptThreeView = (TextView) contentView.findViewById(R.id.tv_prompt3);

        submitButton.setOnClickListener(this);
        submitTwoView.setOnClickListener(this);
    }

    /**
     * Masks the stored number together with its area code for display, for example in the third
     * prompt line.
     */
    private String getFormattedPhone() {
        return PbUiHelper.maskWithDefault(areaCode, phoneNumber);
    }

    /**
     * If the page data is not a Bundle, areaCode and phoneNumber keep whatever values they already
     * hold.
     */
    private void restoreArguments() {
        Object arguments = activity.getPageData();
        if (arguments != null && arguments instanceof Bundle) {
            Bundle bundle = (Bundle) arguments;
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
        }
    }

    private void fillViews() {
        promptTwoView.setText(getString(R.string.psdk_account_verify_phone));
        promptThreeView.setText(getFormattedPhone());
        newDeviceMsgView.setText(R.string.psdk_phone_my_account_primarydevice_mustverify);

    }

    /**
     * The first choice moves to phone login when that is supported, and otherwise logs a pingback
     * and opens the feedback page. The second choice only shows an OK dialog with the confirm
     * text.
     */
    private void showVerifyDeviceDialog() {
        ConfirmDialog.showChoiceDialog(
                activity,
                activity.getString(R.string.psdk_phone_my_account_verify_device_dialog_title),
                activity.getString(R.string.psdk_phone_my_account_verify_device_dialog_choice1),
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (PassportHelper.isPhoneLoginSupported()) {
                            PassportHelper.notifyTransition();
                        } else {
                            Pingback2.sendPassportPingback("psprt_go2feedback", getPageCode());
                            PassportFacade.getAccountManager().openFeedback(activity);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                },
                activity.getString(R.string.psdk_phone_my_account_verify_device_dialog_choice2),
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        ConfirmDialog.showOkDialog(
                                activity,
                                activity.getString(R.string.psdk_phone_my_account_verify_device_dialog_confirm),
                                null, ""
                        );
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }
        );
    }

    /**
     * Returns the number passed to the page rather than reading an edit field, so the SMS request
     * always targets the number being verified.
     */
    @Override
    protected String getInputPhone() {
        return phoneNumber;
    }

    @Override
    protected String getPageTitle() {
        return "PhoneVerifyPhoneNum";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verify_device;
    }

    /**
     * An empty page code, which is what the pingbacks in this class send.
     */
    @Override
    protected String getPageCode() {
        return "";
    }

    @Override
    protected int getAreaType() {
        return 4;
    }

    @Override
    protected int getSmsBizType() {
        return 12;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            submitSmsRequest();
        } else if (id == R.id.tv_submit2) {
            Pingback2.sendPassportPingback("psprt_appeal", getPageCode());
            showVerifyDeviceDialog();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Saves only the area code and phone, the two values onViewCreated needs to rebuild the page.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("areaCode", this.areaCode);
        outState.putString("phoneNumber", this.phoneNumber);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before bindViews, because all of its lookups go through contentView.
        contentView = view;
        // Saved state takes priority over page data, so a recreated page keeps the number it was
        // already showing.
        if (savedInstanceState != null) {
            areaCode = savedInstanceState.getString("areaCode");
            phoneNumber = savedInstanceState.getString("phoneNumber");
        } else {
            restoreArguments();
        }

        bindViews();

        fillViews();

        trackPageEnter();
    }
}
