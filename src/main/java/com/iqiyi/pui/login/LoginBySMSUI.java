/*
 * SMS-code login page built on AbsGetSmsCodeUI, requesting codes with business type 4. On view
 * creation it reads area name, area code and phone number from the activity's page data Bundle and
 * wires up the help, feedback, protocol checkbox and submit listeners. It pre-fills the region and
 * phone field when both area values were passed. The submit click enforces protocol agreement for
 * PhoneAccountActivity hosts before a pingback and verifyPhoneThenSend. In elder mode a different
 * layout is used, and the OWV view gets no fragment and no activity results.
 */
package com.iqiyi.pui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.dialog.FeedbackDialog;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.iqiyi.pui.register.AbsGetSmsCodeUI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

import account.ui.helper.PbUiHelper;
import psdk.view.OWV;
import psdk.view.PCheckBox;
import psdk.view.PLL;

public class LoginBySMSUI extends AbsGetSmsCodeUI implements View.OnClickListener {
    private OWV otherWayView;
    private PCheckBox protocolCheckBox;
    private TextView protocolTextView;
    private PLL elderCheckLayout;
    private String bundlePhoneNumber;

    private void readBundleArgs() {
        // If the page data is null or not a Bundle, the inherited area and phone fields keep their
        // previous values. Missing keys read as null, which loadDefaultRegion treats as absent.
        Object pageData = this.activity.getPageData();
        if (pageData instanceof Bundle) {
            Bundle bundle = (Bundle) pageData;
            this.areaName = bundle.getString("areaName");
            this.areaCode = bundle.getString("areaCode");
            String string = bundle.getString("phoneNumber");
            this.phoneNumber = string;
            this.bundlePhoneNumber = string;
        }
    }

    @Override
    protected int getLayoutId() {
        LoginManager.getInstance().setCurrentPageName("LoginBySMSUI");
        // Elder mode also decides whether the OWV view is wired and whether it receives activity
        // results.
        if (EditTextStyler.isElderMode()) {
            return R.layout.psdk_login_elder_sms;
        }
        return R.layout.psdk_login_sms;
    }

    @Override
    protected String getPageCode() {
        return "sms_login";
    }

    @Override
    protected String getPageTitle() {
        return "LoginBySMSUI";
    }

    @Override
    protected int getSmsBizType() {
        return 4;
    }

    /**
     * Hides the activity's right text view. The cast is unchecked, so this needs a
     * PhoneAccountActivity host.
     */
    @Override
    protected void initRegisterEntry() {
        ((PhoneAccountActivity) this.activity).getRightTextView().setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        TextView tvHelp = this.contentView.findViewById(R.id.tv_help);
        TextView tvFeedback = this.contentView.findViewById(R.id.tv_feedback);
        // The help entry gets a listener only when the UI config enables help; otherwise it is
        // hidden.
        if (PassportFacade.getUiConfig().isHelpEnabled()) {
            tvHelp.setOnClickListener(this);
        } else {
            tvHelp.setVisibility(View.GONE);
        }
        this.protocolCheckBox = this.contentView.findViewById(R.id.psdk_cb_protocol_info);
        this.elderCheckLayout = this.contentView.findViewById(R.id.psdk_elder_check_layout);
        if ((this.activity instanceof PhoneAccountActivity) && this.protocolCheckBox != null) {
            this.protocolCheckBox.setOnCheckedChangeListener(((PhoneAccountActivity) this.activity).checkedChangeListener);
            ((PhoneAccountActivity) this.activity).syncCheckBox(this.protocolCheckBox);
        }
        // The elder check row exists only in some layouts. When it is present, its clicks reach
        // onClick, which forwards them to the checkbox.
        if (this.elderCheckLayout != null) {
            this.elderCheckLayout.setOnClickListener(this);
        }
        tvFeedback.setOnClickListener(this);
        // The feedback view keeps its listener but is always hidden here.
        tvFeedback.setVisibility(View.GONE);
        this.otherWayView = this.contentView.findViewById(R.id.other_way_view);
        if (!EditTextStyler.isElderMode()) {
            this.otherWayView.setFragment(this);
        }
        this.submitButton.setOnClickListener(this);
        this.protocolTextView = this.contentView.findViewById(R.id.psdk_tv_protocol);
        initRegisterEntry();
    }

    @Override
    protected void loadDefaultRegion() {
        // The default region is used if either the area code or the area name is missing, for
        // example a bundle with a code but no name. Otherwise the passed name is shown, and the
        // phone number is filled in only when it is valid for that area code.
        if (StringUtils.isEmpty(this.areaCode) || StringUtils.isEmpty(this.areaName)) {
            super.loadDefaultRegion();
            return;
        }
        this.regionText.setText(this.areaName);
        if (NetworkUtils.isValidPhone(this.areaCode, this.phoneNumber)) {
            this.phoneEditText.setText(this.phoneNumber);
        }
    }

    protected void openAccountPage(AccountBaseActivity coreActivity) {
        FingerLoginHelper.startFingerLogin(coreActivity);
    }

    public PCheckBox getProtocolCheckBox() {
        return this.protocolCheckBox;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In elder mode the OWV view never got setFragment, so results are not forwarded to it.
        if (this.otherWayView != null && !EditTextStyler.isElderMode()) {
            this.otherWayView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_submit) {
            // Without agreement, this hides the keyboard, shows the toast on the checkbox and
            // returns before the pingback. The analytics call is repeated because the early return
            // skips the one at the end.
            if ((this.activity instanceof PhoneAccountActivity) && !UserSession.getInstance().isAgreed()) {
                PbUiHelper.hideKeyboard(this.activity);
                ToastUtils.showToast(this.activity, this.protocolCheckBox, R.string.psdk_not_select_protocol_info);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Pingback2.sendPassportPingback("sl_login", getPageCode());
            verifyPhoneThenSend();
        } else if (i == R.id.tv_help) {
            Pingback2.sendPassportPingback("psprt_help", getPageCode());
            PassportFacade.getAccountManager().openHelpPage(this.activity);
        } else if (i == R.id.tv_feedback) {
            new FeedbackDialog().showFeedbackDialog(this.activity);
        } else if (i == R.id.psdk_elder_check_layout && this.protocolCheckBox != null) {
            this.protocolCheckBox.callOnClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.otherWayView != null) {
            this.otherWayView.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initRegisterEntry();
            // When the page is shown again, the submit button's enabled state is recomputed from
            // the phone number currently entered.
            setSubmitEnabled(isPhoneNumberValid());
            if (this.activity instanceof PhoneAccountActivity) {
                ((PhoneAccountActivity) this.activity).syncCheckBox(this.protocolCheckBox);
            }
        }
    }

    /**
     * readBundleArgs must run before loadDefaultRegion, which reads the area and phone fields it
     * sets. initViews must run before setProtocolText, which needs protocolTextView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view;
        readBundleArgs();
        initViews();
        loadDefaultRegion();
        PassportFacade.getAccountManager().getNavigation().onIntentReceived(this.activity.getIntent(), getPageCode());
        PbUiHelper.setProtocolText(this.activity, this.protocolTextView);
        ImageView companyLogo = this.contentView.findViewById(R.id.iv_icon_logo);
        companyLogo.setImageDrawable(PassportFacade.getUiConfig().getLogo());
        trackPageEnter();
        openAccountPage(this.activity);
    }
}
