/*
 * Shows the account's masked phone number and sets the actions available for changing it, based on
 * page_action_vcode. That code comes from saved state, or else from the activity's page data.
 * Codes 2 and 3 disable the modify button with a message, and 0 leaves the buttons as the layout
 * has them. For 4 and 5, checkMdeviceInfo makes sure MdeviceCache holds device status, fetching it
 * if needed, and goChangePhone then opens the change-phone page or falls back to code 2. Any other
 * code enables a button that opens the change-phone page.
 */
package com.iqiyi.pexui.mdevice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.mdevice.MdeviceChecker;
import com.iqiyi.passportsdk.mdevice.model.DeviceStatus;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.PUIPage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;
import app.ui.viewtree.ViewTreeApplier;
import org.velreren.android.video.ui.account.AccountPageType;

public class PhoneNumberUI extends PUIPage {
    /**
     * submitButton shows the status or modify action for the current code. submitButton2 opens
     * phone verification, primaryDeviceText2 shows the masked number, and primaryDeviceText3 opens
     * feedback.
     */
    private TextView submitButton, submitButton2, primaryDeviceText2, primaryDeviceText3;
    private String areaCode, phoneNumber;
    /**
     * Selects the button state in updateButtons and the branch in checkMdeviceInfo. It is saved
     * across recreation with the phone fields.
     */
    private int pageActionVcode;
    private View rootView = null;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_phonenumber;
    }

    private void initViews() {
        submitButton = rootView.findViewById(R.id.tv_submit);
        submitButton2 = rootView.findViewById(R.id.tv_submit2);
        primaryDeviceText2 = rootView.findViewById(R.id.tv_primarydevice_text2);
        primaryDeviceText3 = rootView.findViewById(R.id.tv_primarydevice_text3);
    }

    /**
     * Masks the number with "****" through StringUtils.maskPhone, using the area code as well.
     */
    private String formatPhoneNumber(String areaCode, String phoneNumber) {
        return StringUtils.maskPhone(areaCode, phoneNumber, "****");
    }

    /**
     * Leaves the fields unchanged when the page data is missing or is not a Bundle.
     */
    private void loadArguments() {
        Object data = activity.getPageData();
        if (data != null && data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            pageActionVcode = bundle.getInt("page_action_vcode");
        }
    }

    /**
     * Code 0 returns before the phone number text and the submitButton2 and primaryDeviceText3
     * listeners are set. Codes 2 and 3 make submitButton inert. Any other code, including 4 and 5
     * when reached from onHiddenChanged, makes it open the change-phone page with the current
     * code.
     */
    private void updateButtons() {
        if (pageActionVcode == 0) {
            return;
        }
        if (pageActionVcode == 2) {
            submitButton.setEnabled(false);
            submitButton.setText(R.string.psdk_phone_my_account_primarydevice_cantset);
            submitButton.setClickable(false);
        } else if (pageActionVcode == 3) {
            submitButton.setEnabled(false);
            submitButton.setText(R.string.psdk_phone_my_account_primarydevice_danger);
            submitButton.setClickable(false);
        } else {
            submitButton.setEnabled(true);
            submitButton.setText(R.string.psdk_account_phonenumber_modify);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isMdeviceChangePhone", true);
                    bundle.putInt("page_action_vcode", pageActionVcode);
                    PhoneNumberUI.this.activity.showPageWithData(AccountPageType.CHANGE_PHONE.ordinal(), bundle);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        primaryDeviceText2.setText(formatPhoneNumber(areaCode, phoneNumber));
        submitButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Verification uses the signed-in user's own area code and number, not the values
                // passed to this page.
                bundle.putString("areaCode", VipInfoUtils.getUserAreaCode());
                bundle.putString("phoneNumber", VipInfoUtils.getUserPhoneNumber());
                PhoneNumberUI.this.activity.showPageWithData(AccountPageType.VERIFY_PHONE_NUM.ordinal(), bundle);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        primaryDeviceText3.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                 PassportFacade.getAccountManager().openFeedback(PhoneNumberUI.this.activity);
                 SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Codes 4 and 5 need MdeviceCache to hold device status before goChangePhone can decide, so it
     * is fetched once if missing, behind a loading view. A null status is treated as a failure.
     * Every other code only refreshes the buttons.
     */
    private void checkMdeviceInfo() {
        if (pageActionVcode == 4 || pageActionVcode == 5) {
            if (MdeviceCache.getInstance().getMdeviceInfo() == null) {
                activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
                MdeviceApiNew.getMdeviceInfo(new ResponseCallback<DeviceStatus>() {
                    @Override
                    public void onSuccess2(DeviceStatus deviceStatus) {
                        if (deviceStatus == null) {
                            onFailure(null);
                        } else {
                            // The cache is filled before the isAdded check, so a later visit can
                            // skip the request even if this page has gone away.
                            MdeviceCache.getInstance().setMdeviceInfo(deviceStatus);
                            if (!isAdded()) {
                                return;
                            }
                            activity.dismissLoading();
                            goChangePhone();
                        }
                    }

                    @Override
                    public void onFailure(Object o) {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoading();
                        ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                        // Setting the code to 0 makes updateButtons return at once, leaving the
                        // layout's default button states.
                        pageActionVcode = 0;
                        updateButtons();
                    }
                });
            } else {
                goChangePhone();
            }
        } else {
            updateButtons();
        }
    }

    /**
     * If MdeviceChecker allows it, jumps to the change-phone page with the current code. Otherwise
     * it switches to code 2, so the button shows the cannot-set message.
     */
    private void goChangePhone() {
        if (MdeviceChecker.canChangePhone()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isMdeviceChangePhone", true);
            bundle.putInt("page_action_vcode", pageActionVcode);
            activity.jumpToPageWithData(AccountPageType.CHANGE_PHONE.ordinal(), true, bundle);
        } else {
            pageActionVcode = 2;
            updateButtons();
        }
    }

    /**
     * When the page is shown again, it reloads the page data and refreshes the buttons without the
     * MdeviceCache check or the automatic jump.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadArguments();
            updateButtons();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_action_vcode", pageActionVcode);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
    }

    /**
     * initViews must run first because every later step touches the found views. Saved state wins
     * over page data, so a recreated page keeps the code it had reached, such as 2 after a failed
     * goChangePhone.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initViews();
        if (savedInstanceState != null) {
            pageActionVcode = savedInstanceState.getInt("page_action_vcode");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        } else {
            loadArguments();
        }
        checkMdeviceInfo();
        ViewTreeApplier.applyToActivity(activity);
    }
}
