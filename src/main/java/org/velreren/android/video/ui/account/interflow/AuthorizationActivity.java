/*
 * Shows an authorization page whose layout and confirm action depend on the loginType carried by
 * the LoginCall parcel in the launching intent. onCreate reads that parcel, fills loginType,
 * sessionKey and, for type 3, sourceKey, then builds the views or starts a server check for the
 * chosen type. The OK button runs the matching confirm path, which ends in a toast, an error
 * dialog or an activity result. Cancel, the title back button and the hardware back key all first
 * send a cancel message tagged with sessionKey, then send pingbacks and close the page. Type 4
 * returns a token as the activity result, taken from SharedPreferences when it is still valid and
 * otherwise fetched through TokenCallback.
 */
package org.velreren.android.video.ui.account.interflow;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.iqiyi.passportsdk.account.ModuleMessage;
import com.iqiyi.passportsdk.auth.AuthHelper;
import com.iqiyi.passportsdk.auth.callback.VerifyCallback;
import com.iqiyi.passportsdk.signcheck.SignChecker;
import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.login.AccountHelper;
import com.iqiyi.passportsdk.login.DeviceInfoParser;
import com.iqiyi.passportsdk.login.LoginCall;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.ApiCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.ResultCallback;
import com.iqiyi.passportsdk.mdevice.DeviceManager;
import com.iqiyi.passportsdk.utils.ActivityRegistry;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.passportsdk.login2.AuthCallback;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.extraapi.AccountApi;
import org.velreren.basecore.widget.dialog.ConfirmDialog;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

import psdk.view.PDV;
import psdk.view.PTB;
import psdk.view.PTV;

/**
 * 授权页面
 */
public class AuthorizationActivity extends AccountBaseActivity implements View.OnClickListener {

    /**
     * Set only by setupViews; any code that touches iconView, nameView or descriptionView must run
     * after setupViews.
     */
    private PDV iconView;
    private TextView nameView;
    /**
     * Taken from the LoginCall in onCreate; it is sent as the scan code, the device-info token,
     * the caller package for type 3, and the tag on the cancel message.
     */
    private String sessionKey;
    /**
     * Installed as the LoginManager listener when the user presses OK; onDestroy removes it again.
     */
    private LoginCall loginCall;
    /**
     * Stays at its default of 0 unless onCreate finds a LoginCall, so a page started without one
     * behaves like type 0 until it finishes.
     */
    private int loginType;
    private PTV descriptionView;
    /**
     * Filled only for type 3; it is the key stored in the package record once the user confirms.
     */
    private String sourceKey;

    /**
     * Pingbacks use this tag as their page name: 0, 3 and 4 have their own tags and every other
     * type shares "authorization_login".
     */
    @Override
    public String getPageTag() {
        if (loginType == 0) {
            return "qr_login_confirm";
        } else if (loginType == 3) {
            return "sso_login";
        } else if (loginType == 4) {
            return "lottery_accredit";
        }
        return "authorization_login";
    }

    /**
     * OK runs a different action for each loginType; cancel always sends the cancel message before
     * type-specific reporting and finish.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_authorization_cancel) {
            notifyAuthCancel();
            if (loginType == 3) {
                AuthHelper.notifyResult(this, null);
                Pingback2.sendPingback("iqauth_deny", "iqauth_op", "iqauth_popup_op");
            } else if (loginType == 0) {
                Pingback2.sendPassportPingback("psprt_cncl", getPageTag());
            } else if(loginType == 4) {
                Pingback2.sendPassportPingback("lottery_no", getPageTag());
            }
            finish();
        } else if (id == R.id.tv_authorization_ok) {
            // The listener is only installed here, so login results reach this page only after the
            // user has confirmed.
            if (loginCall != null) {
                LoginManager.getInstance().setLoginListener(loginCall);
            }
            if (loginType == 0) {
                Pingback2.sendPassportPingback("qr_login_confirm", getPageTag());
            }
            if (loginType == 3) {
                // Saves sourceKey under record key 1, the same key onCreate reads, so the next
                // cached launch from this caller skips the app-info step and goes straight to
                // verification.
                PassportPrefs.addPackageRecord(sourceKey, 1);
                Pingback2.sendPingback("iqauth_confirm", "iqauth_op", "iqauth_popup_op");
                verifyInterflowLogin(false, "");
            } else if(loginType == 4) {
                Pingback2.sendPassportPingback("lottery_yes", getPageTag());
                startTokenLogin();
            } else if(loginType == 5) {
                requestLoginConfirm(sessionKey);
            } else if(loginType == 6){
                confirmAuthorization(sessionKey);
            } else {
                // Any type not matched above, including 0, 1 and 2, goes here.
                denyAuthorization();
            }
        }
    }

    /**
     * Sends the scan code; on success the page toasts and leaves through finishToWelcome, and on
     * failure it shows the server's message when one comes back as a String, or an empty error
     * dialog otherwise.
     */
    private void confirmAuthorization(String code) {
        showLoadingDefault("");
        AccountHelper.scanAccount(code, new Callback() {
            @Override
            public void onSuccess(Object object) {
                dismissLoading();
                ToastUtils.showToast(PassportFacade.getContext(), R.string.psdk_auth_ok);
                finishToWelcome();
            }

            @Override
            public void onFail(Object object) {
                dismissLoading();
                if (object instanceof String) {
                    showErrorDialog((String) object);
                } else {
                    showErrorDialog("");
                }
            }
        });
    }

    /**
     * Sends resultCode to the passport module; the value returned on success is treated as a login
     * token and passed on to sendLoginToken, so the two messages always run in that order.
     */
    private void sendResultCode(int result) {
        Bundle data = new Bundle();
        data.putInt("resultCode", result);
        ICommunication iCommunication = ModuleManager.getInstance().getPassportModule();
        ModuleMessage msg = ModuleMessage.obtain(219);
        msg.data = data;
        iCommunication.sendDataToModule(msg, new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                sendLoginToken((String) data);
            }
        });
    }

    /**
     * Success closes the page at once, a server failure closes it when the error dialog is
     * dismissed, and a network error only shows a toast, leaving the page open so OK can be
     * pressed again.
     */
    private void requestLoginConfirm(String code) {
        AccountHelper.sendCode(code, new AuthCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailed(String code, final String msg) {
                DialogHelper.showErrorDialog(AuthorizationActivity.this, msg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showToast(PassportFacade.getContext(), R.string.psdk_net_err);
            }
        });
    }

    /**
     * showAppInfo chooses what happens on failure: the onCreate path falls back to showing the
     * caller's app info, and the OK-button path only shows a toast; appId is the caller's package
     * name.
     */
    private void verifyInterflowLogin(final boolean showAppInfo, final String appId) {
        showLoadingDefault(getString(R.string.psdk_loading_wait));
        AuthHelper.verify(new VerifyCallback() {
            @Override
            public void onSuccess(String token) {
                dismissLoading();
                AuthHelper.notifyResult(AuthorizationActivity.this, token);
                finish();
            }

            @Override
            public void onFail() {
                dismissLoading();
                // On the onCreate path no layout exists yet, so this fallback is the point where
                // the views get built.
                if (showAppInfo) {
                    showAppInfo(appId);
                } else {
                    ToastUtils.showToastText(AuthorizationActivity.this, getString(R.string.psdk_auth_err));
                }
            }
        });
    }

    private void applyStatusBarMask() {
        ActivityRegistry.setStatusBarMask(this, com.iqiyi.psdk.baseui.R.id.status_bar_mask);
    }

    /**
     * Inflates the layout and binds the views and click handlers; it is called once, either from
     * onCreate or from showAppInfo.
     */
    private void setupViews() {
        setContentView(R.layout.psdk_authorization);
        ((PTB) findViewById(R.id.phoneTitleLayout)).getLeftBackImgView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleBackAction();
                    }
                });
        findViewById(R.id.tv_authorization_ok).setOnClickListener(this);
        findViewById(R.id.tv_authorization_cancel).setOnClickListener(this);
        iconView = (PDV) findViewById(R.id.iv_icon_authorization);
        nameView = (TextView) findViewById(R.id.tv_authorization_name);
        descriptionView = (PTV) findViewById(R.id.tv_authorization_text);
        // descriptionView is bound just above, so the description can now be filled.
        setAuthDescription();
        applyStatusBarMask();
    }

    /**
     * Compares elapsed milliseconds with the stored lifetime, which is in seconds. Example: saved
     * at 1,000,000 ms with an expiry of 3600 s, the token counts as expired once now passes
     * 4,600,000 ms. With neither value stored, both are 0 and any current time counts as expired.
     */
    private boolean isTokenExpired() {
        long expiredValue = SpHelper.getLong("passport_expires_in", 0,
                "com.iqiyi.passportsdk.SharedPreferences");
        long saveTime = SpHelper.getLong("passport_save_time", 0,
                "com.iqiyi.passportsdk.SharedPreferences");
        boolean isExpired = (System.currentTimeMillis() - saveTime) > (expiredValue * 1000);
        LogUtils2.log("AccountBaseActivity", "value is : " + isExpired);
        return isExpired;
    }

    /**
     * codeType 2 and 3 get their own drawables and every other value gets the phone icon; the
     * device info is cleared after use, so a later call falls back to the phone icon.
     */
    private void updateDeviceIcon() {
        DeviceInfoParser.DeviceInfo info = DeviceManager.getInstance().getDeviceInfo();
        if (info != null) {
            switch (info.codeType) {
                case 2:
                    iconView.setImageResource(R.drawable.psdk_login_authorization_tv);
                    break;
                case 3:
                    iconView.setImageResource(R.drawable.psdk_login_authorization_pc);
                    break;
                default:
                    iconView.setImageResource(R.drawable.psdk_login_authorization_phone);
            }
            DeviceManager.getInstance().setDeviceInfo(null);
        } else {
            iconView.setImageResource(R.drawable.psdk_login_authorization_phone);
        }
    }

    /**
     * finish runs whether or not the welcome route was started.
     */
    private void finishToWelcome() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            QYIntent intent = new QYIntent("iqiyi://router/welcome");//欢迎页面
            ActivityRouter.getInstance().start(this, intent);
        }
        finish();
    }

    /**
     * Fetches device info for the token; success updates the icon and shows a tip only when text
     * comes back, while failure always shows the tip, with the server message or with null.
     */
    private void loadDeviceAuth(String token) {
        showLoadingDefault("");
        AccountHelper.fetchDeviceInfo(token, new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                dismissLoading();
                updateDeviceIcon();
                // Dismissing the tip calls finishToWelcome, so a non-empty reply closes the page.
                if (!StringUtils.isEmpty(data)) {
                    showFrequentOperationTip(data);
                }
            }

            @Override
            public void onFail(Object object) {
                dismissLoading();
                String msg = null;
                //后台返回错误信息情况
                if (object instanceof String) {
                    msg = (String) object;
                }
                showFrequentOperationTip(msg);
            }
        });
    }

    /**
     * Every branch ends in finishWithToken or a TokenCallback, and both of those dismiss the
     * loading shown here.
     */
    private void startTokenLogin() {
        showLoadingDefault(getString(R.string.psdk_loading_login));
        final String refreshToken = SpHelper.getStringFrom("passport_refresh_token","",
                "com.iqiyi.passportsdk.SharedPreferences");
        // An expired token is renewed with the stored refresh token when one exists, and otherwise
        // a new token is requested from scratch.
        if(isTokenExpired()){
            if (!TextUtils.isEmpty(refreshToken)) {
                LogUtils2.log("AccountBaseActivity", "refreshToken  is useful ,so refresh it");
                refreshToken(refreshToken);
            } else {
                LogUtils2.log("AccountBaseActivity", "request token default");
                requestNewToken();
            }
        }else{
            // A token that has not expired is returned directly as long as the stored string is
            // not empty.
            String accessToken = SpHelper.getStringFrom("passport_access_token","","com.iqiyi.passportsdk.SharedPreferences");
            if (!TextUtils.isEmpty(accessToken)) {
                LogUtils2.log("AccountBaseActivity", "accessToken is useful ,so return now");
                finishWithToken(accessToken);
            } else {
                LogUtils2.log("AccountBaseActivity", "accessToken is no use ,so request it");
                requestNewToken();
            }
        }
    }

    /**
     * Handles the title-bar back button in the same way onKeyDown handles the hardware back key;
     * the two differ in which pingbacks they send and in how the page closes.
     */
    private void handleBackAction() {
        notifyAuthCancel();
        if (loginType == 6) {
            //点击返回时直接跳转到首页
            finishToWelcome();
            return;
        }
        if (loginType == 3) {
            AuthHelper.notifyResult(this, null);
            Pingback2.sendPingback("iqauth_back", "iqauth_op", "iqauth_popup_op");
        }

        if (loginType == 0 || loginType == 3) {
            Pingback2.sendPassportPingback("psprt_back", getPageTag());
        } else if (loginType == 4) {
            Pingback2.sendPassportPingback("lottery_back", getPageTag());
        }


        finish();
    }

    /**
     * Loads the label of callingPackage and shows it with an icon URI from the caller records. If
     * the package is not installed it returns false and builds no views.
     */
    private boolean showAppInfo(String callingPackage) {
        CharSequence appName = null;
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(callingPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.logFormatted("AccountBaseActivity", "getPackageManager().getApplicationInfo:%s", e.getMessage());
        }

        // The icon comes from the authorized list first; SignChecker.getCaller is tried only when
        // that list has no entry for the package, so an entry without an icon leaves the default
        // phone drawable.
        if (ai != null) {
            appName = ai.loadLabel(getPackageManager());
            Uri appIcon = null;
            CallerInfo callerInfo = (CallerInfo) SignChecker.getAuthorizedList().get(callingPackage);
            if (callerInfo != null && !TextUtils.isEmpty(callerInfo.appIcon)) {
                appIcon = Uri.parse(callerInfo.appIcon);
            }
            if (callerInfo == null) {
                callerInfo = SignChecker.getCaller(callingPackage);
                if (callerInfo != null && !TextUtils.isEmpty(callerInfo.appIcon)) {
                    appIcon = Uri.parse(callerInfo.appIcon);
                }
            }
            LogUtils2.log("AccountBaseActivity", "call app name: " + appName + " icon is : " + appIcon);
            // The views are built here, after the lookup, because type 3 skips setupViews in
            // onCreate.
            setupViews();
            if (appIcon != null) {
                iconView.setImageURI(appIcon);
            } else {
                iconView.setImageResource(R.drawable.psdk_login_authorization_phone);
            }
            nameView.setText(appName);
            Pingback2.sendEmbedPingback("iqauth_popup");
            return true;
        }
        return false;
    }

    /**
     * Sends the token to the passport module. On success it sets RESULT_OK, broadcasts the close
     * action and finishes; on failure it shows the server message in a dialog, or a network toast
     * when no message comes back.
     */
    private void sendLoginToken(String token) {
        showLoadingDefault(getString(R.string.psdk_loading_login));
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        ICommunication iCommunication = ModuleManager.getInstance().getPassportModule();
        ModuleMessage msg = ModuleMessage.obtain(216);
        msg.data = bundle;
        iCommunication.sendDataToModule(msg, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The reply can arrive after the page has started closing, so no UI is touched at
                // that point.
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                ToastUtils.showToast(AuthorizationActivity.this, R.string.psdk_auth_ok);
                setResult(RESULT_OK);
                broadcastClose();
                finish();
            }

            @Override
            public void onFail(Object data) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                if (data instanceof String) {
                    new ConfirmDialog.ConfirmDialogBuilder(AuthorizationActivity.this).setMessage((String) data)
                            .setPositiveButton(R.string.psdk_btn_OK,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setCanceledOnTouchOutside(false).show();
                } else {
                    ToastUtils.showToast(AuthorizationActivity.this, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Both token calls share TokenCallback, which either finishes with the token or keeps the page
     * open with an error.
     */
    private void refreshToken(String refreshToken) {
        AccountApi.refreshAccessToken(refreshToken, new TokenCallback());
    }

    private void requestNewToken() {
        AccountApi.requestToken(new TokenCallback());
    }

    /**
     * The caller reads the token from the "token" extra of the result intent.
     */
    private void finishWithToken(String token) {
        dismissLoading();
        ToastUtils.showToast(this, R.string.psdk_auth_ok);
        Intent intent = new Intent();
        intent.putExtra("token", token);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sent on cancel, on the title back button and on the hardware back key, so the module learns
     * about the refusal for this sessionKey.
     */
    private void notifyAuthCancel() {
        ICommunication iCommunication = ModuleManager.getInstance().getPassportModule();
        ModuleMessage msg = ModuleMessage.obtain(317);
        msg.sessionKey = sessionKey;
        iCommunication.sendDataToModule(msg);
    }

    /**
     * Broadcasts a "will close" action just before the page finishes after a successful token
     * send.
     */
    private void broadcastClose() {
        Intent intent = new Intent("com.iqiyi.android.ar.base.action");
        intent.putExtra("action_type", "action_type_will_close");
        sendBroadcast(intent);
    }

    /**
     * Starts the two-step module exchange with result code -1; see sendResultCode.
     */
    private void denyAuthorization() {
        sendResultCode(-1);
    }

    /**
     * Used only for cached type 3 launches, where the page may close after verification without
     * ever building a layout.
     */
    private void setTransparentWindow() {
        Window window = getWindow();
        if (window != null) {
            Drawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.psdk_auth_bg));
            window.setBackgroundDrawable(colorDrawable);
        }
    }

    /**
     * Fills the description with this app's label; it is skipped when the label is empty or the
     * view is missing.
     */
    private void setAuthDescription() {
        String appName = StringUtils.getAppLabel(this);
        if (!StringUtils.isEmpty(appName) && descriptionView != null) {
            String desc = getString(R.string.psdk_app_login_authorization_text, appName);
            descriptionView.setText(desc);
        }
    }

    private void showErrorDialog(String s) {
        DialogHelper.showErrorDialog(this, s, null);
    }

    /**
     * Dismissing this dialog always goes through finishToWelcome.
     */
    private void showFrequentOperationTip(String msg) {
        com.iqiyi.pui.dialog.ConfirmDialog.showTitledOkDialog(this, getString(R.string.psdk_frequent_operation_tip), msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishToWelcome();
            }
        });
    }

    /**
     * A missing LoginCall or an unknown loginType finishes the page straight away.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();
        // Read through a safe helper, so a bad extra yields no LoginCall instead of a crash, and
        // the page then finishes below.
        Parcelable parcelable = StringUtils.getParcelableExtraSafe(intent, "INTENT_LOGINCALL");
        if (parcelable instanceof LoginCall) {
            loginCall = (LoginCall) parcelable;
            loginType = loginCall.loginType;
            sessionKey = loginCall.sessionKey;
            // Types 1 and 5 show fixed text and an icon; 2 and 0 use the device icon and may show
            // the server message in a dialog that closes the page when dismissed.
            if (loginType == 1) {
                //提醒用户通过手机端登录账号，不需要数据
                setupViews();
                iconView.setImageResource(R.drawable.psdk_login_authorization_phone);
                nameView.setText(R.string.psdk_login_authorization_phoneweb);
            } else if (loginType == 2 || loginType == 0) {
                //提醒用户有新设备登录
                setupViews();
                updateDeviceIcon();
                nameView.setText(R.string.psdk_login_authorization_newdevice);
                String msg = loginCall.message;
                if (msg != null && msg.length() > 0) {
                    com.iqiyi.pui.dialog.ConfirmDialog.showTitledOkDialog(this, getString(R.string.psdk_frequent_operation_tip), msg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            } else if (loginType == 3) {
                //三方应用跳转到智能端授权
                sourceKey = loginCall.sourceKey;
                if (loginCall.cacheFlag) {
                    setTransparentWindow();
                    String sign = PassportPrefs.getPackageRecord(1);//读取最近一次验证过的签名
                    // sign holds a CSV of source keys saved by earlier confirms; only a match goes
                    // straight to the server check.
                    if (!StringUtils.isEmpty(sign) && StringUtils.containsInCsv(sign, sourceKey)) {
                        //签名校验后，尝试向服务端发起登录态验证
                        verifyInterflowLogin(true, sessionKey);
                    } else {
                        //本地签名校验失败，直接显示第三方AppInfo，需要用户点确定才会触发服务端验证
                        showAppInfo(sessionKey);
                    }
                } else {
                    //直接尝试向服务端发起登录态验证
                    verifyInterflowLogin(true, sessionKey);
                }
            } else if(loginType == 4) {
                setupViews();
                Pingback2.sendSimplePingback(getPageTag());
                String appName = loginCall.appName;
                String iconUrl = loginCall.iconUrl;
                if(!TextUtils.isEmpty(appName)) {
                    nameView.setText(appName);
                }

                if(!TextUtils.isEmpty(iconUrl)) {
                    Uri appIcon = Uri.parse(iconUrl);
                    iconView.setImageURI(appIcon);
                } else {
                    iconView.setImageResource(R.drawable.psdk_login_authorization_phone);
                }
            } else if(loginType == 5) {
                setupViews();
                Pingback2.sendSimplePingback(getPageTag());
                nameView.setText(getString(R.string.psdk_one_car_device));//这里写死
                iconView.setImageResource(R.drawable.psdk_auth_login_car);
            } else if(loginType == 6) {
                setupViews();
                nameView.setText(R.string.psdk_login_authorization_newdevice);//这里写死
                // Type 6 shows the page at once and then fills in the icon once the device info
                // has loaded.
                loadDeviceAuth(sessionKey);
            } else {
                finish();
            }
        } else {
            // A non-LoginCall extra (or none) means there is nothing to authorize.
            finish();
        }
    }

    /**
     * Clearing the listener stops LoginManager from keeping a reference to this closed page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils2.log("AccountBaseActivity", " onDestroy");
        LoginManager.getInstance().setLoginListener(null);
        ActivityRegistry.unregister(this);
    }

    /**
     * Type 6 and type 3 consume the back key after closing the page themselves; other types send
     * their pingbacks and fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyAuthCancel();
            if (loginType == 6) {
                //点击返回时直接跳转到首页
                finishToWelcome();
                return true;
            }

            if (loginType == 0 || loginType == 3) {
                Pingback2.sendPassportPingback("psprt_back", getPageTag());
            }

            // A null result tells the calling app that authorization was refused.
            if (loginType == 3) {
                AuthHelper.notifyResult(this, null);
                finish();
                return true;
            } else if(loginType == 4) {
                Pingback2.sendPassportPingback("lottery_back", getPageTag());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by refreshToken and requestNewToken: success closes the page with the token, while a
     * server error shows its message and a failure shows a network toast, both leaving the page
     * open.
     */
    class TokenCallback implements ApiCallback<String> {

        @Override
        public void onSuccess(String token) {
            finishWithToken(token);
        }

        @Override
        public void onError(String code, String msg) {
            dismissLoading();
            DialogHelper.showErrorDialog(AuthorizationActivity.this, msg, null);

        }

        @Override
        public void onFailure(Object error) {
            dismissLoading();
            ToastUtils.showToast(AuthorizationActivity.this,
                    R.string.psdk_tips_network_fail_and_try);
        }
    }

    /**
     * Types 0 and 3 send their page pingback on every start; types 4 and 5 send theirs once, in
     * onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (loginType == 0 || loginType == 3) {
            Pingback2.sendSimplePingback(getPageTag());
        }
    }
}
