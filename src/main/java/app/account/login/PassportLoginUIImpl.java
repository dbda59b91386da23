/*
 * Implements the lite login listener: it picks and opens the right login page for a page code,
 * handles results that verification screens send back, fills numeric SMS codes pasted from the
 * clipboard, and wires up the buttons for switching the login method. The main path runs from
 * onSmsPageChange through proceedIfNotLoggedIn and prefetchPhoneThenLogin to
 * goToMobileLoginOrFallback. That last step opens either mobile login or the page chosen by
 * showLastLoginUi. The only state the instance holds is a SIM broadcast receiver and a flag.
 * onSmsPageChange registers the receiver and onExit unregisters it, and clearSimReceiverState
 * always resets both together.
 */
package app.account.login;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.ResultCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.mobile.AccountController;
import com.iqiyi.passportsdk.mobile.AccountControllerImpl;
import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.mobile.PhoneQueryCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyContextCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUiCallback;
import com.iqiyi.passportsdk.thirdparty.state.ThirdpartyState;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.pbui.lite.LiteSmsVerifyUI;
import com.iqiyi.pbui.lite.LiteVerifyPhoneUI;
import com.iqiyi.pbui.metro.LiteMotroSmsVerifyUI;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.crypto.PsdkCrypto;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.base.PUIPage;
import com.iqiyi.pui.lite.LiteMobileLoginUI;
import com.iqiyi.pui.lite.LiteNoValidateLoginUI;
import com.iqiyi.pui.lite.LiteOwvView;
import com.iqiyi.pui.lite.LitePhonePwdLoginUI;
import com.iqiyi.pui.lite.LiteReSmsLoginUI;
import com.iqiyi.pui.lite.LiteReSnsLoginUI;
import com.iqiyi.pui.lite.LiteThirdLoginCallback;
import com.iqiyi.pui.lite.account.MultiAccountPresenter;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.iqiyi.pui.multiAccount.MultiAccountSmsVerifyDialog;
import com.iqiyi.pui.verification.PhoneVerificationHelper;
import com.iqiyi.pui.verification.VerificationCallback;
import com.iqiyi.pui.verify.PhoneVerifySmsCodeUI;
import com.iqiyi.pui.verify.VerifyTaskHost;

import f.h.login.LiteLoginListener;
import account.ui.helper.PbUiHelper;
import app.account.host.TaskHost;
import app.merge.SportMergeHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.dialog.ThirdLoginPresenter;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.video.module.icommunication.Callback;

import psdk.view.PCheckBox;

/**
 * Each instance holds at most one SIM receiver. The flag and the receiver reference are set
 * together only after a successful registration, and they are cleared together.
 */
public class PassportLoginUIImpl implements LiteLoginListener {

    /**
     * Becomes true only after registerReceiver returns. Both unregister paths check it first, so a
     * receiver that was never registered is never passed to unregisterReceiver.
     */
    private boolean simReceiverRegistered;

    /**
     * Receiver created by the last successful registerSimStateReceiver call. It is null whenever
     * the flag is false.
     */
    private BroadcastReceiver simStateReceiver;

    /**
     * Declared as a static nested class, so it holds no reference to the outer listener. Each SIM
     * state broadcast clears the prefetch cache in MobileLoginHelper.
     */
    private static class SimStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored instead of throwing on getAction.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // The constant comes first in the equals call, so a null action simply fails the
            // check.
            if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                LogUtils2.log("PassportLoginUIImpl", "SimStateReceiver receiver");
                MobileLoginHelper.clearPrefetchCache();
            }
        }
    }

    /**
     * Used by onSmsVerifyCheck both for failure and for success when no account switch follows.
     * The activity's cancelOrFinish decides how the page closes.
     */
    private void returnToPreviousPage(PBActivity activity) {
        activity.cancelOrFinish();
    }

    /**
     * A logged-in user gets the activity finished instead of a login page. closeSelf is passed on
     * as the autoLoginTried flag, so it decides whether goToMobileLoginOrFallback compares the
     * masked phone before opening mobile login.
     */
    private void proceedIfNotLoggedIn(LiteAccountActivity activity, boolean closeSelf, boolean showLoading) {
        if (PassportFacade.isLoggedIn()) {
            activity.finish();
            LogUtils2.log("PassportLoginUIImpl", "current is login ,so return");
            return;
        }
        prefetchPhoneThenLogin(activity, closeSelf, showLoading);
    }

    /**
     * Used for page code 35. Remember-user is switched on before either finger login or the
     * prefetch path starts, so both of them see it.
     */
    private void startAutoLogin(LiteAccountActivity activity) {
        LoginManager.getInstance().setRememberUser(true);
        if (FingerLoginHelper.shouldShowFingerLogin(activity)) {
            FingerLoginHelper.showFingerLoginIfAvailable(activity, true);
        } else {
            proceedIfNotLoggedIn(activity, true, true);
        }
    }

    /**
     * Checks in a fixed order: finger, SMS, any way that isSupportedLastLoginWay accepts, email or
     * password, a finger match, and finally the plain SMS page. isSupportedLastLoginWay comes
     * before the email and password check, so any way it accepts goes to the re-SNS page first.
     */
    private void showLastLoginUi(LiteAccountActivity activity) {
        String lastLoginWay = LoginPrefs.getLastLoginWay();
        if ("login_last_by_finger".equals(lastLoginWay)) {
            LiteReSmsLoginUI.start(activity);
            return;
        }
        if ("LoginBySMSUI".equals(lastLoginWay)) {
            LiteReSmsLoginUI.start(activity);
            return;
        }
        if (LoginPrefs.isSupportedLastLoginWay()) {
            LiteReSnsLoginUI.launch(activity);
            return;
        }
        if ("login_last_by_email".equals(lastLoginWay) ||
                "login_last_by_pwd".equals(lastLoginWay)) {
            LitePhonePwdLoginUI.startWithShowType(activity);
            return;
        }
        if (FingerLoginHelper.matchFingerLogin(activity)) {
            LiteReSmsLoginUI.start(activity);
            return;
        }
        LiteSmsLoginUI.start(activity);
    }

    /**
     * The number is used twice: once to send the code and again to start binding after success. On
     * failure the loading view is hidden first. A non-empty error code then shows the server
     * message in a dialog, and an empty code shows a network-failure toast.
     */
    private void requestSmsVerification(LiteAccountActivity activity, String areaCode, String phoneNumber) {
        PhoneVerificationHelper helper = new PhoneVerificationHelper();
        helper.sendVerifyCodeAsync(areaCode, phoneNumber, new VerificationCallback() {
            @Override
            public void onSuccess(String mobileVerfyToken) {
                helper.startPhoneBindingWithAccount(activity, areaCode, phoneNumber);
            }

            @Override
            public void onFailure(String code, String mobileVerifyMsg) {
                activity.hideLoading();
                if (!TextUtils.isEmpty(code)) {
                    DialogHelper.showErrorDialog(activity, mobileVerifyMsg, null);
                } else {
                    ToastUtils.showToast(activity, com.iqiyi.psdk.baseui.R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Runs only while the user has not yet agreed. A null page or a missing checkbox leaves the
     * session unchanged. The checkbox state is copied into the session's from-third-party flag
     * before another login method opens.
     */
    private void saveProtocolCheckState(LiteSmsLoginUI smsLoginUi) {
        if (smsLoginUi == null || UserSession.getInstance().isAgreed()) {
            return;
        }
        CheckBox checkBox = smsLoginUi.getProtocolCheckBox();
        if (checkBox == null) {
            return;
        }
        if (checkBox.isChecked()) {
            UserSession.getInstance().setFromThirdParty(true);
        } else {
            UserSession.getInstance().setFromThirdParty(false);
        }
    }

    /**
     * Always dismisses loading first, so whichever caller showed it gets it hidden on both
     * outcomes. A failure skips the phone checks and goes straight to the last-login page.
     */
    private void goToMobileLoginOrFallback(boolean success, LiteAccountActivity activity, boolean autoLoginTried) {
        activity.dismissLoading();
        if (success) {
            UserInfo userInfo = PassportFacade.getCurrentUser();
            String userPhone = userInfo.getUserPhone();
            // Mobile login opens directly when the caller did not try auto login or there is no
            // user phone; otherwise the masked phone is compared with the security phone first.
            if (!autoLoginTried || NetworkUtils.isBlank(userPhone)) {
                LiteMobileLoginUI.startMobileLogin(activity);
            } else {
                String areaCode = userInfo.getAreaCode();
                // This masked form is compared with equals below, so it only matches when
                // getSecurityPhone returns the very same masked string for this area code and
                // phone.
                String un = PbUiHelper.maskWithDefault(areaCode, userPhone);
                String nickName = LoginManager.getInstance().getSecurityPhone();
                // A match, or a user phone containing '@', still goes to mobile login; any other value
                // records a failure pingback and shows the last-used login page.
                if (un.equals(nickName) || userPhone.contains("@")) {
                    LiteMobileLoginUI.startMobileLogin(activity);
                } else {
                    Pingback2.sendMobileLoginFailPingback(LoginManager.getInstance().getLoginType(), 2, 7, "");
                    showLastLoginUi(activity);
                }
            }
        } else {
            showLastLoginUi(activity);
        }
    }

    /**
     * Has three outcomes. With the mobile SDK off, it falls back at once. With a reusable
     * prefetch, it counts as success at once. Otherwise it asks for the phone with a 2000 ms limit
     * and routes according to which callback fires.
     */
    private void prefetchPhoneThenLogin(LiteAccountActivity activity, boolean autoLoginTried, boolean isLoading) {
        if (!MobileLoginHelper.isMobileSdkEnable(activity)) {
            goToMobileLoginOrFallback(false, activity, autoLoginTried);
            return;
        }
        if (MobileLoginHelper.canUsePrefetch()) {
            goToMobileLoginOrFallback(true, activity, autoLoginTried);
        } else {
            if (isLoading) {
                // Loading shown here is dismissed in goToMobileLoginOrFallback on both callbacks.
                // When isLoading is false, nothing is shown and the dismiss has nothing to hide.
                activity.showLoading();
            }
            // Captured so both callbacks log the elapsed time. For example, a start at 1000 ms and
            // a callback at 1850 ms logs 850.
            final long startTime = System.currentTimeMillis();
            MobileLoginHelper.quickGetPhone(activity, 2000L, new Callback<String>() {
                @Override
                public void onSuccess(String phone) {
                    LogUtils2.logFormatted("PassportLoginUIImpl", "prefetch phone success time is %d",
                            (System.currentTimeMillis() - startTime));
                    goToMobileLoginOrFallback(true, activity, autoLoginTried);
                }

                @Override
                public void onFail(Object data) {
                    LogUtils2.logFormatted("PassportLoginUIImpl", "prefetch phone fail time is %d",
                            (System.currentTimeMillis() - startTime));
                    goToMobileLoginOrFallback(false, activity, autoLoginTried);
                    // This pingback is sent only on failure, after the fallback page has already
                    // been chosen.
                    Pingback2.sendSimplePingback("quick_getphoneex");
                }
            });
        }
    }

    /**
     * onSmsPageChange calls this each time it runs. The state is cleared before a new attempt, so
     * a failed attempt always leaves the flag false and the receiver null.
     */
    private void registerSimStateReceiver(LiteAccountActivity activity) {
        if (activity == null) {
            return;
        }
        // A receiver from an earlier call is unregistered before a new one is made.
        if (simReceiverRegistered && simStateReceiver != null) {
            try {
                // An IllegalArgumentException here means the receiver is not registered with this
                // context. It is logged, and registration continues.
                activity.unregisterReceiver(simStateReceiver);
            } catch (IllegalArgumentException e) {
                ExceptionUtils.logException(e);
            }
        }
        clearSimReceiverState();
        // A receiver is registered only when READ_PHONE_STATE is granted. Without that permission,
        // or if registerReceiver throws a SecurityException, the method ends with no receiver.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            simStateReceiver = new SimStateReceiver();
            try {
                activity.registerReceiver(simStateReceiver,
                        new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
                // The flag is set only after registerReceiver returns. The early return then skips
                // the reset below.
                simReceiverRegistered = true;
                return;
            } catch (SecurityException e) {
                ExceptionUtils.logException(e);
            }
        }
        // Reached only when the permission is missing or registration threw. It drops the receiver
        // object created above.
        clearSimReceiverState();
    }

    /**
     * Keeps the flag and the receiver reference in step. It is called before and after
     * registration and again on exit.
     */
    private void clearSimReceiverState() {
        simReceiverRegistered = false;
        simStateReceiver = null;
    }

    /**
     * Returns true only when all of these hold: the switch int is 1, the last logout info in the
     * per-user file is non-empty, its checked flag is "1", and its JSON holds a non-empty
     * user_token. Malformed JSON is logged and gives false.
     */
    private boolean isNoVerifyLoginAvailable() {
        // The passport's switch answer stores it as an int (PassportApiHelper.requestMobileAppKey).
        if (SpHelper.getInt("no_verify_login", 0, "com.iqiyi.passportsdk.SharedPreferences") != 1) {
            return false;
        }
        // The uid of the last saved logout selects the per-user preference file for the next two
        // reads. With nothing saved, the default is used.
        String userInfo = SpHelper.getStringFrom("LOGOUT_UID_LAST_SAVE", "",
                "com.iqiyi.passportsdk.SharedPreferences");
        String lastUserInfo = SpHelper.getStringFrom("LOGOUT_USER_INFO_LAST_SAVE", "",
                PassportPrefs.getSpName(userInfo));
        String checkUserInfo = SpHelper.getStringFrom("LOGOUT_LAST_SAVE_CHECKED", "0",
                PassportPrefs.getSpName(userInfo));
        if (StringUtils.isEmpty(lastUserInfo) || !"1".equals(checkUserInfo)) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(lastUserInfo);
            String token = JsonUtils.optString(obj, "user_token");
            return !StringUtils.isEmpty(token);
        } catch (JSONException e) {
            ExceptionUtils.logException(e);
        }
        return false;
    }

    /**
     * The same account-switch check also decides the branch in onSmsVerifyCheck and the result of
     * isAgreementChecked.
     */
    @Override
    public boolean isEnabled() {
        return AccountUiProxy.getInstance().isAccountSwitchAllowed();
    }

    @Override
    public void onSmsRequest(String smsCode, LoginCallback loginCallback) {
        LoginApi.verifyEmailCode(smsCode, loginCallback);
    }

    /**
     * Result code 1 checks the code. Code 14 logs in through UAF with the snatch token. Code 13
     * sets up or checks finger login, depending on guest login. Code 141 calls loginByIqiyiFinger.
     * Every other code verifies and binds the phone.
     */
    @Override
    public void onSmsVerify(LiteAccountActivity activity, int resultCode, LiteSmsVerifyUI smsVerifyUi) {
        switch (resultCode) {
            case 1: {
                smsVerifyUi.checkSmsCode();
                break;
            }
            case 14: {
                FingerLoginHelper.loginWithUaf(activity, LoginRegisterManager.getInstance().getSnatchToken(),
                        smsVerifyUi.smsCode);
                break;
            }
            case 13: {
                if (LoginManager.getInstance().isGuestLogin()) {
                    FingerLoginHelper.setupFingerLogin(activity, smsVerifyUi.smsCode, null, smsVerifyUi.handler);
                } else {
                    FingerLoginHelper.requestFingerCheck(activity, smsVerifyUi.smsCode, null, smsVerifyUi.handler);
                }
                break;
            }
            case 141: {
                FingerLoginHelper.loginByIqiyiFinger(activity, smsVerifyUi.smsCode, null, smsVerifyUi.handler);
                break;
            }
            default: {
                smsVerifyUi.verifyAndBindPhone();
                break;
            }
        }
    }

    @Override
    public void openSmsLogin(LiteAccountActivity activity) {
        // The last saved uid picks the per-user file that holds the last successful phone and area
        // code. Both values default to empty when nothing was saved.
        String userInfo = SpHelper.getStringFrom("LOGOUT_UID_LAST_SAVE", "",
                "com.iqiyi.passportsdk.SharedPreferences");
        String mobileNumber = SpHelper.getStringFrom("SUCCESS_LOGIN_USER_PHONE", "",
                PassportPrefs.getSpName(userInfo));
        if (!StringUtils.isDigits(mobileNumber)) {
            // A stored number that is not all digits is decoded with PsdkCrypto before
            // the checks below.
            mobileNumber = PsdkCrypto.decodeValue(mobileNumber);
        }
        String areaCode = SpHelper.getStringFrom("SUCCESS_LOGIN_USER_AREA", "",
                PassportPrefs.getSpName(userInfo));
        String intenToLogin = LoginPrefs.getLastLoginWay();
        // The re-SMS page needs a saved area code, SMS as the last login way and a non-empty,
        // valid number; every other case opens the plain SMS page.
        if (!StringUtils.isEmpty(areaCode) && "LoginBySMSUI".equals(intenToLogin) &&
                !StringUtils.isEmpty(mobileNumber) && StringUtils.isValidPhone(areaCode, mobileNumber)) {
            LiteReSmsLoginUI.start(activity);
        } else {
            LiteSmsLoginUI.start(activity);
        }
    }

    @Override
    public void onActivityResume(LiteAccountActivity activity) {
        // No loading is shown on resume. closeSelf is true, so the masked-phone comparison still
        // applies when the prefetch succeeds.
        proceedIfNotLoggedIn(activity, true, false);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // Launches PhoneAccountActivity from the activity being destroyed, with action id 1 and
        // the skip-auth flag set.
        Intent intent = new Intent();
        intent.setClass(activity, PhoneAccountActivity.class);
        intent.putExtra("actionid", 1);
        intent.putExtra("key_skip_iqiyi_auth", true);
        activity.startActivity(intent);
    }

    @Override
    public boolean onTextContextMenuItem(int id, Context context) {
        // Only the system paste id is handled; every other id returns false.
        if (id == android.R.id.paste) {
            // At most one of these gets set. A page activity showing the SMS code page sets the
            // first, and a lite activity holding the LiteSmsVerifyUI fragment sets the second.
            // Both may stay null.
            PhoneVerifySmsCodeUI smsCodeUi = null;
            LiteSmsVerifyUI smsVerifyUi = null;
            if (context instanceof PUIPageActivity) {
                PUIPage pageUi = ((PUIPageActivity) context).getCurrentPage();
                if (pageUi instanceof PhoneVerifySmsCodeUI) {
                    smsCodeUi = (PhoneVerifySmsCodeUI) pageUi;
                }
            } else if (context instanceof LiteAccountActivity) {
                Fragment fragment = ((LiteAccountActivity) context).getSupportFragmentManager()
                        .findFragmentByTag("LiteSmsVerifyUI");
                if (fragment instanceof LiteSmsVerifyUI) {
                    smsVerifyUi = (LiteSmsVerifyUI) fragment;
                }
            }
            ClipboardManager clipboardManager = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
                try {
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    if (clipData != null) {
                        if (clipData.getItemCount() > 0) {
                            ClipData.Item item = clipData.getItemAt(0);
                            // coerceToText turns non-text items, such as URIs, into text, so they
                            // can be checked as well.
                            CharSequence cs = item.coerceToText(context);
                            String text = cs.toString();
                            LogUtils2.log("SMSEditText", text);
                            // Only an all-digit, non-empty clip is consumed. "123456" fills the
                            // code field and returns true, while "12a4" or "" returns false so the
                            // default paste runs. The method also returns true when no code page
                            // was found.
                            if (text.matches("[0-9]*") && text.length() > 0) {
                                if (smsCodeUi != null) {
                                    smsCodeUi.setCodeText(text);
                                }
                                if (smsVerifyUi != null) {
                                    smsVerifyUi.showInputCode(text);
                                }
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // clipboard read failures fall through to the default paste handling
                }
            }
        }
        return false;
    }

    @Override
    public void onThirdPartyLogin(final LiteAccountActivity activity, View view,
                                  ThirdpartyContextCallback thirdPartyCallback, final LiteSmsLoginUI smsLoginUi) {
        // Page loading is turned off only when the launching intent's key_from extra equals pay.
        if ("pay".equals(StringUtils.getStringExtraSafe(activity.getIntent(),
                "key_from"))) {
            AccountUiProxy.getInstance().setPageLoading(false);
        }
        // The results of these lookups are used without null checks, so the view must contain
        // other_lite_way_view and psdk_change_left_tv.
        LiteOwvView thirdView = (LiteOwvView) view.findViewById(R.id.other_lite_way_view);
        thirdView.setupLoginDefault(smsLoginUi, thirdPartyCallback, smsLoginUi.getRpageName());
        TextView pwdLayout = (TextView) view.findViewById(R.id.psdk_change_left_tv);
        pwdLayout.setText(activity.getString(R.string.psdk_login_by_pwd));
        // In order: the protocol state is saved, the page show is reported, the password page
        // opens, and then the SMS page is told that a next page was launched.
        pwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProtocolCheckState(smsLoginUi);
                smsLoginUi.reportPageShow();
                LitePhonePwdLoginUI.start(activity);
                smsLoginUi.onNextPageLaunched();
            }
        });
        // The mobile button and its divider are made visible only when the mobile SDK is enabled.
        // Otherwise they keep the visibility set in the layout.
        if (MobileLoginHelper.isMobileSdkEnable(activity)) {
            TextView mobileLayout = (TextView) view.findViewById(R.id.psdk_change_middle_tv);
            view.findViewById(R.id.psdk_change_middle_line).setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.VISIBLE);
            mobileLayout.setText(activity.getString(R.string.psdk_login_by_mobile));
            mobileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveProtocolCheckState(smsLoginUi);
                    smsLoginUi.reportOtherLoginClick();
                    MobileLoginHelper.loginWithPrefetch(activity, smsLoginUi);
                }
            });
        }
        // The finger button and its line are shown, and the click handler attached, only when
        // matchFingerLogin passes for this activity.
        if (FingerLoginHelper.matchFingerLogin(activity)) {
            TextView fingerLayout = (TextView) view.findViewById(R.id.psdk_change_right_tv);
            fingerLayout.setText(activity.getString(R.string.psdk_login_by_finger));
            View fingerLine = view.findViewById(R.id.psdk_change_right_line);
            fingerLayout.setVisibility(View.VISIBLE);
            fingerLine.setVisibility(View.VISIBLE);
            fingerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveProtocolCheckState(smsLoginUi);
                    // Read after saveProtocolCheckState. If the user has not agreed, a toast tied
                    // to the protocol checkbox is shown and finger login does not start.
                    boolean isAgreed = UserSession.getInstance().isAgreed();
                    if (!isAgreed) {
                        ToastUtils.showToastWithCheckBox(activity,
                                smsLoginUi.getProtocolCheckBox(),
                                com.iqiyi.psdk.baseui.R.string.psdk_not_select_protocol_info);
                        return;
                    }
                    smsLoginUi.reportPhoneFail();
                    FingerLoginHelper.showFingerLoginWithDefaults(activity, true, true);
                }
            });
            // The finger prompt appears only on the re-SMS page and only while no finger dialog is
            // already showing.
            if (smsLoginUi instanceof LiteReSmsLoginUI) {
                boolean shouldShow = FingerLoginHelper.shouldShowFingerLogin(activity);
                if (shouldShow) {
                    FingerLoginHelper.showFingerLoginPrompt(activity, true);
                }
            }
        }
    }

    @Override
    public void onLoginError(LiteAccountActivity activity, int pageAction, String areaCode, String phoneNumber) {
        // Only page action 9 triggers SMS verification; other actions are ignored here.
        if (pageAction == 9) {
            requestSmsVerification(activity, areaCode, phoneNumber);
        }
    }

    @Override
    public boolean onSmsVerifyCheck(boolean success, LiteAccountActivity activity, LiteSmsVerifyUI smsVerifyUi) {
        if (success) {
            // True whenever a login task is pending. A pending task, a disallowed switch or a
            // read-only session each lead to the success toast and a return to the previous page.
            final boolean isReadonly = UserSession.getInstance().getLoginTask() != null;
            if (!isReadonly && AccountUiProxy.getInstance().isAccountSwitchAllowed() && !UserSession.getInstance().isReadOnly()) {
                smsVerifyUi.onNextPageLaunched();
                AccountUiProxy.getInstance().onLiteAccountPause(activity);
            } else {
                ToastUtils.showToastMessage(activity, activity.getString(
                        R.string.psdk_phone_my_account_reg_success));
                returnToPreviousPage(activity);
            }
        } else {
            returnToPreviousPage(activity);
        }
        // Returns true whichever branch ran, including on failure.
        return true;
    }

    @Override
    public void onRestoreState(LiteAccountActivity activity, Bundle savedInstanceState) {
        LoginManager.getInstance().setAutoSaveCookie(true);
        LoginManager.getInstance().setRememberLogin(false);
        activity.clearLoginCallback();
        PbUiHelper.startAccountActivityDefault(activity, 16);
        activity.finish();
    }

    @Override
    public void onEnter(LiteAccountActivity activity) {
        AccountUiProxy.getInstance().onLiteAccountPause(activity);
    }

    @Override
    public void onExit(LiteAccountActivity activity) {
        // QR mode is set and the page token reset on every exit. The stored result callback gets
        // its result string only when app login is enabled.
        LoginManager.getInstance().setQrLoginMode(true);
        LoginManager.getInstance().setPageToken("");
        if (LoginManager.getInstance().isAppLoginEnabled()) {
            ResultCallback resultCallback = LoginManager.getInstance().getResultCallback();
            if (resultCallback != null) {
                resultCallback.onResult("P94F");
            }
        }
        // Unregisters only when a receiver was registered. The flag and the receiver are still
        // cleared below even if unregister threw.
        if (simReceiverRegistered && activity != null && simStateReceiver != null) {
            try {
                activity.unregisterReceiver(simStateReceiver);
            } catch (IllegalArgumentException e) {
                ExceptionUtils.logException(e);
            }
        }
        LoginManager.getInstance().setAppLoginEnabled(false);
        clearSimReceiverState();
    }

    @Override
    public View findOtherWayView(View parentView) {
        if (parentView != null) {
            return parentView.findViewById(R.id.other_lite_way_view);
        }
        return null;
    }

    @Override
    public void onActivityResult(PBActivity activity, int requestCode, int resultCode, Intent data) {
        // Only an OK result with data carries a token. The token is stored as the pending phone
        // and offered to AccountUiProxy first. The switch below runs only if that call returns
        // false.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String token = data.getStringExtra("token");
            PassportLoginManager.getInstance().setPendingPhone(token);
            if (AccountUiProxy.getInstance().handleRequestResult(activity, requestCode, token)) {
                return;
            }
            // Each request code maps to one follow-up call that uses the token. Any unlisted code
            // does nothing.
            switch (requestCode) {
                case 30000:
                    if (LoginManager.getInstance().isGuestLogin()) {
                        FingerLoginHelper.sendFingerVcodeAlt(activity, token);
                    } else {
                        FingerLoginHelper.sendFingerVcode(activity, token);
                    }
                    break;
                case 30001:
                    FingerLoginHelper.sendPhoneVcode(activity, PassportConfig.getDefaultAreaCode(),
                            token, 33, "rpage");
                    break;
                case 30005:
                    FingerLoginHelper.sendSmsVcodeForFingerSet(activity, token);
                    break;
                case 30006:
                    FingerLoginHelper.sendSmsVcodeForAccount(activity, VipInfoUtils.getUserAreaCode(),
                            token, 32, "rpage");
                    break;
                case 29999:
                    FingerLoginHelper.sendEmailVcode(activity, VipInfoUtils.getUserAreaCode(),
                            token, "rpage");
                    break;
                case 30003:
                    activity.finish();
                    break;
                case 30007: {
                    LoginRegisterManager.getInstance().setFingerType(4);
                    // The auth state may be null. The dialog then starts with an empty area code
                    // and an empty phone.
                    AuthModels.AuthState authState = LoginManager.getInstance().getAuthState();
                    String areaCode = "";
                    String phoneNumber = "";
                    if (authState != null) {
                        areaCode = authState.areaCode;
                        phoneNumber = authState.phone;
                    }
                    new MultiAccountSmsVerifyDialog().startVerify(30,
                            areaCode, phoneNumber, activity, token);
                }
                break;
                case 7000:
                    // serviceId 1 is added to the result data before it goes to SportMergeHelper,
                    // but only when the intended login way is mobile.
                    if ("login_last_by_mobile".equals(LoginPrefs
                            .getIntentToLogin())) {
                        data.putExtra("serviceId", 1);
                    }
                    SportMergeHelper.handleMergeResult(activity, resultCode, data);
                    break;
                default:
                    break;
            }
        } else {
            // A cancelled or data-less result reports cancel to the login callback, if one is set.
            // The finger activity always finishes. Other activities finish only when
            // isSupportedLogin is true.
            LoginManager.LoginCallback loginListener = LoginManager.getInstance().getLoginCallback();
            if (loginListener != null) {
                loginListener.onError("cancel", "cancel");
            }
            if (activity instanceof PassportFingerLoginActivity) {
                activity.finish();
                return;
            }
            if (LoginManager.getInstance().isSupportedLogin()) {
                activity.finish();
            }
        }
    }

    @Override
    public PhoneQueryCallback getMultiAccountPresenter(PBActivity activity) {
        return new MultiAccountPresenter(activity);
    }

    /**
     * Runs on every page change. It marks login as in progress, registers the SIM receiver, copies
     * the intent extras into LoginManager, sets the flags and the pingback, and then the switch
     * opens the page.
     */
    @Override
    public void onSmsPageChange(final LiteAccountActivity activity, final View view, int pageCode) {
        ThirdpartyState.setLoginInProgress(true);
        registerSimStateReceiver(activity);
        Intent intent = activity.getIntent();
        // Loading defaults to true when the extra is missing.
        boolean showLoading = StringUtils.getBooleanExtraSafe(intent, "key_improve_selfinfo", true);
        AccountUiProxy.getInstance().setPageLoading(showLoading);
        com.iqiyi.psdk.base.util.LogUtils2.log("PassportLoginUIImpl", "user check Support finger result is : " + false);
        LoginManager.getInstance().setS2(StringUtils.getStringExtraSafe(intent, "rpage"));
        LoginManager.getInstance().setS3(StringUtils.getStringExtraSafe(intent,
                "block"));
        LoginManager.getInstance().setS4(StringUtils.getStringExtraSafe(intent,
                "rseat"));
        LoginManager.getInstance().setLoginFrom(StringUtils.getStringExtraSafe(intent,
                "plug"));
        // Page codes 34, 63 and 64 keep SMS login mode and the result callback. Every other code
        // clears both.
        if (pageCode != 34
                && pageCode != 63
                && pageCode != 64) {
            LoginManager.getInstance().setSmsLogin(false);
            LoginManager.getInstance().setResultCallback(null);
        }
        Pingback2.sendEmbedPingback("pssdkhalf");
        UserSession.getInstance().setAgreed(true);
        LoginManager.getInstance().setRememberUser(false);
        LoginManager.getInstance().setResultCode(pageCode);
        // This runs after setResultCode, so the stored code keeps the caller's value while the
        // switch goes to case 65. For example, page code 24, with passport styling on and no
        // login, stores 24 but launches page 65.
        if (EditTextStyler.isPassportEnabled() && !PassportFacade.isLoggedIn()) {
            pageCode = 65;
        }
        // Java matches cases by value, so the position of the default branch ahead of other cases
        // does not change which codes reach it.
        switch (pageCode) {
            case 24: {
                LitePhonePwdLoginUI.start(activity);
                break;
            }
            default: {
                // Unlisted codes prefer the no-verify page when isNoVerifyLoginAvailable passes.
                // Otherwise they take the prefetch path with loading shown.
                if (isNoVerifyLoginAvailable()) {
                    LiteNoValidateLoginUI.launch(activity);
                } else {
                    proceedIfNotLoggedIn(activity, true, true);
                }
                break;
            }
            case 16: {
                LoginManager.getInstance().setAutoSaveCookie(false);
                LoginManager.getInstance().setRememberLogin(false);
                PbUiHelper.startAccountActivityDefault(activity, 16);
                activity.finish();
                break;
            }
            case 54: {
                AccountUiProxy.getInstance().onLiteAccountReady(activity);
                break;
            }
            case 64: {
                AccountUiProxy.getInstance().onLiteAccountResume(activity);
                break;
            }
            case 63: {
                AccountUiProxy.getInstance().hideLiteLoginPage(activity);
                break;
            }
            case 32: {
                AccountUiProxy.getInstance().onLiteAccountPause(activity);
                break;
            }
            case 34: {
                AccountUiProxy.getInstance().showLiteLoginPage(activity);
                break;
            }
            case 59: {
                LiteMotroSmsVerifyUI.start(activity);
                break;
            }
            case 55: {
                LiteSmsLoginUI.startWithArguments(activity, StringUtils.getBundleExtraSafe(activity
                        .getIntent(), "extra_lite_bundle"));
                break;
            }
            case 56: {
                proceedIfNotLoggedIn(activity, false, true);
                break;
            }
            case 35:
                view.setVisibility(View.INVISIBLE);
                // Case 35 is the only branch that clears the in-progress flag set at the top of
                // this method.
                ThirdpartyState.setLoginInProgress(false);
                startAutoLogin(activity);
                break;
            // Cases 28, 40 and 27 hide the view, remember the user and start the one-key,
            // WeChat or QQ login through the third-party callback when one exists.
            case 28:
                view.setVisibility(View.INVISIBLE);
                LoginManager.getInstance().setRememberUser(true);
                ThirdpartyContextCallback thirdPartyCallback = activity.getContextCallback();
                if (thirdPartyCallback != null) {
                    thirdPartyCallback.loginWithOneKey(activity);
                }
                break;
            case 40: {
                view.setVisibility(View.INVISIBLE);
                LoginManager.getInstance().setRememberUser(true);
                // thirdPartyCallback is declared in case 28 and reused here. This is allowed
                // because all cases share one switch block scope.
                thirdPartyCallback = activity.getContextCallback();
                if (thirdPartyCallback != null) {
                    thirdPartyCallback.loginWithWechat(activity);
                }
                break;
            }
            case 27: {
                view.setVisibility(View.INVISIBLE);
                LoginManager.getInstance().setRememberUser(true);
                thirdPartyCallback = activity.getContextCallback();
                if (thirdPartyCallback != null) {
                    thirdPartyCallback.loginWithQq(activity);
                }
                break;
            }
            case 60: {
                LiteSmsLoginUI.startWithArguments(activity, StringUtils.getBundleExtraSafe(intent, "extra_lite_bundle"));
                break;
            }
            case 10: {
                activity.launchPage10();
                break;
            }
            case 65: {
                activity.launchPage65(activity, true, null);
                break;
            }
        }
    }

    @Override
    public void onPageReady(LiteAccountActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSetPrimaryDevice", false);
        // Opens the account activity with page 9 and then finishes the lite activity.
        PbUiHelper.startAccountActivityDefault(activity, 9);
        activity.finish();
    }

    @Override
    public int getLayoutId(LiteAccountActivity activity) {
        // The landscape check picks the land variant of the lite SMS layout. Every other
        // orientation gets the portrait layout.
        if (activity.isLandscape()) {
            return R.layout.psdk_lite_login_sms_land;
        }
        return R.layout.psdk_lite_login_sms;
    }

    @Override
    public ThirdpartyUiCallback createUiCallback(LiteAccountActivity activity) {
        return new LiteThirdLoginCallback(activity);
    }

    @Override
    public TaskHost createVerifyPresenter(LiteAccountActivity activity, LiteVerifyPhoneUI PhoneUi) {
        return new VerifyTaskHost(activity, PhoneUi);
    }

    @Override
    public PCheckBox getAgreementCheckBox(View rootView) {
        if (rootView != null) {
            return rootView.findViewById(R.id.psdk_cb_protocol_info);
        }
        return null;
    }

    @Override
    public ThirdpartyContextCallback createContextCallback(ThirdpartyUiCallback callback) {
        return new ThirdLoginPresenter(callback);
    }

    @Override
    public boolean isAgreementChecked(LiteAccountActivity activity) {
        // Returns true only when switching is allowed. In that case it also calls
        // onLiteAccountPause as a side effect.
        if (AccountUiProxy.getInstance().isAccountSwitchAllowed()) {
            AccountUiProxy.getInstance().onLiteAccountPause(activity);
            return true;
        }
        return false;
    }

    @Override
    public AccountController getAccountController(PhoneQueryCallback presenter) {
        return new AccountControllerImpl(presenter);
    }
}
