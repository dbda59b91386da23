/*
 * Runs a third-party account login inside an embedded web view and routes each outcome to the
 * right page or dialog. onViewCreated reads the AccountBase handed over as page data and finishes
 * the activity if there is none. Otherwise it sets the title, records the login start, attaches
 * the callback and starts the login with the account's login type and bind flag. The callback
 * handlers share snsInfo and bindRequested with the page: failures show a toast, a dialog or
 * another page. Success stores the login way, sends a per-type pingback, and then either opens the
 * bind-phone page or leaves.
 */
package com.iqiyi.pui.sns;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.sns.AccountBase;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyWebView;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.util.SwitchLoginFlag;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.AbsMultiAccountUI;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.account.host.SecondVerifyHelper;
import app.ui.viewtree.ViewTreeApplier;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class PhoneSNSLogin extends AbsMultiAccountUI {

    /**
     * Filled only from the activity's page data in onViewCreated; the title and most callback
     * handlers read its loginType.
     */
    private AccountBase snsInfo;
    private ThirdpartyWebView thirdpartyWebView;
    /**
     * Copied from snsInfo.needBind before the login starts; onSuccess reads it to decide whether
     * the bind-phone page is still needed.
     */
    private boolean bindRequested;

    @Override
    protected String getPageTitle() {
        return "";
    }

    @Override
    protected String getPageCode() {
        return "";
    }


    @Override
    protected int getLayoutId() {
        return R.layout.psdk_sns_webview;
    }


    /**
     * Requires snsInfo to be non-null, because the title text comes from snsInfo.loginType. The back
     * button sends the back key.
     */
    public void initTitleBar() {
        TextView backIcon = contentView.findViewById(R.id.phoneTopMyAccountBack);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                activity.handleBackKey();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView title = contentView.findViewById(R.id.phoneTitle);
        // The title string resource is chosen per login type, so different third-party accounts
        // show different titles.
        title.setText(activity.getString(PassportHelper.getLoginTitleResId(snsInfo.loginType)));
    }

    public boolean isBindRequested() {
        return bindRequested;
    }

    public void setBindRequested(boolean bindRequested) {
        this.bindRequested = bindRequested;
    }

    @Override
    protected void onMultiAccountDismiss() {
        FingerLoginHelper.guideFingerRegister(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before initTitleBar and the web view lookup, because both find their views
        // through contentView.
        contentView = view;
        Object info = activity.getPageData();
        if (info instanceof AccountBase) {
            snsInfo = (AccountBase) info;
        }
        // Without a SnsInfo the page cannot work, since the title, the login call and every
        // callback read snsInfo.loginType. So the activity finishes before any of them runs.
        if (snsInfo == null) {
            activity.finish();
            return;
        }
        initTitleBar();

        // The rpage is derived from the login type and reported together with this page's empty
        // page code.
        final String pageCode = NetworkUtils.getSnsRpage(snsInfo.loginType);
        LoginStatistics.onLoginStart(getPageCode(), pageCode);

        thirdpartyWebView = contentView.findViewById(R.id.thirdpartyWebView);
        // The callback is attached before login() so that onLoginStart and every later outcome
        // reach this page.
        thirdpartyWebView.setThirdpartyLoginCallback(thirdpartyCallback);

        // Set before login() because the web view receives the flag, and onSuccess later reads the
        // same value back.
        setBindRequested(snsInfo.needBind);
        thirdpartyWebView.login(snsInfo.loginType, isBindRequested());
        ViewTreeApplier.applyToActivity(activity);
    }

    /**
     * Every handler except onLoginStart first dismisses the loading view that onLoginStart shows;
     * onNeedBindPhone does so only while the fragment is attached.
     */
    private final ThirdpartyLoginCallback thirdpartyCallback = new ThirdpartyLoginCallback() {
        @Override
        @SuppressLint("StringFormatInvalid")
        public void onLoginFailed(String code, String reason) {
            activity.dismissLoading();
            String reasonInfo = reason;
            // An empty or missing reason falls back to a formatted failure message that names the
            // login type's title.
            if (StringUtils.isEmpty(reason)) {
                reasonInfo = activity.getString(R.string.psdk_sns_login_fail, activity.getString(PassportHelper.getLoginTitleResId(snsInfo.loginType)));
            }

            ToastUtils.showToast(activity, reasonInfo);
            // After the toast, the user is sent back to the phone login page.
            activity.showPage(AccountPageType.LOGIN_PHONE.ordinal());
        }

        @Override
        public void onSecurityFailed(String code, String reason) {
            activity.dismissLoading();
            DialogHelper.showDismissibleErrorDialog(activity, reason, null);
        }

        @Override
        public void onTokenVerifyRequired(String code, String reason) {
            activity.dismissLoading();
            ConfirmDialog.showRegisterDialog(activity);
        }

        @Override
        public void onAccountAbnormal(String code, String reason) {
            activity.dismissLoading();
            // A new helper is built for each abnormal-account event and handles the returned code
            // and reason.
            SecondVerifyHelper helper = new SecondVerifyHelper(activity);
            helper.handleCode(code, reason);
        }

        @Override
        public void onNeedVerify() {
            activity.dismissLoading();
            PassportHelper.showNewDeviceDialog(activity, getPageCode());
        }

        @Override
        public void onNeedSecondVerify() {
            activity.dismissLoading();
            activity.showPage(AccountPageType.VERIFY_DEVICE_H5.ordinal());
        }

        @Override
        public void onShowMessage(String url) {
            activity.dismissLoading();
            PassportHelper.showLoginProtectDialog(activity, url, getPageCode());
        }

        @Override
        public void onLoginStart() {
            activity.showLoadingDefault(activity.getString(R.string.psdk_loading_login));
        }

        @Override
        public void onNeedBindPhone() {
            // If the fragment is detached, the handler returns at once and does nothing, not even
            // dismissing the loading view.
            if (!isAdded()) return;
            activity.dismissLoading();
            // These login-manager flags are set before switching to the phone verification
            // entrance page, so that page starts with them already in place.
            LoginManager.getInstance().setAutoSaveCookie(true);
            LoginManager.getInstance().setRememberLogin(false);
            activity.showPage(AccountPageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
        }

        @Override
        @SuppressLint("StringFormatInvalid")
        public void onSuccess() {
            activity.dismissLoading();
            // The login type is saved as a decimal string, so type 4 is stored as "4".
            VipInfoUtils.saveVipState(snsInfo.loginType);
            LoginPrefs.setLastLoginWay(String.valueOf(snsInfo.loginType));
            // Only the six listed types send a success pingback; any other login type sends none.
            switch (snsInfo.loginType) {
                case 2:
                    Pingback2.sendSimplePingback("mba3rdlgnok_wb");
                    break;
                case 4:
                    Pingback2.sendSimplePingback("mba3rdlgnok_QQ");
                    break;
                case 5:
                    Pingback2.sendSimplePingback("mba3rdlgnok_zfb");
                    break;
                case 38:
                    Pingback2.sendSimplePingback("pssdkhf-otappbtn rpage");
                    break;
                case 28:
                    Pingback2.sendSimplePingback("mba3rdlgnok_fb");
                    break;
                case 32:
                    Pingback2.sendSimplePingback("mba3rdlgnok_gg");
                    break;
            }
            ToastUtils.showToast(activity, activity.getString(R.string.psdk_sns_login_success, activity.getString(PassportHelper.getLoginTitleResId(snsInfo.loginType))));

            // The bind-phone page opens only when all three conditions hold. For example, an
            // account with needBind true skips it and goes to the else branch.
            if (!isBindRequested() &&
                    PassportConfig.getBindPhoneMode() != 1 &&
                    PassportHelper.isVerifyRequired()) {
                activity.jumpToPageWithData(AccountPageType.BIND_PHONE_NUMBER.ordinal(), true, null);
            } else {
                // When the switch-login flag is on the activity simply closes; otherwise the
                // inherited startLoading continues the flow.
                if (SwitchLoginFlag.Companion.isEnabled()) {
                    activity.finish();
                } else {
                    startLoading();
                }
            }
        }
    };
}
