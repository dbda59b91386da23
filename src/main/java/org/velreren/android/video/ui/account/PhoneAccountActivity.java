/*
 * Runs one activity that hosts many account pages, such as login, verification, password change,
 * device, and profile editing, and picks the first page from the launching intent. onCreate
 * restores the saved page id and then calls setupWindowAndUi, which calls onNewIntent. onNewIntent
 * inflates the layout once, copies intent extras into fields and into the LoginManager singleton,
 * and lets the page handler consume result or error codes. It then routes actionId to
 * routeLoggedInPage or routeLoggedOutPage, depending on login state. Page ids are AccountPageType
 * ordinals: registerPages binds them to page classes and onPageChanged picks each page's title.
 * The activity shares state with the LoginManager, UserSession and LoginRegisterManager
 * singletons, and onDestroy resets several of their flags.
 */
package org.velreren.android.video.ui.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login.LoginCall;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.ThrottledTask;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.mdevice.Device;
import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginHelper;
import com.iqiyi.passportsdk.sns.AccountBase;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.PassportInitRunner;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.FingerPrintHelper;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.util.SwitchLoginFlag;
import com.iqiyi.pui.inspection.PhoneSafetyInspectionUI;
import com.iqiyi.pui.login.LoginByMobileUI;
import com.iqiyi.pui.login.LoginByPhoneUI;
import com.iqiyi.pui.login.LoginByQRCodeUI;
import com.iqiyi.pui.login.LoginByResmsUI;
import com.iqiyi.pui.login.LoginByResnsUI;
import com.iqiyi.pui.login.LoginBySMSUI;
import com.iqiyi.pui.login.LoginBySecondVerifyPage;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.iqiyi.pui.modifypwd.ModifyPwdApplyUI;
import com.iqiyi.pui.modifypwd.ModifyPwdEmailUI;
import com.iqiyi.pui.modifypwd.ModifyPwdEntranceUI;
import com.iqiyi.pui.modifypwd.ModifyPwdPhoneUI;
import com.iqiyi.pui.modifypwd.ModifyPwdSentUI;
import com.iqiyi.pui.register.BindPhoneH5UI;
import com.iqiyi.pui.register.PhoneBindPhoneNumberUI;
import com.iqiyi.pui.register.PhoneSettingPwdUI;
import com.iqiyi.pui.sns.PhoneSNSLogin;
import com.iqiyi.pui.verification.VerificationPhoneEntranceUI;
import com.iqiyi.pui.verification.VerificationPhoneSetpwdUI;
import com.iqiyi.pui.verify.PhoneVerifyDeviceH5UI;
import com.iqiyi.pui.verify.PhoneVerifyDeviceUI;
import com.iqiyi.pui.verify.PhoneVerifyEmailCodeUI;
import com.iqiyi.pui.verify.PhoneVerifyQRCodeUI;
import com.iqiyi.pui.verify.PhoneVerifySmsCodeUI;
import com.iqiyi.pui.verify.PhoneVerifyUpSMSUI;
import com.velreren.baselib.immersion.ImmersionHelper;

import app.account.login.AccountPageHandler;
import app.account.login.DefaultAccountPageHandler;
import app.login.callback.BizExtendCodes;
import app.login.callback.XiaomiLoginHandler;
import app.ui.viewtree.ViewTreeApplier;
import account.ui.helper.PbUiHelper;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.CircleLoadingView;
import org.velreren.video.module.api.client.IClientApi;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.v2.ModuleManager;

import psdk.view.OWV;
import org.velreren.context.area.AreaManager;
import psdk.view.PCheckBox;
import psdk.view.PRL;
import psdk.view.PSTB;

/**
 * Page ids passed to registerPage, showPage and jumpToPageWithData are AccountPageType ordinals,
 * and the saved-state page id is stored as the same int. Reordering that enum therefore changes
 * which page a restored id opens.
 */
public class PhoneAccountActivity extends PUIPageActivity {

    /**
     * Stays null until the first onNewIntent call. It also acts as the guard that keeps the layout
     * from being inflated and attached again when later intents arrive.
     */
    ViewGroup rootContainer;
    /**
     * This listener mirrors the checkbox into the session's from-third-party flag and into the
     * agreement the full-page logins read (isAgreed). syncCheckBox copies the flag back the other
     * way, and onDestroy resets it to false.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            com.iqiyi.psdk.base.login.UserSession.getInstance().setAgreed(isChecked);
            if (isChecked) {
                com.iqiyi.psdk.base.login.UserSession.getInstance().setFromThirdParty(true);
            } else {
                com.iqiyi.psdk.base.login.UserSession.getInstance().setFromThirdParty(false);
            }
        }
    };
    /**
     * Can be null if the layout lacks skin_title_bar. setTitleRes checks for that, but
     * setTitleText, getLogoView and the edit-info routing use it directly, so they need the view
     * to exist.
     */
    private PSTB titleBar;
    /**
     * Taken from the title bar in initTitleBar. onPageChanged hides it and makes it unclickable on
     * every page change, so a page that wants it must show it again after that call.
     */
    private TextView rightTextView;
    /**
     * Made visible only while prefetchPhoneThenLogin waits for the phone prefetch, and hidden in
     * both of that call's callbacks.
     */
    private PRL mLoadingLayout;
    /**
     * Starts at 1 and is overwritten from the "actionid" extra on each intent. The handler's
     * register code can then replace it with 7, parseRegKey can remap it, and on the logged-out
     * path the elder mapping can change it before it picks the page.
     */
    private int actionId = 1;
    /**
     * Read from the "key_bundle" extra on each intent and passed unchanged to the pages that take
     * it, such as up-SMS, SMS verify, re-SMS login and the youth pages.
     */
    private Bundle keyBundle;
    /**
     * Set only when reg_key carries a biz_params object, so a later intent without one keeps the
     * value from the earlier intent. startInterflowAuth and the edit-info case both parse it as
     * JSON.
     */
    private String bizParams;
    /**
     * A new instance is created on every onNewIntent call, before routing, so the third-party
     * cases in routeLoggedOutPage can use it; onDestroy releases only the latest one.
     */
    private OWV otherWayView;
    private AccountPageHandler pageHandler;
    /**
     * -1 when the "loginType" extra is absent. It is used only to look up the title of the failed
     * login named in the toast.
     */
    private int loginType = -1;
    private boolean toastLoginFailed = false;
    /**
     * -1 means no page id was restored. The logged-in default branch shows the restored page in
     * that case and otherwise shows the account management page.
     */
    private int currentPageId = -1;
    private boolean loginPending = false;
    private boolean restartPending = false;

    /**
     * Does nothing unless the "toastLoginFailed" extra was true. goToLoginFlow relies on this,
     * because it tests the same flag afterwards so that only one of the two paths runs.
     */
    private void showSnsLoginFailed() {
        if (toastLoginFailed) {
            ToastUtils.showToast(this,
                    getString(R.string.psdk_sns_login_fail, getString(PassportHelper.getLoginTitleResId(loginType))));
            goToLoginByUserInfo();
        }
    }

    private boolean isTraditionalChinese() {
        // The result picks the lang=tw or lang=cn query in the two security web pages; any other
        // locale value counts as not traditional.
        return "zh_TW".equals(AreaManager.getLocale());
    }

    private void goToLoginByUserInfo() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        // Both the user phone and the area code must be non-empty to offer a re-login. Otherwise
        // the default login page is shown.
        if (!StringUtils.isEmpty(userInfo.getUserPhone()) && !StringUtils.isEmpty(userInfo.getAreaCode())) {
            // Only an SMS or fingerprint last login leads to the re-SMS page, which also receives
            // keyBundle. Any other value, including null, since the equals call is on the literal,
            // falls back to the plain SMS login page.
            String lastWay = LoginPrefs.getLastLoginWay();
            if ("LoginBySMSUI".equals(lastWay) ||
                    "login_last_by_finger".equals(lastWay)) {
                showPageWithData(AccountPageType.LOGIN_RESMS.ordinal(), keyBundle);
            } else {
                showPage(AccountPageType.LOGIN_SMS.ordinal());
            }
        } else {
            goToDefaultLogin();
        }
    }

    /**
     * With isAuth false it only parks an ActivityTask on LoginManager, whose run later calls back
     * here with true. With isAuth true it reads the token from bizParams and hands off to the
     * authorization activity.
     */
    private void startInterflowAuth(boolean isAuth) {
        if (!isAuth) {
            LoginManager.getInstance().setLoginTask(new ActivityTask(this));
        } else {
            Map<String, String> paramsMap = JsonUtils.toMap(bizParams);

            String token = paramsMap.get("token");
            String agentType = paramsMap.get("agenttype");
            String codeType = paramsMap.get("Code_type");
            // Without a token no authorization can start, so the activity closes instead of
            // showing any page.
            if (StringUtils.isEmpty(token)) {
                LogUtils2.log("AccountBaseActivity", "token for auth is empty, so finish");
                finish();
            } else {
                LoginCall loginCall = new LoginCall();
                // The same login call, of type 6, is stored on LoginManager and also sent in
                // the intent extra.
                loginCall.loginType = 6;
                loginCall.sessionKey = token;
                LoginManager.getInstance().setLoginListener(loginCall);

                Intent intent = new Intent();
                // The target is named by a string, so the compiler will not catch a rename or move
                // of that activity class.
                intent.setClassName(getPackageName(), "org.velreren.android.video.ui.account.interflow.AuthorizationActivity");
                intent.putExtra("INTENT_LOGINCALL", loginCall);
                startActivity(intent);

                // Closes this activity once the authorization screen is started, so only that
                // screen is left on the back stack.
                finish();
            }
        }
    }

    private void openLiteAccount(int action) {
        // The lite activity takes over with the given action code, and this activity finishes
        // right after.
        LiteAccountActivity.start(this, action);
        finish();
    }

    private void goToDefaultLogin() {
        // When the session says SMS login is supported the SMS page is the default; otherwise the
        // password login page is shown.
        if (UserSession.getInstance().isSupportSmsLogin()) {
            showPage(AccountPageType.LOGIN_SMS.ordinal());
        } else {
            showPage(AccountPageType.LOGIN_PHONE.ordinal());
        }
    }

    private void goToLoginFlow() {
        // The order is: a failed-SNS toast if requested, then a QR login if that was the last way,
        // then the re-SNS page if the last way is supported. Failing all of those, it calls
        // startPhoneLogin with auto-login on and register off.
        showSnsLoginFailed();
        if (!toastLoginFailed) {
            String lastWay = LoginPrefs.getLastLoginWay();
            if ("LoginByQRCodeUI".equals(lastWay)) {
                showPage(AccountPageType.LOGIN_QR_CODE.ordinal());
            } else if (LoginPrefs.isSupportedLastLoginWay()) {
                showPage(AccountPageType.LOGIN_RESNS.ordinal());
            } else {
                startPhoneLogin(false, true);
            }
        }
    }


    /**
     * Opens the safety inspection page in its email mode (vcode 2) and marks the user as having a
     * password, as goToInspectByPhone does.
     */
    private void goToInspectByEmail() {
        Bundle args = new Bundle();
        args.putString("email", VipInfoUtils.getUserEmailAddress());
        args.putInt("page_action_vcode", 2);
        LoginManager.getInstance().setHasPassword(true);
        showPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), args);
    }

    /**
     * Same page as the email variant but with vcode 12, and it also passes phone number and area
     * code.
     */
    private void goToInspectByPhone() {
        Bundle args = new Bundle();
        args.putString("phoneNumber", VipInfoUtils.getUserPhoneNumber());
        args.putString("areaCode", VipInfoUtils.getUserAreaCode());
        args.putString("email", VipInfoUtils.getUserEmailAddress());
        args.putInt("page_action_vcode", 12);
        LoginManager.getInstance().setHasPassword(true);
        showPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), args);
    }

    /**
     * Stores a Device built from checkType on LoginRegisterManager before showing the page, so the
     * inspection page can read it. Unlike the email and phone variants it does not set the
     * has-password flag.
     */
    private void goToInspectDevice(int checkType) {
        LoginRegisterManager.getInstance().setDevice(Device.create(checkType));
        Bundle args = new Bundle();
        args.putString("phoneNumber", VipInfoUtils.getUserPhoneNumber());
        args.putString("email", VipInfoUtils.getUserEmailAddress());
        args.putString("areaCode", VipInfoUtils.getUserAreaCode());
        args.putInt("page_action_vcode", 11);
        showPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), args);
    }

    /**
     * Reached from dispatchResultCode for error 6001. isSetPrimaryDevice is false, so the device
     * page verifies without making this the primary device.
     */
    private void goToVerifyDevice() {
        Bundle args = new Bundle();
        args.putBoolean("isSetPrimaryDevice", false);
        showPageWithData(AccountPageType.VERIFY_DEVICE.ordinal(), args);
    }

    /**
     * Both cookie saving and remember-login are turned off first. Only cookie saving is turned
     * back on, and only when the boolean extra keyed "AccountBaseActivity" is true; remember-login
     * stays off either way.
     */
    private void goToVerificationEntrance(Intent dataIntent) {
        LoginManager.getInstance().setAutoSaveCookie(false);
        LoginManager.getInstance().setRememberLogin(false);
        boolean autoLogin = dataIntent.getBooleanExtra("AccountBaseActivity", false);
        if (autoLogin) {
            LoginManager.getInstance().setAutoSaveCookie(true);
        }
        showPage(AccountPageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    private void setupWindowAndUi() {
        // The elder-mode flag is pushed to the third-party login helper before any page is routed,
        // so pages opened during routing see the current mode.
        if (EditTextStyler.isElderMode()) {
            ThirdpartyLoginHelper.setElderMode(true);
        } else {
            ThirdpartyLoginHelper.setElderMode(false);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // The system-bar drawing flag is added only when the device runs API level N or higher, as
        // checked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        FingerPrintHelper.requestFingerPrint();
        // Initial routing happens here and not in onCreate itself: onNewIntent inflates the layout
        // and shows the first page. attachActivity therefore runs only after a page has been
        // chosen.
        onNewIntent(getIntent());
        PassportFacade.getAccountManager().attachActivity(this);

    }

    private void loginByMobileOrFallback(boolean isRegister, boolean isAutoLogin) {
        // The value read here is the user phone, despite the variable's name. An empty value, a
        // register request or a non-auto login all go straight to the mobile login page.
        String lastUserName = PassportFacade.getCurrentUser().getUserPhone();
        if (isRegister || !isAutoLogin || NetworkUtils.isEmpty(lastUserName)) {
            showPageWithData(AccountPageType.LOGIN_MOBILE.ordinal(), null);
        } else {
            // The comparison uses the masked form of the user phone, so it matches only if the
            // stored security phone is kept in that same masked form.
            String phoneNumber = PbUiHelper.maskWithDefault("", lastUserName);
            // Auto login stays on the mobile page only when the masked value equals the stored
            // security phone or the user phone contains "@". Any other case reports a failed mobile login and
            // falls back.
            if (phoneNumber.equals(LoginManager.getInstance().getSecurityPhone()) ||
                    (!TextUtils.isEmpty(lastUserName) && lastUserName.contains("@"))) {
                showPageWithData(AccountPageType.LOGIN_MOBILE.ordinal(), null);
            } else {
                // Records the failed auto mobile login, then falls back to the user-info based
                // login choice.
                Pingback2.sendMobileLoginFailPingback(LoginManager.getInstance().getLoginType(), 2, 7, "");
                goToLoginByUserInfo();
            }
        }
    }

    private void openWebPage(String url) {
        // Wraps the url as a "webview" action with a null title, and the account manager opens it;
        // callers finish this activity right after.
        Bundle bundle = new Bundle();
        bundle.putString("action", "webview");
        bundle.putString("title", null);
        bundle.putString("url", url);
        PassportFacade.getAccountManager().handleAction(bundle);
    }

    private void prefetchPhoneThenLogin(final boolean isRegister, final boolean isAutoLogin) {
        // If prefetch can be used no loading indicator or wait is needed, so it goes straight to
        // the mobile login decision.
        if (MobileLoginHelper.canUsePrefetch()) {
            loginByMobileOrFallback(isRegister, isAutoLogin);
            return;
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();
        // Both callbacks hide the loading layout before routing and log the elapsed time since
        // startTime.
        MobileLoginHelper.quickGetPhone(this, 2000L, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils2.logFormat("AccountBaseActivity", "prefetch phone success time is %d", System.currentTimeMillis() - startTime);
                mLoadingLayout.setVisibility(View.GONE);
                loginByMobileOrFallback(isRegister, isAutoLogin);
            }

            @Override
            public void onFail(Object o) {
                LogUtils2.logFormat("AccountBaseActivity", "prefetch phone fail time is %d", System.currentTimeMillis() - startTime);
                mLoadingLayout.setVisibility(View.GONE);
                // On prefetch failure the mobile page is never tried: register requests get the
                // register page and logins fall back to user-info routing.
                if (isRegister) {
                    showPage(AccountPageType.REGISTER.ordinal());
                } else {
                    goToLoginByUserInfo();
                }
            }
        });
    }

    private void handleIntentData(Intent intent) {
        // The whole intent is passed to StringUtils.dispatchIntent before any extras are read in
        // onNewIntent.
        StringUtils.dispatchIntent(intent);
    }

    private void verifyPrivatePermission() {
        // Outside the main package the check is skipped entirely.
        if (!StringUtils.isMainPackage(this)) {
            LogUtils2.log("AccountBaseActivity", "not videohost package ,so not check");
            return;
        }

        // Any Throwable from looking up or calling the client module is logged and swallowed, so a
        // failed lookup cannot crash onStart, which calls this on every start.
        try {
            ModuleManager.getModule("qiyi_client", IClientApi.class)
                    .onVerifyPrivatePermission(this);
        } catch (Throwable e) {
            ExceptionUtils.logThrowable(e);
        }
    }

    private void openDeleteAccountPage() {
        // With the gate off it returns without opening a page or finishing, so the activity stays
        // on whatever was shown before.
        if (!PassportPrefs.isFeatureAlwaysOn()) {
            return;
        }
        // The two urls differ only in the lang parameter, which follows isTraditionalChinese.
        String url = isTraditionalChinese() ?
                "https://m.video.example/m/security/deleteAccount?redirect=&lang=tw&fc=baselineandroid&isHideNav=1" :
                "https://m.video.example/m/security/deleteAccount?redirect=&lang=cn&fc=baselineandroid&isHideNav=1";
        // Hands the page to the web action and then closes this activity.
        openWebPage(url);
        finish();
    }

    private void openQueryAndCancelPage() {
        if (!PassportPrefs.isFeatureAlwaysOn()) {
            return;
        }
        // Uses the same lang selection as openDeleteAccountPage, with the query-and-cancel page.
        String url = isTraditionalChinese() ?
                "https://m.video.example/m/security/queryAndCancel?lang=tw&fc=baselineandroid&isHideNav=1" :
                "https://m.video.example/m/security/queryAndCancel?lang=cn&fc=baselineandroid&isHideNav=1";
        openWebPage(url);
        finish();
    }

    private void initTitleBar() {
        titleBar = (PSTB) findViewById(R.id.skin_title_bar);
        if (titleBar != null) {
            rightTextView = titleBar.getRightTv();
            // The logo acts as a back button: it hides the keyboard first so it does not stay up
            // over the previous page.
            titleBar.setOnLogoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PbUiHelper.hideKeyboard(PhoneAccountActivity.this);
                    handleBackKey();
                }
            });
        }

        mLoadingLayout = (PRL) findViewById(R.id.pr_on_loading);
        CircleLoadingView lv = (CircleLoadingView) findViewById(R.id.loading_view);
        // The spinner color comes from the theme's likeColor and is set only when the loading view
        // exists in the layout.
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        if (lv != null)
            lv.setLoadingColor(StringUtils.parseColor(theme.likeColor));
    }

    /**
     * Created once and cached. A factory installed on AccountPageHandler after the first call is
     * not used by this activity instance, and with no factory the default handler is used.
     */
    private AccountPageHandler getPageHandler() {
        if (pageHandler == null) {
            AccountPageHandler.Factory factory = AccountPageHandler.factory;
            if (factory == null) {
                pageHandler = new DefaultAccountPageHandler(this);
            } else {
                pageHandler = factory.create(this);
            }
        }
        return pageHandler;
    }

    /**
     * Maps action codes from the "actionid" extra to pages for a logged-in user; codes with no
     * case fall to the default branch, which restores the saved page.
     */
    private void routeLoggedInPage(int action) {
        switch (action) {
            case -2:
                showPage(AccountPageType.UNDERLOGIN.ordinal());
                break;
            // A login request while already logged in only shows a toast and closes the activity.
            case 1:
                ToastUtils.showToast(this,
                        getString(R.string.psdk_phone_my_account_has_login));
                finish();
                break;
            case 2:
                // The title bar is hidden for the edit page only when a page id was restored; the
                // int actionId itself is passed to the page as its data.
                if (currentPageId != -1) {
                    titleBar.setVisibility(View.GONE);
                }
                showPageWithData(AccountPageType.EDIT_PERSONAL_INFO.ordinal(), actionId);
                break;
            case 3:
                goToInspectByEmail();
                break;
            case 6:
                // When PassportPrefs.isAlwaysTrue() is true, an AccountBase with a name and
                // loginType 1 is sent to the generic SNS page; otherwise a dedicated page type is
                // shown. The logged-out path does the same for code 6.
                if (PassportPrefs.isAlwaysTrue()) {
                    AccountBase baiduInfo = new AccountBase();
                    baiduInfo.name = "baidu";
                    baiduInfo.loginType = 1;
                    showPageWithData(AccountPageType.SNSLOGIN.ordinal(), baiduInfo);
                } else {
                    showPage(AccountPageType.BAIDU_LOGIN.ordinal());
                }
                break;
            case 8:
                showPage(AccountPageType.BIND_PHONE_H5.ordinal());
                break;
            // Codes 14 and 31 both open the primary device page and ask it to refresh its data.
            case 14:
            case 31:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNeedRefreshData", true);
                showPageWithData(AccountPageType.PRIMARYDEVICE.ordinal(), bundle);
                break;
            // Codes 15 and 22 both start device inspection with check type 0.
            case 15:
            case 22:
                goToInspectDevice(0);
                break;
            // The same cookie and remember-login reset as goToVerificationEntrance, but without
            // reading the intent's auto-login extra.
            case 16:
                LoginManager.getInstance().setAutoSaveCookie(false);
                LoginManager.getInstance().setRememberLogin(false);
                showPage(AccountPageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
                break;
            case 18:
                goToInspectByPhone();
                break;
            case 19:
                Bundle changePhoneBundle = new Bundle();
                changePhoneBundle.putBoolean("isMdeviceChangePhone", true);
                showPageWithData(AccountPageType.CHANGE_PHONE.ordinal(), changePhoneBundle);
                break;
            case 20:
                getPageHandler().openDevicePage();
                break;
            // Up-SMS page with no back-stack entry, since addBack is false.
            case 26:
                jumpToUpSmsPage(false, false, keyBundle);
                break;
            case 36:
                showPageWithData(AccountPageType.VERIFY_SMS_CODE.ordinal(), keyBundle);
                break;
            case 37:
                openDeleteAccountPage();
                break;
            case 38:
                openQueryAndCancelPage();
                break;
            case 41:
                jumpToPage(AccountPageType.LOGIN_PHONE.ordinal(), null);
                break;
            case 43:
                getPageHandler().openExtraPage();
                break;
            case 50:
                showPageWithData(AccountPageType.YOUTH_APPEAL_PAGE.ordinal(), keyBundle);
                break;
            case 51:
                showPageWithData(AccountPageType.YOUTH_VERIFY_PAGE.ordinal(), keyBundle);
                break;
            // A logged-in user goes straight to authorization, whereas the logged-out code 57 only
            // parks a task that later calls the same method with true.
            case 57:
                startInterflowAuth(true);
                break;
            case 62:
                Bundle realNameBundle = new Bundle();
                String interflowBizParams = JsonUtils.toMap(bizParams).get("QYSeparateEditInfoType");
                // The edit type comes from bizParams: 1 opens the nickname page with
                // KEY_EDIT_REAL_INFO_TYPE 1, and any other parsed value opens the self-intro page
                // with type 2.
                int interFlowType = StringUtils.parseInt(interflowBizParams);
                if (interFlowType == 1) {
                    realNameBundle.putInt("KEY_EDIT_REAL_INFO_TYPE", 1);
                    showPageWithData(AccountPageType.EDIT_NICKNAME_INFO_PAGE.ordinal(), realNameBundle);
                } else {
                    realNameBundle.putInt("KEY_EDIT_REAL_INFO_TYPE", 2);
                    showPageWithData(AccountPageType.EDIT_SELFINTRO_PAGE.ordinal(), realNameBundle);
                }
                break;
            default:
                // With no restored page id, for example on a fresh launch with an unknown code,
                // the account management page is shown.
                if (currentPageId != -1) {
                    showPage(currentPageId);
                    if (currentPageId == AccountPageType.EDIT_PERSONAL_INFO.ordinal()) {
                        titleBar.setVisibility(View.GONE);
                    }
                } else {
                    showPage(AccountPageType.UNDERLOGIN.ordinal());
                }
                break;
        }
    }

    /**
     * Maps action codes for a logged-out user after the elder mapping has been applied; unmatched
     * codes, including the default actionId 1, go to goToLoginFlow.
     */
    private void routeLoggedOutPage(Intent dataIntent, int action) {
        switch (action) {
            case -2:
                openLiteAccount(1);
                break;
            case 3:
                jumpToPageWithData(AccountPageType.BIND_PHONE_NUMBER.ordinal(), true, null);
                break;
            case 4:
                // Sets a retry count of 3 before starting the phone flow in register mode without
                // auto-login.
                LoginManager.getInstance().setRetryCount(3);
                startPhoneLogin(true, false);
                break;
            case 6:
                if (PassportPrefs.isAlwaysTrue()) {
                    AccountBase baiduInfo = new AccountBase();
                    baiduInfo.name = "baidu";
                    baiduInfo.loginType = 1;
                    showPageWithData(AccountPageType.SNSLOGIN.ordinal(), baiduInfo);
                } else {
                    showPage(AccountPageType.BAIDU_LOGIN.ordinal());
                }
                break;
            case 9:
                showPage(AccountPageType.VERIFY_DEVICE.ordinal());
                break;
            case 10:
                LogUtils2.log("AccountBaseActivity", "SMS_LOGIN");
                showPage(AccountPageType.LOGIN_SMS.ordinal());
                break;
            // Codes 11, 12 and 13 open the same QR login page and differ only in the login channel
            // recorded first.
            case 11:
                LoginManager.getInstance().setLoginChannel("qr_login");
                showPage(AccountPageType.LOGIN_QR_CODE.ordinal());
                break;
            case 12:
                LoginManager.getInstance().setLoginChannel("accguard_unprodevlogin_QR");
                showPage(AccountPageType.LOGIN_QR_CODE.ordinal());
                break;
            case 13:
                LoginManager.getInstance().setLoginChannel("accguard_loggedout_QR");
                showPage(AccountPageType.LOGIN_QR_CODE.ordinal());
                break;
            // Codes 15 and 48 open the same password entrance and differ only in the check type of
            // the Device stored first (0 or 6).
            case 15:
                LoginRegisterManager.getInstance().setDevice(Device.create(0));
                showPage(AccountPageType.MODIFY_PWD_ENTRANCE.ordinal());
                break;
            case 16:
                goToVerificationEntrance(dataIntent);
                break;
            // Four codes share the password login page, opened through jumpToPage.
            case 23:
            case 24:
            case 30:
            case 41:
                jumpToPage(AccountPageType.LOGIN_PHONE.ordinal(), null);
                break;
            case 26:
                jumpToUpSmsPage(false, false, keyBundle);
                break;
            // The third-party cases set remember-user before starting the external login through
            // otherWayView, which onNewIntent has just created.
            case 27:
                LoginManager.getInstance().setRememberUser(true);
                otherWayView.loginWithWechat(this, false);
                break;
            case 28:
                LoginManager.getInstance().setRememberUser(true);
                otherWayView.loginWithQq(this);
                break;
            case 29:
                showPage(AccountPageType.VERIFY_DEVICE_H5.ordinal());
                break;
            case 33:
                LogUtils2.log("AccountBaseActivity", "LOGIN_MOBILE");
                showPage(AccountPageType.LOGIN_MOBILE.ordinal());
                break;
            case 36:
                showPageWithData(AccountPageType.VERIFY_SMS_CODE.ordinal(), keyBundle);
                break;
            case 38:
                openQueryAndCancelPage();
                break;
            case 39:
                LoginManager.getInstance().setRememberUser(true);
                otherWayView.loginWithWeibo(this);
                break;
            case 44:
                jumpToVerifyQrCodePage(false, false, keyBundle);
                break;
            case 48:
                LoginRegisterManager.getInstance().setDevice(Device.create(6));
                showPage(AccountPageType.MODIFY_PWD_ENTRANCE.ordinal());
                break;
            // The account id is passed as the phone number, and the sports-account flag tells the
            // page whether that value is encrypted.
            case 49:
                Bundle data = new Bundle();
                data.putString("phoneNumber", UserSession.getInstance().getAccountId());
                data.putBoolean("phoneEncrypt", UserSession.getInstance().isSportsAccount());
                showPageWithData(AccountPageType.VERIFY_QR_CODE.ordinal(), data);
                break;
            // A fixed SNS descriptor with loginType 38; code 58 below builds one with loginType 29
            // and directLogin set.
            case 52:
                AccountBase snsInfo = new AccountBase();
                snsInfo.name = "apple";
                snsInfo.loginType = 38;
                showPageWithData(AccountPageType.SNSLOGIN.ordinal(), snsInfo);
                break;
            case 53:
                XiaomiLoginHandler handler = new XiaomiLoginHandler(this);
                handler.startXiaomiLogin();
                break;
            case 56:
                startPhoneLogin(false, false);
                break;
            // Only parks the authorization task; the logged-in case 57 starts authorization
            // directly.
            case 57:
                startInterflowAuth(false);
                break;
            case 58:
                AccountBase sns = new AccountBase();
                sns.name = "wechat";
                sns.loginType = 29;
                sns.directLogin = true;
                showPageWithData(AccountPageType.SNSLOGIN.ordinal(), sns);
                break;
            case 61:
                jumpToSecondVerifyPage(false, false, keyBundle);
                break;
            // The elder code from mapElderPageCode ends on the same SMS login page as code 10;
            // only the log tag differs.
            case 65:
                LogUtils2.log("AccountBaseActivity", "ELDER_LOGIN");
                showPage(AccountPageType.LOGIN_SMS.ordinal());
                break;
            default:
                goToLoginFlow();
                break;
        }
    }

    /**
     * A malformed reg_key is only logged, leaving actionId and bizParams as they were. bizParams
     * is taken from the nested "biz_params" even when biz_sub_id is empty, but actionId is
     * remapped only when biz_sub_id is non-empty.
     */
    private void parseRegKey(Intent dataIntent) {
        String regKey = StringUtils.getStringExtraSafe(dataIntent, "reg_key");
        if (!TextUtils.isEmpty(regKey)) {
            LogUtils2.log("AccountBaseActivity", "regKey is received");
            JSONObject obj = null;
            try {
                obj = new JSONObject(regKey);
            } catch (JSONException e) {
                LogUtils2.logFormat("AccountBaseActivity", "new JSONObject(reg_key):%s", e.getMessage());
            }
            if (obj != null) {
                JSONObject bizParamsObj = obj.optJSONObject("biz_params");
                if (bizParamsObj != null) {
                    String bizSubId = bizParamsObj.optString("biz_sub_id");
                    bizParams = JsonUtils.getString(bizParamsObj, "biz_params");
                    if (!TextUtils.isEmpty(bizSubId)) {
                        // The current actionId is passed into the mapping, so a code from the
                        // "actionid" extra can be replaced by one derived from biz_sub_id.
                        actionId = BizExtendCodes.mapCode(bizParamsObj, bizSubId, actionId);
                    }
                }
            }
        }
    }

    // in elder mode the ordinary login entries open the elder login page (65)
    private int mapElderPageCode(int action) {
        if (EditTextStyler.isElderMode() &&
                (action == 10
                        || action == 6
                        || action == 23
                        || action == 33
                        || action == 24)) {
            // Example: in elder mode actionId 33 becomes 65 and routes to the SMS login page
            // instead of the mobile login page; outside elder mode 33 is returned unchanged.
            return 65;
        }
        return action;
    }

    private void registerPages() {
        // Several ids share a page class: the phone, mail and re-password logins use one class,
        // SMS login and register use another, and both SMS-code verify ids use a third.
        registerPage(AccountPageType.LOGIN_PHONE.ordinal(), LoginByPhoneUI.class);
        registerPage(AccountPageType.LOGIN_MAIL.ordinal(), LoginByPhoneUI.class);
        registerPage(AccountPageType.LOGIN_SMS.ordinal(), LoginBySMSUI.class);
        registerPage(AccountPageType.LOGIN_REPWD.ordinal(), LoginByPhoneUI.class);
        registerPage(AccountPageType.LOGIN_RESMS.ordinal(), LoginByResmsUI.class);
        registerPage(AccountPageType.LOGIN_RESNS.ordinal(), LoginByResnsUI.class);
        registerPage(AccountPageType.LOGIN_QR_CODE.ordinal(), LoginByQRCodeUI.class);
        registerPage(AccountPageType.LOGIN_MOBILE.ordinal(), LoginByMobileUI.class);
        registerPage(AccountPageType.VERIFY_QR_CODE.ordinal(), PhoneVerifyQRCodeUI.class);
        registerPage(AccountPageType.SNSLOGIN.ordinal(), PhoneSNSLogin.class);
        registerPage(AccountPageType.REGISTER.ordinal(), LoginBySMSUI.class);
        registerPage(AccountPageType.BIND_PHONE_NUMBER.ordinal(), PhoneBindPhoneNumberUI.class);
        registerPage(AccountPageType.VERIFY_DEVICE.ordinal(), PhoneVerifyDeviceUI.class);
        registerPage(AccountPageType.VERIFY_SMS_CODE.ordinal(), PhoneVerifySmsCodeUI.class);
        registerPage(AccountPageType.VERIFY_SMS_CODE2.ordinal(), PhoneVerifySmsCodeUI.class);
        registerPage(AccountPageType.VERIFY_DEVICE_H5.ordinal(), PhoneVerifyDeviceH5UI.class);
        registerPage(AccountPageType.BIND_PHONE_H5.ordinal(), BindPhoneH5UI.class);
        registerPage(AccountPageType.VERIFICATION_PHONE_ENTRANCE.ordinal(), VerificationPhoneEntranceUI.class);
        registerPage(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), PhoneSafetyInspectionUI.class);
        registerPage(AccountPageType.VERIFY_EMAIL_CODE.ordinal(), PhoneVerifyEmailCodeUI.class);

        registerPage(AccountPageType.SETTING_PWD.ordinal(), PhoneSettingPwdUI.class);
        registerPage(AccountPageType.MODIFY_PWD_ENTRANCE.ordinal(), ModifyPwdEntranceUI.class);
        registerPage(AccountPageType.MODIFY_PWD_APPLY.ordinal(), ModifyPwdApplyUI.class);
        registerPage(AccountPageType.MODIFY_PWD_EMAIL.ordinal(), ModifyPwdEmailUI.class);
        registerPage(AccountPageType.MODIFY_PWD_PHONE.ordinal(), ModifyPwdPhoneUI.class);
        registerPage(AccountPageType.MODIFY_PWD_SENT.ordinal(), ModifyPwdSentUI.class);
        registerPage(AccountPageType.VERIFICATION_PHONE_SETPWD.ordinal(), VerificationPhoneSetpwdUI.class);
        registerPage(AccountPageType.VERIFY_UP_SMS.ordinal(), PhoneVerifyUpSMSUI.class);

        // The second-verify page class is taken from that type's companion object instead of a
        // class literal.
        registerPage(AccountPageType.LOGIN_SECOND_VERIFY.ordinal(), LoginBySecondVerifyPage.Companion.getPageClass());
        getPageHandler().onResume();
    }

    private void applyTextColors() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        int enableTextColor = StringUtils.parseColor(theme.labelTextColor);
        int disableTextColor = StringUtils.parseColor(theme.disabledTextColor);
        // Color and state arrays pair up by index, and Android picks the first state row that
        // matches. A pressed, enabled view gets the link color because the pressed row comes
        // first, and the empty last row catches every other state with the label color.
        int[] colors = new int[]{StringUtils.parseColor(theme.linkColor), enableTextColor, disableTextColor, enableTextColor};
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        ColorStateList csl = new ColorStateList(states, colors);
        if (getRightTextView() != null) {
            getRightTextView().setTextColor(csl);
        }
    }

    /**
     * All the jumpTo helpers share this shape: addBack true uses jumpToPageWithData, which takes
     * clearAllTask, while false uses showPageWithData, where clearAllTask has no effect.
     */
    public void jumpToSettingPwdPage(boolean addBack, boolean clearAllTask, Bundle bundle) {
        if (addBack) {
            jumpToPageWithData(AccountPageType.SETTING_PWD.ordinal(), clearAllTask, bundle);
        } else {
            showPageWithData(AccountPageType.SETTING_PWD.ordinal(), bundle);
        }
    }

    public void jumpToSmsCodePageByError(Context context, int errorCode, boolean addBack, Bundle bundle) {
        jumpToPageWithData(AccountPageType.VERIFY_SMS_CODE.ordinal(), addBack, bundle);
    }

    public void jumpToSmsCodePage(boolean addBack, boolean clearAllTask, Bundle bundle) {
        if (addBack) {
            jumpToPageWithData(AccountPageType.VERIFY_SMS_CODE.ordinal(), clearAllTask, bundle);
        } else {
            showPageWithData(AccountPageType.VERIFY_SMS_CODE.ordinal(), bundle);
        }
    }

    public void jumpToUnderLoginPage(boolean addBack, boolean clearAllTask, Bundle bundle) {
        if (addBack) {
            jumpToPageWithData(AccountPageType.UNDERLOGIN.ordinal(), clearAllTask, bundle);
        } else {
            showPageWithData(AccountPageType.UNDERLOGIN.ordinal(), bundle);
        }
    }

    public void jumpToUpSmsPage(boolean addBack, boolean clearAllTask, Bundle bundle) {
        if (addBack) {
            jumpToPageWithData(AccountPageType.VERIFY_UP_SMS.ordinal(), clearAllTask, bundle);
        } else {
            showPageWithData(AccountPageType.VERIFY_UP_SMS.ordinal(), bundle);
        }
    }

    public void jumpToVerificationEntrancePage(int error_code, boolean addBack, boolean clearAllTask, Bundle bundle) {
        if (addBack) {
            jumpToPageWithData(AccountPageType.VERIFICATION_PHONE_ENTRANCE.ordinal(), clearAllTask, bundle);
        } else {
            showPageWithData(AccountPageType.VERIFICATION_PHONE_ENTRANCE.ordinal(), bundle);
        }
    }

    /**
     * A pingback is sent on every call. When the mobile SDK is not enabled, the prefetch step is
     * skipped and register or user-info routing runs directly.
     */
    public void startPhoneLogin(final boolean isRegister, final boolean isAutoLogin) {
        Pingback2.sendSimplePingback("psprt_thirdbtn");
        if (MobileLoginHelper.isMobileSdkEnable(this)) {
            prefetchPhoneThenLogin(isRegister, isAutoLogin);
        } else {
            if (isRegister) {
                showPage(AccountPageType.REGISTER.ordinal());
            } else {
                goToLoginByUserInfo();
            }
        }
    }

    protected void setupStatusBar(String pageName) {
        // The status bar uses dark icons only when the theme is not dark; pageName is not read.
        ImmersionHelper.with(this).statusBarView(R.id.status_bar_mask).init();
        ImmersionHelper.with(this).statusBarDarkFont(!StringUtils.isThemeDark(this));
    }

    public void setTitleRes(int resId) {
        if (titleBar == null) {
            return;
        }
        // A zero resource id both clears the title and hides the bar, which is how the SNS and H5
        // pages in onPageChanged get no title bar.
        if (resId == 0) {
            titleBar.setTitle(null);
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setTitle(resId);
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the bar with a literal string; unlike setTitleRes it does not check titleBar for null.
     */
    public void setTitleText(String title) {
        titleBar.setTitle(title);
        titleBar.setVisibility(View.VISIBLE);
    }

    protected void resetStatusBar(String pageName) {
        // Releases the immersion setup made in setupStatusBar; onDestroy calls it.
        ImmersionHelper.with(this).release();
    }

    @Override
    public void initPresenterViews() {
        // This base-class hook is where every page id gets its class.
        registerPages();
    }

    @Override
    protected int getPageMode() {
        return 2;
    }

    @Override
    public void finish() {
        getPageHandler().onCreate();
        super.finish();
    }

    @Override
    public void onPageChanged(int newPageId) {
        // The right text view is hidden before the new page's title is picked. Page ids with no
        // branch below keep the previous title and bar visibility.
        if (rightTextView != null) {
            rightTextView.setVisibility(View.GONE);
            rightTextView.setClickable(false);
        }
        if (newPageId == AccountPageType.LOGIN_PHONE.ordinal() ||
                newPageId == AccountPageType.LOGIN_MAIL.ordinal()) {
            setTitleRes(R.string.psdk_phonelogintitle);
        } else if (newPageId == AccountPageType.LOGIN_SMS.ordinal() ||
                newPageId == AccountPageType.REGISTER.ordinal()) {
            // In elder mode the SMS and register pages show the phone login title instead of the
            // login-or-register title; the SMS-code verify pages do the same below.
            if (EditTextStyler.isElderMode()) {
                setTitleRes(R.string.psdk_phonelogintitle);
            } else {
                setTitleRes(R.string.psdk_login_or_register);
            }
        } else if (newPageId == AccountPageType.LOGIN_RESMS.ordinal()) {
            setTitleRes(R.string.psdk_phone_my_account_login_sms);
        } else if (newPageId == AccountPageType.LOGIN_RESNS.ordinal()) {
            setTitleRes(R.string.psdk_title_my_account_relogin);
        } else if (newPageId == AccountPageType.LOGIN_QR_CODE.ordinal()) {
            setTitleRes(R.string.psdk_title_my_account_scan_login);
        } else if (newPageId == AccountPageType.LOGIN_MOBILE.ordinal() ||
                newPageId == AccountPageType.LOGIN_REPWD.ordinal()) {
            setTitleRes(R.string.psdk_title_my_account_mobile_login);
        } else if (newPageId == AccountPageType.VERIFY_QR_CODE.ordinal()) {
            setTitleRes(R.string.psdk_title_my_account_authorization);
        } else if (newPageId == AccountPageType.UNDERLOGIN.ordinal()) {
            setTitleRes(R.string.psdk_phone_my_setting_account_management);
        } else if (newPageId == AccountPageType.SNSLOGIN.ordinal()) {
            setTitleRes(0);
        } else if (newPageId == AccountPageType.BAIDU_LOGIN.ordinal()) {
            setTitleRes(0);
        } else if (newPageId == AccountPageType.VERIFY_DEVICE_H5.ordinal()) {
            setTitleRes(0);
        } else if (newPageId == AccountPageType.BIND_PHONE_H5.ordinal()) {
            setTitleRes(0);
        } else if (newPageId == AccountPageType.BIND_PHONE_NUMBER.ordinal()) {
            setTitleRes(R.string.psdk_title_bind_phone_number);
        } else if (newPageId == AccountPageType.VERIFY_DEVICE.ordinal()) {
            setTitleRes(R.string.psdk_title_my_account_device_grant);
        } else if (newPageId == AccountPageType.PRIMARYDEVICE.ordinal()) {
            setTitleRes(R.string.psdk_phone_my_account_user_device);
        } else if (newPageId == AccountPageType.ONLINE_DEVICE.ordinal()) {
            setTitleRes(R.string.psdk_onlie_device);
        } else if (newPageId == AccountPageType.PHONENUMBER.ordinal()) {
            setTitleRes(R.string.psdk_phone_my_account_primarydevice_phone);
        } else if (newPageId == AccountPageType.EDIT_PERSONAL_INFO.ordinal()) {
            setTitleRes(R.string.psdk_personal_edit_info);
        } else if (newPageId == AccountPageType.EDIT_NICKNAME_INFO_PAGE.ordinal()) {
            setTitleRes(R.string.psdk_editinfo_set_nickname);
        } else if (newPageId == AccountPageType.EDIT_SELFINTRO_PAGE.ordinal()) {
            setTitleRes(R.string.psdk_editinfo_set_intro);
        } else if (newPageId == AccountPageType.VERIFY_SMS_CODE.ordinal() || newPageId == AccountPageType.VERIFY_SMS_CODE2.ordinal()) {
            if (EditTextStyler.isElderMode()) {
                setTitleRes(R.string.psdk_phonelogintitle);
            } else {
                setTitleRes(R.string.psdk_title_verify_phone);
            }
        } else if (newPageId == AccountPageType.SETTING_PWD.ordinal()) {
            setTitleRes(R.string.psdk_title_setting_pwd);
        } else if (newPageId == AccountPageType.CHANGE_PHONE.ordinal()) {
            setTitleRes(R.string.psdk_title_change_phone);
        } else if (newPageId == AccountPageType.MODIFY_PWD_ENTRANCE.ordinal()) {
            setTitleRes(R.string.psdk_modify_pwd_title);
        } else if (newPageId == AccountPageType.MODIFY_PWD_APPLY.ordinal()) {
            setTitleRes(R.string.psdk_modify_pwd_title);
        } else if (newPageId == AccountPageType.MODIFY_PWD_EMAIL.ordinal()) {
            setTitleRes(R.string.psdk_modify_pwd_title);
        } else if (newPageId == AccountPageType.MODIFY_PWD_PHONE.ordinal()) {
            setTitleRes(R.string.psdk_modify_pwd_title);
        } else if (newPageId == AccountPageType.MODIFY_PWD_SENT.ordinal()) {
            setTitleRes(R.string.psdk_modify_pwd_title);
        } else if (newPageId == AccountPageType.VERIFICATION_PHONE_ENTRANCE.ordinal()) {
            setTitleRes(R.string.psdk_verification_phone_entrance_title);
        } else if (newPageId == AccountPageType.VERIFICATION_PHONE_SETPWD.ordinal()) {
            setTitleRes(R.string.psdk_login_success);
        } else if (newPageId == AccountPageType.VERIFY_PHONE_NUM.ordinal()) {
            setTitleRes(R.string.psdk_modify_phone_num_title);
        } else if (newPageId == AccountPageType.INSPECT_SAFE_PAGE.ordinal()) {
            setTitleRes(R.string.psdk_title_my_account_safety_inspection);
        } else if (newPageId == AccountPageType.VERIFY_EMAIL_CODE.ordinal()) {
            setTitleRes(R.string.psdk_inspect_enter_email_code);
        } else if (newPageId == AccountPageType.YOUTH_APPEAL_PAGE.ordinal()) {
            setTitleRes(R.string.psdk_youth_appeal_title);
        } else if (newPageId == AccountPageType.YOUTH_VERIFY_PAGE.ordinal()) {
            setTitleRes(R.string.psdk_youth_identity_verify_title);
        } else if (newPageId == AccountPageType.VERIFY_UP_SMS.ordinal()) {
            setTitleRes(R.string.psdk_sms_btn_use_up);
        } else if (newPageId == AccountPageType.SECURITY_CENTER.ordinal()) {
            setTitleRes(R.string.psdk_security_center);
        } else if (newPageId == AccountPageType.LOGIN_SECOND_VERIFY.ordinal()) {
            // These two pages get literal titles instead of string resources, so the applied
            // language does not change them.
            setTitleText("安全校验");
        } else if (newPageId == AccountPageType.CHANGE_BIND_PHONE_PAGE.ordinal()) {
            setTitleText("修改手机号");
        }
        // The base class is told about the change only after the title and right text have been
        // set here.
        super.onPageChanged(newPageId);
    }

    public void jumpToEditInfoPage(boolean addBack, boolean clearAllTask, Bundle bundle) {
        if (addBack) {
            jumpToPageWithData(AccountPageType.EDIT_PERSONAL_INFO.ordinal(), clearAllTask, bundle);
        } else {
            showPageWithData(AccountPageType.EDIT_PERSONAL_INFO.ordinal(), bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the page handler after the base class has handled them.
        getPageHandler().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Language and passport initialisation run before any page is set up.
        StringUtils.applyLanguage(this);
        PassportInitRunner.start();

        UserSession.getInstance().setNewUser(false);
        StringUtils.generateAndStoreId();
        if (savedInstanceState != null) {
            // The restored page id must be set before setupWindowAndUi, because routing's default
            // branch reads it.
            currentPageId = savedInstanceState.getInt("current_page_id", -1);
        }
        setupWindowAndUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status bar immersion, then resets the result code to -1 and clears the
        // third-party and force-logout flags on the shared singletons.
        resetStatusBar("AccountBaseActivity");
        LoginManager.getInstance().setResultCode(-1);
        UserSession.getInstance().setFromThirdParty(false);
        UserSession.getInstance().setForceLogout(false);
        ViewTreeApplier.resetNesting();
        LoginManager.getInstance().getLoginTask();
        // A pending register callback is cleared from the session before it gets onFail("cancel"),
        // so it fires once and a later activity does not see it again.
        if (UserSession.getInstance().isRegistered() && UserSession.getInstance().getCallback() != null) {
            Callback<String> callback = UserSession.getInstance().getCallback();
            UserSession.getInstance().setRegistered(false);
            UserSession.getInstance().setCallback(null);
            if (callback != null) {
                callback.onFail("cancel");
            }
        }
        PassportHelper.handleLogoutCallback();
        if (otherWayView != null) {
            otherWayView.release();
        }
        // Resets the fingerprint type kept on LoginRegisterManager.
        LoginRegisterManager.getInstance().setFingerType(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentData(intent);

        // Layout, title bar, status bar and text colors are set up only on the first call; later
        // intents reuse the same views.
        if (rootContainer == null) {
            setContentView(R.layout.psdk_main_phone_user_root);
            initTitleBar();
            rootContainer = (ViewGroup) findViewById(R.id.mainContainer);
            attachToGroup(rootContainer);
            setupStatusBar("AccountBaseActivity");
            applyTextColors();
        }

        // Remember-user is cleared on every intent; only the third-party cases in
        // routeLoggedOutPage set it again.
        LoginManager.getInstance().setRememberUser(false);

        actionId = StringUtils.getIntExtraSafe(intent, "actionid", 1);
        loginType = StringUtils.getIntExtraSafe(intent, "loginType", -1);
        toastLoginFailed = StringUtils.getBooleanExtraSafe(intent, "toastLoginFailed", false);
        // The fingerprint check defaults to on, so the delayed retry runs unless the intent sets
        // "key_check_finger" to false.
        boolean checkFinger = StringUtils.getBooleanExtraSafe(intent, "key_check_finger", true);
        LogUtils2.log("AccountBaseActivity", "user check Support finger result is : " + checkFinger);
        if (checkFinger) {
            FingerLoginHelper.retryFingerAuthDelayed();
        }
        keyBundle = StringUtils.getBundleExtraSafe(intent, "key_bundle");
        // If the handler reports the login action for either the result code or the error code, it
        // has taken over and no page is routed. Its register action instead forces actionId to 7.
        int resultCode = getPageHandler().parseResultCode(intent);
        if (resultCode == AccountPageHandler.actionLogin) {
            return;
        }

        if (resultCode == AccountPageHandler.actionRegister) {
            actionId = 7;
        }

        int errorCode = getPageHandler().parseErrorCode(intent);
        if (errorCode == AccountPageHandler.actionLogin) {
            return;
        }
        if (errorCode == AccountPageHandler.actionRegister) {
            actionId = 7;
        }

        // Tracking values from the intent are copied to LoginManager before routing so that the
        // pages see them.
        LoginManager.getInstance().setS2(StringUtils.getStringExtraSafe(intent, "rpage"));
        LoginManager.getInstance().setS4(StringUtils.getStringExtraSafe(intent, "block"));
        LoginManager.getInstance().setAccessCode(StringUtils.getStringExtraSafe(intent, "rseat"));

        LoginManager.getInstance().setLoginFrom(StringUtils.getStringExtraSafe(intent, "plug"));

        int requestCode = StringUtils.getIntExtraSafe(intent, "requestCode", 0);
        LoginManager.getInstance().setLoginPlatform(requestCode);

        parseRegKey(intent);

        // LoginManager gets the code after the reg_key mapping but before the elder mapping. For
        // example, in elder mode an actionId of 33 is stored as 33 but routed as 65.
        LoginManager.getInstance().setResultCode(actionId);
        otherWayView = new OWV(this);

        // With the switch-login flag enabled, a logged-in user goes through the logged-out
        // routing.
        boolean isLogin = PassportFacade.isLoggedIn() && !SwitchLoginFlag.Companion.isEnabled();
        if (isLogin) {
            routeLoggedInPage(actionId);
        } else {
            actionId = mapElderPageCode(actionId);
            routeLoggedOutPage(intent, actionId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore it into currentPageId for the logged-in default branch.
        outState.putInt("current_page_id", getCurrentPageId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs the permission check on every start, not only the first.
        verifyPrivatePermission();
    }

    public ImageView getLogoView() {
        // Needs the title bar to exist; there is no null check here.
        return titleBar.getLogoView();
    }

    public void jumpToSecondVerifyPage(boolean addBack, boolean clearAllTask, Bundle bundle) {
        if (addBack) {
            jumpToPageWithData(AccountPageType.LOGIN_SECOND_VERIFY.ordinal(), clearAllTask, bundle);
        } else {
            showPageWithData(AccountPageType.LOGIN_SECOND_VERIFY.ordinal(), bundle);
        }
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void jumpToVerifyDevicePage(int error_code, boolean addBack, boolean clearAllTask, Bundle bundle) {
        if (addBack) {
            jumpToPageWithData(AccountPageType.VERIFY_DEVICE.ordinal(), clearAllTask, bundle);
        } else {
            showPageWithData(AccountPageType.VERIFY_DEVICE.ordinal(), bundle);
        }
    }

    public void jumpToVerifyDeviceH5Page(boolean addBack, boolean clearAllTask, Bundle bundle) {
        if (addBack) {
            jumpToPageWithData(AccountPageType.VERIFY_DEVICE_H5.ordinal(), clearAllTask, bundle);
        } else {
            showPageWithData(AccountPageType.VERIFY_DEVICE_H5.ordinal(), bundle);
        }
    }

    public void dispatchResultCode(int error_code, boolean addBack, boolean clearAllTask, Bundle bundle) {
        // Error 6001 always opens the device verify page without a back-stack entry, ignoring
        // addBack, clearAllTask and the bundle; other codes go to the base class.
        if (error_code == 6001) {
            goToVerifyDevice();
        } else {
            super.dispatchResultCode(error_code, addBack, clearAllTask, bundle);
        }
    }

    public void jumpToPrimaryDevicePage(boolean addBack, boolean clearAllTask, Bundle bundle) {
        if (addBack) {
            jumpToPageWithData(AccountPageType.PRIMARYDEVICE.ordinal(), clearAllTask, bundle);
        } else {
            showPageWithData(AccountPageType.PRIMARYDEVICE.ordinal(), bundle);
        }
    }

    public void jumpToQrLoginPage(boolean addBack, boolean clearAllTask, Bundle bundle) {
        if (addBack) {
            jumpToPageWithData(AccountPageType.LOGIN_QR_CODE.ordinal(), clearAllTask, bundle);
        } else {
            showPageWithData(AccountPageType.LOGIN_QR_CODE.ordinal(), bundle);
        }
    }

    public void jumpToVerifyQrCodePage(boolean addBack, boolean clearAllTask, Bundle bundle) {
        if (addBack) {
            jumpToPageWithData(AccountPageType.VERIFY_QR_CODE.ordinal(), clearAllTask, bundle);
        } else {
            showPageWithData(AccountPageType.VERIFY_QR_CODE.ordinal(), bundle);
        }
    }

    public void syncCheckBox(final PCheckBox checkBox) {
        // A null checkbox is ignored; otherwise its state is set from the session's
        // from-third-party flag.
        if (checkBox == null) {
            return;
        }

        if (UserSession.getInstance().isFromThirdParty()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

    }

    public void jumpToInspectSafePage(boolean addBack, boolean clearAllTask, Bundle bundle) {
        if (addBack) {
            jumpToPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), clearAllTask, bundle);
        } else {
            showPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), bundle);
        }
    }

    /**
     * Parked on LoginManager by startInterflowAuth(false). A weak reference is used so the parked
     * task does not keep a destroyed activity in memory.
     */
    private static class ActivityTask extends ThrottledTask {
        WeakReference<PhoneAccountActivity> activityRef;

        public ActivityTask(PhoneAccountActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCancel() {
            // If the activity is already gone both callbacks do nothing; cancelling finishes a
            // live activity.
            if (activityRef.get() != null) {
                activityRef.get().finish();
            }
        }

        @Override
        public void run() {
            if (activityRef.get() != null) {
                // Runs the authorization branch with a token read from bizParams at that moment.
                activityRef.get().startInterflowAuth(true);
            }
        }
    }
}
