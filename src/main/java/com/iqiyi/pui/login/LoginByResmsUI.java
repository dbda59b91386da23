/*
 * Offers quick re-login by SMS for a phone number used before. onViewCreated reads whether the
 * page was reached from the fingerprint flow, binds the views, fills the avatar and masked number
 * from the prefs of the last logged-out uid or the current user, reports page entry, and then
 * offers fingerprint login. Submit checks protocol agreement on PhoneAccountActivity, then hands
 * off to the inherited verifyPhoneThenSend, which gets the number from getInputPhone and the
 * business type 5 from getSmsBizType.
 */
package com.iqiyi.pui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.crypto.PsdkCrypto;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.iqiyi.pui.register.AbsGetSmsCodeUI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

import psdk.view.OWV;
import psdk.view.PCheckBox;
import psdk.view.PDV;

public class LoginByResmsUI extends AbsGetSmsCodeUI implements View.OnClickListener {
    private PDV avatarView;
    private TextView nameView;
    private TextView changeLoginView;
    protected TextView helpView;
    private boolean fromFingerprint = false;
    private OWV otherWayView;
    private PCheckBox protocolCheckBox;

    /**
     * Masks the areaCode and phoneNumber that fillUserInfo put in place, so it must run after
     * them.
     */
    private String formatLoginName() {
        return PbUiHelper.maskWithDefault(areaCode, phoneNumber);
    }


    /**
     * When logged in, returns VipInfoUtils.getUserPhoneNumber(). Otherwise it reads the value saved in
     * uid's prefs file and decrypts it; an empty uid gives "".
     */
    private String getMaskedPhone(String uid) {
        // Logged-in state takes precedence, even when a uid is given.
        if (PassportFacade.isLoggedIn()) {
            return VipInfoUtils.getUserPhoneNumber();
        } else if (!StringUtils.isEmpty(uid)) {
            String sd = SpHelper.getStringFrom("SUCCESS_LOGIN_USER_PHONE", "", PassportPrefs.getSpName(uid));
            return PsdkCrypto.decrypt(sd);
        } else {
            return "";
        }
    }

    /**
     * getInt yields 0 when the key is absent, so fromFingerprint is true only for 30002 in a
     * Bundle; other page data leaves it false.
     */
    private void readFingerArgs() {
        Object data = activity.getPageData();
        if (data instanceof Bundle) {
            int autoFrom = ((Bundle)data).getInt("KEY_FINGER_FROM");
            fromFingerprint = (autoFrom == 30002);
        }
    }

    /**
     * The avatar falls back to a default drawable when there is no user or its icon is empty. The
     * phone and area each prefer the saved value and fall back to the current user; with neither
     * present, the field keeps its earlier value.
     */
    private void fillUserInfo() {
        UserInfo user = PassportFacade.getCurrentUser();
        if (user != null && !StringUtils.isEmpty(user.getIcon())) {
            avatarView.setImageURI(Uri.parse(user.getIcon()));
        } else {
            avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
        }
        // The uid saved at the last logout picks the per-user prefs file from which the phone and
        // area are read.
        String lastUserId = SpHelper.getStringFrom("LOGOUT_UID_LAST_SAVE",
                "", "com.iqiyi.passportsdk.SharedPreferences");

        String savePhone = getMaskedPhone(lastUserId);
        String saveArea = SpHelper.getStringFrom("SUCCESS_LOGIN_USER_AREA", "",
                PassportPrefs.getSpName(lastUserId));
        if (!TextUtils.isEmpty(savePhone)) {
            phoneNumber = savePhone;
        } else if (user != null) {
            phoneNumber = user.getUserPhone();
        }
        if (!TextUtils.isEmpty(saveArea)) {
            areaCode = saveArea;
        } else if (user != null) {
            areaCode = user.getAreaCode();
        }
        nameView.setText(formatLoginName());

    }

    @Override
    public void initViews() {
        TextView tv = contentView.findViewById(R.id.psdk_tv_protocol);
        PbUiHelper.setProtocolText(activity, tv);
        avatarView = contentView.findViewById(R.id.phone_avatar_icon);
        nameView = contentView.findViewById(R.id.tv_relogin_name);
        submitButton = contentView.findViewById(R.id.tv_submit);
        changeLoginView = contentView.findViewById(R.id.tv_chg_login);
        helpView = contentView.findViewById(R.id.tv_help);

        protocolCheckBox = contentView.findViewById(R.id.psdk_cb_protocol_info);
        // Keeps the box in step with the activity-wide agreement state and listener.
        if (activity instanceof PhoneAccountActivity) {
            protocolCheckBox.setOnCheckedChangeListener(((PhoneAccountActivity) activity).checkedChangeListener);
            ((PhoneAccountActivity) activity).syncCheckBox(protocolCheckBox);
        }

        submitButton.setOnClickListener(this);
        changeLoginView.setOnClickListener(this);

        if (PassportFacade.getUiConfig().isHelpEnabled()) {
            helpView.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.line_help).setVisibility(View.GONE);
            helpView.setVisibility(View.GONE);
        }

        otherWayView = contentView.findViewById(R.id.other_way_view);
        otherWayView.setFragment(this);
        initRegisterEntry();
    }



    /**
     * From the fingerprint flow it opens the dialog for this phone number directly; otherwise
     * fingerprint login is offered only if available.
     */
    protected void goToLoginPage(AccountBaseActivity activity) {
        if (fromFingerprint) {
            FingerLoginHelper.showFingerLoginDialog(activity, phoneNumber);
            return;
        }
        FingerLoginHelper.showFingerLoginIfAvailable(activity, true);
    }

    public PCheckBox getProtocolCheckBox() {
        return protocolCheckBox;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (otherWayView != null) {
            otherWayView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tv_submit) {

            // On PhoneAccountActivity, submit is blocked until the protocol is agreed. The click
            // is tracked before the early return because the return skips the tracking at the end.
            if (activity instanceof PhoneAccountActivity && !UserSession.getInstance().isAgreed()) {
                ToastUtils.showAnchoredToast(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            Pingback2.sendPassportPingback("sl_login", getPageCode());
            verifyPhoneThenSend();
        } else if (id == R.id.tv_chg_login) {
            Pingback2.sendPassportPingback("psprt_other", getPageCode());
            showLoginPage();
        } else if (id == R.id.tv_help) {
            Pingback2.sendPassportPingback("psprt_help", getPageCode());
            PassportFacade.getAccountManager().openHelpPage(activity);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (otherWayView != null) {
            otherWayView.release();
        }
    }

    /**
     * Each time the page is shown again, submit is re-enabled and the checkbox is synced with the
     * shared agreement state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            submitButton.setEnabled(true);
            if (activity instanceof PhoneAccountActivity) {
                ((PhoneAccountActivity) activity).syncCheckBox(protocolCheckBox);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        readFingerArgs();
        initViews();
        fillUserInfo();

        // The fixed page code "re_sms_login" is passed to navigation as the channel alias.
        String channelAlias = getPageCode();
        Intent intent = activity.getIntent();
        PassportFacade.getAccountManager().getNavigation().onIntentReceived(intent, channelAlias);
        trackPageEnter();
        // Runs last because the fingerprint dialog needs the phoneNumber that fillUserInfo sets.
        goToLoginPage(activity);
    }

    @Override
    protected int getLayoutId() {
        LoginManager.getInstance().setLoginPageName("LoginByResmsUI");
        return R.layout.psdk_login_resms;
    }

    /**
     * Supplies the stored number; this page has no typed phone input.
     */
    @Override
    protected String getInputPhone() {
        return phoneNumber;
    }

    @Override
    protected String getPageTitle() {
        return "LoginByResmsUI";
    }

    @Override
    protected String getPageCode() {
        return "re_sms_login";
    }

    @Override
    protected int getSmsBizType() {
        // Business type sent with this page's SMS request.
        return 5;
    }
}
