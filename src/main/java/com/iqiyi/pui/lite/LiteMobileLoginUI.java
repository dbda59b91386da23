/*
 * Lite one-tap mobile login page that shows the masked phone from LoginManager and submits through
 * thirdPartyHelper.loginWithOneKey. Every login action first calls saveProtocolIfNeeded and then
 * requires UserSession's agreed flag, which the protocol checkbox reads and writes; without it a
 * protocol tip is shown. When fingerprint login is available, the left link starts fingerprint
 * login and a middle link switches accounts; otherwise the left link switches accounts. Switching
 * to SMS login and backing out both clear the prefetch cache held by MobileLoginHelper.
 */
package com.iqiyi.pui.lite;

import org.velreren.android.video.ui.account.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import app.merge.SportMergeHelper;
import psdk.view.PCheckBox;

public class LiteMobileLoginUI extends LiteBaseFragment implements View.OnClickListener {
    /**
     * Inflated layout, set in createView before any findViewById call in this class.
     */
    private View rootView;
    //tv_relogin_name
    private TextView tvReloginName;//可以当作账号的展示View
    private TextView tvProtocol;
    private PCheckBox cbProtocol;

    private void initProtocolText() {
        PassportHelper.setOperatorProtocolText(activity, tvProtocol);
    }

    private void initViews() {
        tvReloginName = rootView.findViewById(R.id.tv_relogin_name);
        TextView tvSubmit = rootView.findViewById(R.id.tv_submit);
        tvProtocol = rootView.findViewById(R.id.psdk_tv_protocol);
        cbProtocol = rootView.findViewById(R.id.psdk_cb_protocol_info);
        // Syncing before the listener is attached keeps the initial setChecked from firing it,
        // which would rewrite the agreed flag and record a tracked click.
        syncProtocolCheck();
        if (cbProtocol != null) {
            cbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The box and UserSession.isAgreed stay in step both ways: ticking here sets
                    // the flag, and syncProtocolCheck copies the flag back into the box.
                    if (isChecked) {
                        UserSession.getInstance().setAgreed(true);
                    } else {
                        UserSession.getInstance().setAgreed(false);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });
        }
        tvSubmit.setOnClickListener(this);
        tvSubmit.setEnabled(true);
    }

    private void clearLoginState() {
        MobileLoginHelper.clearPrefetchCache();
    }

    public static void startMobileLogin(LiteAccountActivity activity) {
        LiteMobileLoginUI quickLogin = new LiteMobileLoginUI();
        quickLogin.showFragment(activity, "LiteMobileLoginUI");
    }

    @Override
    public void onBackKeyHook() {
        Pingback2.sendPingback("pssdkhf_close", "pssdkhf_close", getPingbackPage());
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        // inflateLayout picks the landscape or portrait layout, so a subclass can override it with
        // another layout that keeps the same view ids.
        rootView = inflateLayout();
        TextView tvLeft = rootView.findViewById(R.id.psdk_change_left_tv);
        // This default listener is replaced in both branches below, leaving the left link bound to
        // fingerprint login or to account switching.
        tvLeft.setOnClickListener(this);
        if (isFingerLoginAvailable()) {
            tvLeft.setText(getString(R.string.psdk_login_by_finger));
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    saveProtocolIfNeeded();
                    if (UserSession.getInstance().isAgreed()) {
                        Pingback2.sendPingback("pssdkhf-oc-f", "Passport", getPingbackPage());
                        checkNetworkAndLogin(activity);
                    } else {
                        ToastUtils.showProtocolTip(activity, cbProtocol, R.string.psdk_not_select_protocol_info);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            TextView tvMiddle = rootView.findViewById(R.id.psdk_change_middle_tv);
            View lineView2 = rootView.findViewById(R.id.psdk_change_middle_line);
            tvMiddle.setVisibility(View.VISIBLE);
            tvMiddle.setText(getString(R.string.psdk_change_account));
            lineView2.setVisibility(View.VISIBLE);
            tvMiddle.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    switchToSmsLogin();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // With fingerprint available, the prompt opens right away, with delay set, when
            // hasUserInfo() is true, without waiting for a tap.
            loginIfNetworkOk(activity);
        } else {
            tvLeft.setText(getString(R.string.psdk_change_account));
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    switchToSmsLogin();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        initViews();
        // Must follow initViews, which assigns tvReloginName; called earlier, setText would fail
        // on a null field.
        fillReloginName();
        LoginManager.getInstance().setResultCode(2);
        Pingback2.sendSimplePingback(getPingbackPage());
        MobileLoginHelper.reportPrefetchStart();
        return wrapContentView(rootView);
    }

    protected void switchToSmsLogin() {
        saveProtocolIfNeeded();
        Pingback2.sendPingback("pssdkhf-oc-sw", "Passport", getPingbackPage());
        // Drops the prefetch cache before the SMS page opens, as handleBack does when leaving.
        clearLoginState();
        LiteSmsLoginUI.start(activity);
        onNextPageLaunched();
    }

    protected View inflateLayout() {
        return activity.isLandscape() ? View.inflate(activity, R.layout.psdk_lite_login_mobile_land, null) : View.inflate(activity, R.layout.psdk_lite_login_mobile, null);
    }


    public void syncProtocolCheck() {
        if (cbProtocol == null) {
            return;
        }
        if (UserSession.getInstance().isAgreed()) {
            cbProtocol.setChecked(true);
        } else {
            cbProtocol.setChecked(false);
        }
    }

    protected void fillReloginName() {
        String name = LoginManager.getInstance().getSecurityPhone();
        tvReloginName.setText(name);
        initProtocolText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 7000 is handled; serviceId 1 is added to non-null data before
        // SportMergeHelper gets the result, while null data is passed on as is.
        if (requestCode == 7000) {
            if (data != null) {
                data.putExtra("serviceId", 1);
            }
            SportMergeHelper.handleMergeResult(activity, resultCode, data);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            // saveProtocolIfNeeded runs before the agreed check so its effect on UserSession is
            // seen; without agreement the tip points at the checkbox and no login starts.
            saveProtocolIfNeeded();
            if (UserSession.getInstance().isAgreed()) {
                Pingback2.sendPingback("pssdkhf-oc-btn", "Passport", getPingbackPage());
                // recordMobileLoginAction takes 0 here for submit and 1 in handleBack.
                PassportStatistics.recordMobileLoginAction(0);
                thirdPartyHelper.loginWithOneKey(activity);
            } else {
                ToastUtils.showProtocolTip(activity, cbProtocol, R.string.psdk_not_select_protocol_info);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public PCheckBox getProtocolCheckBox() {
        return cbProtocol;
    }

    @Override
    protected void handleBack() {
        // Cancel statistics are sent before exitPage, and the prefetch cache is cleared
        // afterwards, as in switchToSmsLogin.
        LoginStatistics.onLoginCancel(getPingbackPage());
        PassportStatistics.recordMobileLoginAction(1);
        exitPage();
        clearLoginState();
    }


    /**
     * Base page name for this screen's pingbacks and login-cancel statistics; subclasses may
     * override it.
     */
    protected String getPingbackPage() {
        return "pssdkhf-oc";
    }

    @Override
    protected int getPageAction() {
        return 4;
    }
}
