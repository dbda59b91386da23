/*
 * Runs the phone-number-and-password login page on top of AbsPwdLoginUI, supplying the base class
 * with the area code, area name and typed phone number. The region is restored from LoginPrefs, or
 * defaults to Taiwan or mainland according to AreaManager. Choosing a region from the area list
 * activity updates and saves it. Watchers on both inputs keep the login button enabled only while
 * the password is non-empty and the phone number suits the chosen area.
 */
package com.iqiyi.pui.login;

import org.velreren.context.area.AreaManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;

import app.ui.viewtree.ViewTreeApplier;
import account.ui.helper.PbUiHelper;

/**
 * 手机号登录
 */
public class LoginByPhoneUI extends AbsPwdLoginUI {

    /**
     * Set by initRegion or by the area chooser's result. The switch in isPhoneInputValid needs it
     * to be non-null.
     */
    private String areaCode;
    private TextView regionView;
    private ImageView phoneClearButton; // 清空手机号输入
    private EditText phoneInput; // 输入手机号码
    /**
     * Changed only by the password watcher. It starts false, so the button stays disabled until a
     * password is typed.
     */
    private boolean pwdHasText;// 输入的密码是否非空


    @Override
    protected String getPageTitle() {
        return "LoginByPhoneUI";
    }

    @Override
    protected int getLayoutId() {
        LoginManager.getInstance().setCurrentPageName(getPageTitle());
        return R.layout.psdk_login_phone;
    }

    @Override
    protected String getAreaCode() {
        return areaCode;
    }

    @Override
    protected String getAreaName() {
        // The area name is read back from the displayed region label, not stored separately.
        return regionView.getText().toString();
    }

    @Override
    protected String getPhoneNumber() {
        return phoneInput.getText().toString();
    }

    @Override
    protected String getPageCode() {
        return "account_login";
    }

    @Override
    protected Fragment getOtherWayFragment() {
        // This page serves as its own fragment for the other-way login entries.
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPhoneViews();
        initRegion();
        ImageView imgIcon = contentView.findViewById(R.id.iv_icon_logo);
        imgIcon.setImageDrawable(PassportFacade.getUiConfig().getLogoDrawable());
        ViewTreeApplier.fadeInView(imgIcon);
        trackPageEnter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page is shown again, the register entry and button state are re-evaluated
        // against the current inputs.
        if (!hidden) {
            initRegisterEntry();
            updateSubmitState();
        }
    }

    // 判断输入的手机号是否合法
    private boolean isPhoneInputValid() {
        // A non-empty masked number counts as valid as it stands. Otherwise the length is checked
        // by area: "86" needs 11 characters, "886" needs 10, and any other area just needs input.
        // For example, area 86 with a 10-digit number is invalid.
        if (phoneInput.length() == 0 || (!NetworkUtils.isMaskedPhone(phoneInput.getText().toString()))) {
            switch (areaCode) {
                case "86":
                    return phoneInput.length() == 11;
                case "886":
                    return phoneInput.length() == 10;
                default:
                    return phoneInput.length() != 0;
            }
        }
        return true;
    }

    // 更新登录按钮enable状态
    private void updateSubmitState() {
        // Same condition the text watchers apply directly to loginView.
        setLoginButtonEnabled(pwdHasText && isPhoneInputValid());
    }

    public void initPhoneViews() {
        regionView = contentView.findViewById(R.id.phone_my_account_region_choice);
        regionView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                Pingback2.sendPassportPingback("psprt_region", getPageCode());
                PbUiHelper.hideKeyboard(activity);
                // 跳转到地区选择界面
                Intent intent = new Intent(activity, AreaCodeListActivity.class);
                intent.putExtra("KEY_AREA_TYPE", 1);
                // Request code 0 is matched in onActivityResult.
                startActivityForResult(intent, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        phoneClearButton = contentView.findViewById(R.id.img_delete_t);
        phoneClearButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // Clearing the text fires the phone watcher, which hides this button and disables
                // login.
                phoneInput.setText(null);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        TextView protocolView = contentView.findViewById(R.id.psdk_tv_protocol);
        PbUiHelper.setProtocolText(activity, protocolView);

        phoneInput = contentView.findViewById(R.id.et_phone);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.GONE);
                }
                // Uses the current pwdHasText, so a phone edit alone cannot enable login without a
                // password.
                loginView.setEnabled(pwdHasText && isPhoneInputValid());
            }
        });

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // The clear button is updated before this null check, so it is hidden even for
                // null text.
                if (s == null) {
                    return;
                }
                pwdHasText = s.toString().length() != 0;
                loginView.setEnabled(pwdHasText && isPhoneInputValid());
            }
        });
        initRegisterEntry();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with RESULT_OK is handled; data is then read directly, and a missing
        // region is ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Region region = (Region) data.getSerializableExtra("region");
            if (region != null) {
                areaCode = region.acode;
                // The area code changes before revalidation, so the length rule switches at once.
                // Code and name are saved for the next initRegion.
                updateSubmitState();
                regionView.setText(region.name);
                LoginPrefs.setLoginKeyA(areaCode);
                LoginPrefs.setLoginKeyB(region.name);
            }
        }
    }

    private void initRegion() {
        String lastAreaCode = LoginPrefs.getLoginKeyA();
        String lastAreaName = LoginPrefs.getLoginKeyB();
        // Both saved values must be present; otherwise the defaults are 886 in Taiwan and 86
        // elsewhere.
        if (TextUtils.isEmpty(lastAreaCode) || TextUtils.isEmpty(lastAreaName)) {
            boolean isTW = AreaManager.isTaiwan();

            regionView.setText(isTW ? R.string.psdk_phone_my_setting_region_taiwan : R.string.psdk_phone_my_setting_region_mainland);
            areaCode = isTW ? "886" : "86";
        } else {
            areaCode = lastAreaCode;
            regionView.setText(lastAreaName);
        }
    }
}
