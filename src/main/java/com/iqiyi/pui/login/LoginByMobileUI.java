/*
 * Runs the one-key mobile login page, which shows the device's security phone and logs in with
 * that number in one tap. Clicking submit needs protocol agreement when the host is a
 * PhoneAccountActivity, then hands off to a ThirdLoginPresenter built with this page. The
 * ThirdpartyUiCallback overrides handle success, retry, device verification, token and error
 * results. Back, "change login" and most failures all lead to the SMS page or the phone-password
 * page, depending on PassportHelper.isPhoneLoginSupported. LoginManager's retry count picks the
 * statistics page code, and a failure at count 3 sends the user to registration instead.
 */
package com.iqiyi.pui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUiCallback;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.verify.SecondVerifyManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ThirdLoginPresenter;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import account.ui.helper.PbUiHelper;
import app.merge.SportMergeHelper;
import app.account.host.SecondVerifyHelper;

import psdk.view.OWV;
import psdk.view.PCheckBox;
import psdk.view.PDV;

/**
 * 极速登录页面
 */
public class LoginByMobileUI extends AbsMultiAccountUI implements View.OnClickListener, ThirdpartyUiCallback {

    /**
     * Filled with the operator protocol text in initAvatarAndName.
     */
    private TextView protocolView;
    
    /**
     * Third-party login entries; they receive this fragment's activity results and are released
     * when the view is destroyed.
     */
    private OWV otherWayView;
    /**
     * Created in onViewCreated, so a submit click depends on the view having been created first.
     */
    private ThirdLoginPresenter loginDialog;
    private PDV avatarIcon;
    private TextView reloginNameView;
    /**
     * Kept in step with the host's shared agreement state when the host is a PhoneAccountActivity,
     * and used to anchor the protocol tip.
     */
    private PCheckBox protocolCheckBox;

    @Override
    protected String getPageTitle() {
        return "LoginByMobileUI";
    }

    public PCheckBox getProtocolCheckBox() {
        return protocolCheckBox;
    }

    @Override
    protected int getLayoutId() {
        // Asking for the layout also records this page as LoginManager's current page name.
        LoginManager.getInstance().setCurrentPageName(getPageTitle());
        return R.layout.psdk_login_mobile;
    }

    public void initViews() {
        avatarIcon = contentView.findViewById(R.id.phone_avatar_icon);
        reloginNameView = contentView.findViewById(R.id.tv_relogin_name);
        TextView tvSubmit = contentView.findViewById(R.id.tv_submit);
        TextView tvChangeLogin = contentView.findViewById(R.id.tv_chg_login);
        protocolView = contentView.findViewById(R.id.psdk_tv_protocol);
        protocolCheckBox = contentView.findViewById(R.id.psdk_cb_protocol_info);

        // Only a PhoneAccountActivity host gets the shared listener and state; with any other host
        // the checkbox stays unbound.
        if (activity instanceof PhoneAccountActivity && protocolCheckBox != null) {
            protocolCheckBox.setOnCheckedChangeListener(((PhoneAccountActivity) activity).checkedChangeListener);
            ((PhoneAccountActivity) activity).syncCheckBox(protocolCheckBox);
        }

        tvSubmit.setOnClickListener(this);
        tvSubmit.setEnabled(true);
        tvChangeLogin.setOnClickListener(this);
        // support third login
        otherWayView = contentView.findViewById(R.id.other_way_view);
        // Binds the view to this fragment so its third-party flows report back through this
        // fragment's onActivityResult.
        otherWayView.setFragment(this);
    }

    @Override
    public void showLoginLoading() {
        activity.showLoadingDefault(getString(R.string.psdk_loading_login));
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_submit) {
            // The agreement gate applies only inside PhoneAccountActivity. The click is tracked
            // before the early return so it is still recorded.
            if (activity instanceof PhoneAccountActivity && !UserSession.getInstance().isAgreed()) {
                ToastUtils.showProtocolTip(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Action 0 marks a submit; onKeyEvent records 1 for back.
            PassportStatistics.recordMobileLoginAction(0);
            loginDialog.loginWithOneKey(activity);
        } else if (id == R.id.tv_chg_login) {
            Pingback2.sendPassportPingback("psprt_other", getPageCode());
            // Same SMS-or-password choice as the back key and the failure path.
            if (PassportHelper.isPhoneLoginSupported()) {
                activity.jumpToPageWithData(AccountPageType.LOGIN_SMS.ordinal(), true, null);
            } else {
                activity.jumpToPageWithData(AccountPageType.LOGIN_PHONE.ordinal(), true, null);
            }
            // Reports the prefetch as cancelled when leaving, pairing with markPageShown.
            resetLoginState();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onNeedVerifyDevice() {
        activity.showPage(AccountPageType.VERIFY_DEVICE_H5.ordinal());
    }

    @Override
    public void onRetry() {
        // Turns cookie auto-save on and remember-login off, then moves to the phone verification
        // entrance.
        LoginManager.getInstance().setAutoSaveCookie(true);
        LoginManager.getInstance().setRememberLogin(false);
        activity.showPage(AccountPageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    @Override
    public void onStatusCode(int loginWay) {
        // On success the login way is stored both as VIP state and as the last login way in string
        // form, e.g. 5 becomes "5".
        VipInfoUtils.saveVipState(loginWay);
        LoginPrefs.setLastLoginWay(String.valueOf(loginWay));
        ToastUtils.showToast(activity, activity.getString(R.string.psdk_login_success));
        FingerLoginHelper.guideFingerRegister(activity);
    }

    @Override
    public void onFinish() {
        PassportHelper.showNewDeviceDialog(activity, getPageCode());
    }

    @Override
    public void onTokenResult(String rpage, String msg) {
        DialogHelper.showDismissibleErrorDialog(activity, msg, null);
    }

    @Override
    public void onToast(String toast) {
        PassportHelper.showLoginProtectDialog(activity, toast, getPageCode());
    }

    @Override
    public void onCancel() {
        activity.dismissLoading();
    }

    @Override
    public void onErrorWithMessage(int errorCode, String code, String message) {
        // Loading is dismissed first so it does not cover the dialogs or pages opened below. The
        // failure is logged before any branch runs.
        onCancel();
        LoginStatContext.getInstance().appendResult(code, message, "oneKey_auth");
        LoginStatistics.onLoginFailed(getPageCode());
        LogUtils2.log("LoginByMobileUI", "onThirdLoginFailed");

        // The merge flow, then second verification, take precedence; when either takes the code,
        // no toast or navigation follows.
        if (SportMergeHelper.tryStartMerge(activity, activity.getCurrentPage(), code, 13)) {
            return;
        }
        if (SecondVerifyManager.INSTANCE.isSupportedType(code)) {
            new SecondVerifyHelper(activity).handleCode(code, message);
            return;
        }

        // An empty message falls back to the generic mobile-login-failed text.
        String errorMsg = StringUtils.isEmpty(message) ? activity.getString(R.string.psdk_mobile_login_failed) : message;
        ToastUtils.showToast(activity, errorMsg);
        int retryCount = LoginManager.getInstance().getRetryCount();
        // Only a count of exactly 3 goes to registration. For example, count 2 with phone login
        // supported opens LOGIN_SMS.
        if (retryCount == 3) {
            activity.jumpToPageWithData(AccountPageType.REGISTER.ordinal(), true, null);
        } else if (PassportHelper.isPhoneLoginSupported()) {
            activity.jumpToPageWithData(AccountPageType.LOGIN_SMS.ordinal(), true, null);
        } else {
            activity.jumpToPageWithData(AccountPageType.LOGIN_PHONE.ordinal(), true, null);
        }
    }

    @Override
    public void onPageResult(String rpage, String msg) {
        ConfirmDialog.showRegisterDialog(activity);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back is always consumed, and the prefetch is cancelled before leaving; other keys return
        // false for default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PassportStatistics.recordMobileLoginAction(1);
            resetLoginState();
            if (PassportHelper.isPhoneLoginSupported()) {
                if (null != activity) {
                    activity.jumpToPageWithData(AccountPageType.LOGIN_SMS.ordinal(), true, null);
                }
            } else {
                if (null != activity) {
                    activity.jumpToPageWithData(AccountPageType.LOGIN_PHONE.ordinal(), true, null);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onMultiAccountDismiss() {
        // A missing actionid reads as 1. Only -2 goes to the under-login page instead of
        // fingerprint guidance.
        int actionId = activity.getIntent().getIntExtra("actionid", 1);
        if (actionId == -2) {
            activity.jumpToPageWithData(AccountPageType.UNDERLOGIN.ordinal(), true, null);
            return;
        }
        FingerLoginHelper.guideFingerRegister(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7000 belongs to the merge helper alone; otherWayView never sees it.
        if (requestCode == 7000) {
            SportMergeHelper.handleMergeResult(activity, resultCode, data);
            return;
        }
        if (otherWayView != null) {
            otherWayView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (otherWayView != null) {
            otherWayView.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initViews, which looks up every child through contentView.
        contentView = view;
        // Created before initViews so the submit handler has a presenter.
        loginDialog = new ThirdLoginPresenter(this);

        initViews();
        initAvatarAndName();

        // Passes the launching intent and the current login channel to the account navigation.
        PassportFacade.getAccountManager().getNavigation().onIntentReceived(activity.getIntent(), LoginManager.getInstance().getLoginChannel());

        // 进入pingback
        trackPageEnter();
        // Applied only when the host is a PhoneAccountActivity.
        if (activity instanceof PhoneAccountActivity) {
            applyProtocolState((PhoneAccountActivity) activity);
        }

        // Reports the prefetch start; resetLoginState reports the cancel on leaving.
        markPageShown();
    }

    /**
     * The masked number of the current user is compared with the security phone. If they match,
     * the login response's avatar is used when non-empty; otherwise, or when they differ, the
     * default image is shown. The name always shows the security phone. The current user and its
     * login response are dereferenced, so both must be non-null here.
     */
    private void initAvatarAndName() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        String displayName = PbUiHelper.maskWithDefault(userInfo.getAreaCode(), userInfo.getUserPhone());
        String nickname = LoginManager.getInstance().getSecurityPhone();

        if (displayName.equals(nickname)) {
            if (!StringUtils.isEmpty(userInfo.getLoginResponse().avatar)) {
                avatarIcon.setImageURI(Uri.parse(userInfo.getLoginResponse().avatar));
            } else {
                avatarIcon.setImageResource(R.drawable.psdk_my_main_login_img);
            }
        } else {
            avatarIcon.setImageResource(R.drawable.psdk_my_main_login_img);
        }
        reloginNameView.setText(nickname);
        PassportHelper.setOperatorProtocolText(activity, protocolView);
    }

    private void applyProtocolState(PhoneAccountActivity activity) {
        // Shows fingerprint login for the given activity when it is available, passing true.
        FingerLoginHelper.showFingerLoginIfAvailable(activity, true);
    }

    private void resetLoginState() {
        MobileLoginHelper.reportPrefetchCancel();
    }

    private void markPageShown() {
        MobileLoginHelper.reportPrefetchStart();
    }

    @Override
    protected String getPageCode() {
        // Retry count 1, 2 and 3 map to quick_login2, quick_login3 and quick_login4; 0 or any
        // other value maps to quick_login1.
        int retryCount = LoginManager.getInstance().getRetryCount();
        if (retryCount == 1) {
            return "quick_login2";
        } else if (retryCount == 2) {
            return "quick_login3";
        } else if (retryCount == 3) {
            return "quick_login4";
        }
        return "quick_login1";
    }
}
