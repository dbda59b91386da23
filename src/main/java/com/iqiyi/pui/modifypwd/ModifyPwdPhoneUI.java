/*
 * Lets the user request an SMS code for changing the password, built on AbsGetSmsCodeUI with biz
 * type 8. When both the user's phone and area code are known, the entry, region and clear widgets
 * are hidden, a masked number is shown and submit is enabled at once. Otherwise the user types a
 * number. On submit, device mode 1 opens the inspect-safe page with phone, areaCode and biz type;
 * any other mode calls submitSmsRequest. onViewCreated restores inspectFlag before building views,
 * then loads the default region.
 */
package com.iqiyi.pui.modifypwd;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.SwitchLoginFlag;
import com.iqiyi.pui.register.AbsGetSmsCodeUI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;

public class ModifyPwdPhoneUI extends AbsGetSmsCodeUI {
    private TextView phoneText;

    /**
     * While the switch flag is off, the value from getUserPhoneNumber wins. An empty value falls back to
     * the typed number.
     */
    @Override
    protected String getInputPhone() {
        // With the switch flag enabled, only the typed number is used, even when a phone is bound.
        if (isPhoneVerifyDisabled()) {
            return super.getInputPhone();
        }
        String userEmail = VipInfoUtils.getUserPhoneNumber();
        if (!TextUtils.isEmpty(userEmail)) {
            return userEmail;
        }
        return super.getInputPhone();
    }

    @Override
    protected int getAreaType() {
        return 4;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modify_pwd_verify_phone_layout;
    }

    @Override
    protected int getSmsBizType() {
        return 8;
    }

    private boolean isPhoneVerifyDisabled() {
        return SwitchLoginFlag.Companion.isEnabled();
    }

    @Override
    protected String getPageTitle() {
        return "ModifyPwdPhoneUI";
    }

    @Override
    protected String getPageCode() {
        return "al_findpwd_phone";
    }

    @Override
    protected void initViews() {
        super.initViews();
        phoneText = contentView.findViewById(R.id.tv_modifypwd_phone);
        String inputPhone = getInputPhone();
        // The user's area code, combined with the phone by maskWithDefault.
        String userPhone = VipInfoUtils.getUserAreaCode();

        // Both values are needed. If either is empty, the manual entry widgets stay visible and
        // submit is not enabled here.
        if (!TextUtils.isEmpty(inputPhone) && !TextUtils.isEmpty(userPhone)) {
            phoneText.setVisibility(View.VISIBLE);
            phoneEditText.setVisibility(View.GONE);
            regionText.setVisibility(View.GONE);
            clearIcon.setVisibility(View.GONE);
            phoneEditText.setVisibility(View.GONE);
            contentView.findViewById(R.id.line_phone).setVisibility(View.GONE);
            String hiddenPhone = PbUiHelper.maskWithDefault(userPhone, inputPhone);
            String boundString = String.format(getString(R.string.psdk_modify_pwd_phone_bind), hiddenPhone);
            phoneText.setText(Html.fromHtml(boundString));
            submitButton.setEnabled(true);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Pingback2.sendPassportPingback("get_sms", getPageCode());

                // Mode 1 sends the user to the inspect-safe page instead of requesting the SMS
                // here.
                if (LoginRegisterManager.getInstance().getDevice().mode == 1) {
                    PbUiHelper.hideKeyboard(getActivity());
                    jumpToInspectSafePage();
                } else {
                    submitSmsRequest();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void jumpToInspectSafePage() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", getInputPhone());
        // Sends the inherited areaCode field as it stands, not the area code read in initViews.
        bundle.putString("areaCode", areaCode);
        bundle.putInt("page_action_vcode", getSmsBizType());
        activity.showPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    private void initInspectFlag() {
        Object data = activity.getPageData();
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;

        // Page data is read only on a fresh start; a recreated page uses the saved flag.
        if (savedInstanceState == null) {
            initInspectFlag();
        } else {
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
        }

        // Runs after contentView is assigned, since initViews looks up its views through it.
        initViews();
        loadDefaultRegion();
        PbUiHelper.applyWindowStyle(phoneEditText, activity);
        trackPageEnter();
    }
}
