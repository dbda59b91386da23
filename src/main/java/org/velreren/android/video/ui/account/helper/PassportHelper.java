/*
 * Static helpers for the account screens that read and change state held by passport SDK
 * singletons such as LoginManager, LoginRegisterManager, UserSession and the preference helpers,
 * rather than keeping any state of their own. Query methods map stored login ways, result codes
 * and config values to flags, string resources or a JSON summary. Dialog methods check that the
 * activity is alive, send pingbacks from their buttons, and report the outcome through
 * PBActivity.dispatchResultCode or a Callback. logout routes to the youth-mode page, the save
 * dialog or the plain confirm dialog, and handleLogoutCallback settles the pending ThrottledTask
 * stored on LoginManager before marking the session callback handled.
 */
package org.velreren.android.video.ui.account.helper;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.bean.AuthConfig;
import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.ThrottledTask;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.mdevice.Device;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportConfigHolder;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.LoginWayUtils;

import account.ui.helper.PbUiHelper;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.basecore.imageloader.ImageLoader;
import org.velreren.basecore.widget.dialog.DialogImages;
import org.velreren.basecore.widget.dialog.ExtendedQuestionDialog;
import org.velreren.basecore.widget.dialog.QuestionDialog;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

/**
 * Every member is static and TAG is the only field, so any state these methods read comes from the
 * SDK singletons and shared preferences.
 */
public class PassportHelper extends PbUiHelper {

    /**
     * Prefix given to each LogUtils2 call in this class, so its log lines can be filtered
     * together.
     */
    private final static String TAG = "PassportHelper--> ";

    /**
     * Passes the context held by PassportFacade to sendWeixinAuthRequest, so calling this has the
     * side effects that method describes.
     */
    public static boolean isWeixinAuthAvailable() {
        return sendWeixinAuthRequest(PassportFacade.getContext());
    }

    /**
     * The text follows the current login type (see getProtocolText). An empty configured color
     * falls back to the theme's protocolColor. A non-empty one must be a string Color.parseColor
     * accepts, or that call throws IllegalArgumentException.
     */
    public static void setOperatorProtocolText(Activity activity, TextView textView) {
        String protocolText = getProtocolText(activity);
        String color = PassportFacade.getUiConfig().getProtocolColor();
        StringUtils.setHtmlTextWithLinks(textView, protocolText, Color.parseColor(TextUtils.isEmpty(color) ? ThemeManager.getInstance().getTheme().protocolColor :
                color));
    }

    /**
     * Closing a dialog finishes the screen only when LoginManager reports login as supported. A
     * null activity or unsupported login leaves the screen open.
     */
    private static void finishActivity(PBActivity activity) {
        if (LoginManager.getInstance().isSupportedLogin() && activity != null) {
            activity.finish();
        }
    }

    /**
     * In the main package the answer is just whether the SDK is enabled. In any other package the
     * configured app id must also differ from the fixed literal. A null id passes, since equals on
     * the literal returns false for null.
     */
    public static boolean isQqAppIdValid() {
        boolean qqInstalled = AuthConfig.isQqSdkEnabled();
        if (StringUtils.isMainPackage(PassportFacade.getContext())) {
            return qqInstalled;
        }

        if (!qqInstalled) {
            return false;
        }

        String appId = PassportConfigHolder.getInstance().getConfig().qqAppId;
        return !"1101069854".equals(appId);
    }

    /**
     * Same rule as isQqAppIdValid, applied to the SDK flag and app id behind the alt login.
     */
    public static boolean isAltAppIdValid() {
        boolean altInstalled = AuthConfig.isWeiboSdkEnabled();
        if (StringUtils.isMainPackage(PassportFacade.getContext())) {
            return altInstalled;
        }
        if (!altInstalled) {
            return false;
        }

        String appId = PassportConfigHolder.getInstance().getConfig().altAppId;
        return !"697768697".equals(appId);
    }

    /**
     * Returns true after starting the youth-mode route with type 3, which tells the caller to
     * stop. logout relies on this to skip its dialogs entirely while youth mode is on.
     */
    public static boolean jumpToYouthPage() {
        if (!isYouthModeOn()) {
            return false;
        }
        LogUtils2.log(TAG, "jump to youth page");
        QYIntent intent = new QYIntent("iqiyi://router/youth_model_keep");
        intent.withParams("type", 3);
        ActivityRouter.getInstance().start(PassportFacade.getContext(), intent);
        return true;
    }

    /**
     * Resets the third-party, verify, login and register callbacks on LoginRegisterManager and the
     * login callback on LoginManager together. The pending login task is not touched here.
     */
    public static void clearLoginCallbacks() {
        LoginRegisterManager.getInstance().setThirdLoginCallback(null);
        LoginRegisterManager.getInstance().setVerifyCallback(null);
        LoginRegisterManager.getInstance().setLoginCallback(null);
        LoginRegisterManager.getInstance().setRegisterCallback(null);
        LoginManager.getInstance().setLoginCallback(null);
    }

    /**
     * Maps the stored last login way to an action code. "29" while account switching is not
     * allowed gives 27. "4" while the entry checked by isQqEntryEnabled is off gives 28.
     * "login_last_by_finger", when the stored way is not a supported one, gives 35. Everything
     * else gives 10: "29" or "4" when their check passes, any other number, and any value parseInt
     * rejects.
     */
    private static int getLastLoginActionCode() {
        String loginWay = LoginPrefs.getLastLoginWay();
        if (LoginPrefs.isSupportedLastLoginWay()) {
            try {
                // Integer.parseInt throws NumberFormatException for null as well as for
                // non-numeric text, so both land in the catch below.
                int value = Integer.parseInt(loginWay);
                if (value == 29 && !LoginWayUtils.isAccountSwitchAllowed(PassportFacade.getContext(), true)) {
                    return 27;
                }

                if (value == 4 && !LoginWayUtils.isQqEntryEnabled(PassportFacade.getContext())) {
                    return 28;
                }
            } catch (NumberFormatException e) {
                // The error is only logged, and control falls through to the default of 10.
                LogUtils2.log(TAG, e.getMessage());
            }
        } else if ("login_last_by_finger".equals(loginWay)) {
            return 35;
        }
        return 10;
    }

    /**
     * Builds a JSON summary of the last login for display. The label follows
     * getLastLoginActionCode: a stored way of "29" with switching disallowed yields loginAction 27
     * with the psdk_resns_wx string. On JSONException the object is returned holding whichever
     * keys were put before the failure.
     */
    public static JSONObject getLastLoginInfo() {
        JSONObject loginInfo = new JSONObject();
        try {
            int loginActionCode = getLastLoginActionCode();
            String loginName;
            switch (loginActionCode) {
                case 35:
                    loginName = PassportFacade.getContext().getString(R.string.psdk_login_by_finger);
                    break;
                case 28:
                    loginName = PassportFacade.getContext().getString(R.string.psdk_resns_qq);
                    break;
                case 27:
                    loginName = PassportFacade.getContext().getString(R.string.psdk_resns_wx);
                    break;
                // Covers 10 and any other code with the SMS label.
                default:
                    loginName = PassportFacade.getContext().getString(R.string.psdk_login_by_sms);
                    break;
            }

            UserInfo userInfo = PassportFacade.getCurrentUser();
            // The area code and number go to maskPhone with "****" as the mask.
            String phone = StringUtils.maskPhone(VipInfoUtils.getUserAreaCode(), VipInfoUtils.getUserPhoneNumber(), "****");

            loginInfo.put("isVip", PassportPrefs.isLastLoginVip());
            loginInfo.put("userId", PassportPrefs.getLatestLoginUserId());
            loginInfo.put("userName", userInfo.getAreaCode());
            loginInfo.put("loginAction", loginActionCode);
            loginInfo.put("loginName", loginName);
            loginInfo.put("phone", phone);
        } catch (JSONException exception) {
            LogUtils2.log(TAG, " getLastLoginInfo json exception");
        }
        return loginInfo;
    }

    /**
     * Unmatched codes, including 0 or any negative value, keep the initial psdk_sns_title_baidu,
     * the same result as an explicit 1. For example, 29 gives psdk_sns_title_weixin and 99 gives
     * psdk_sns_title_baidu.
     */
    public static int getLoginTitleResId(int loginAction) {
        int res = R.string.psdk_sns_title_baidu;
        if (loginAction == 22) {
            res = R.string.psdk_sns_title_huawei;
        } else if (loginAction == 28) {
            res = R.string.psdk_sns_title_facebook;
        } else if (loginAction == 2) {
            res = R.string.psdk_sns_title_weibo;
        } else if (loginAction == 5) {
            res = R.string.psdk_sns_title_zfb;
        } else if (loginAction == 4) {
            res = R.string.psdk_sns_title_qq;
        } else if (loginAction == 30) {
            res = R.string.psdk_sns_title_xiaomi;
        } else if (loginAction == 1) {
            res = R.string.psdk_sns_title_baidu;
        } else if (loginAction == 32) {
            res = R.string.psdk_sns_title_google;
        } else if (loginAction == 15) {
            res = R.string.psdk_once_login;
        } else if (loginAction == 38) {
            res = R.string.psdk_sns_title_apple;
        } else if (loginAction == 29) {
            res = R.string.psdk_sns_title_weixin;
        }
        return res;
    }

    /**
     * Login types 2 and 3 each select their own protocol string. Every other type, including an
     * unset one, gets the cmcc string.
     */
    public static String getProtocolText(Activity activity) {
        if (LoginManager.getInstance().getLoginType() == 2) {
            return activity.getString(R.string.psdk_default_protocol_witi_cucc_single_front);
        }

        if (LoginManager.getInstance().getLoginType() == 3) {
            return activity.getString(R.string.psdk_default_protocol_witi_ctcc_single_front);
        }
        return activity.getString(R.string.psdk_default_protocol_witi_cmcc_single_front);
    }

    /**
     * Wraps a target URL in the passport user page. With a non-empty auth cookie it appends
     * overwrite=1 and the cookie as is. With a null or empty cookie it appends logout=1 instead.
     * The target is URL-encoded and always appended last as redirect_url, so a target of "a?b=1"
     * becomes redirect_url=a%3Fb%3D1.
     */
    private static String buildUserUrl(String url) {
        StringBuilder sb = new StringBuilder("https://m.passport.example/user.html?from=exampleapp");
        String authcookie = VipInfoUtils.getAuthCookie();

        if (!TextUtils.isEmpty(authcookie)) {
            sb.append("&overwrite=1").append("&authcookie=").append(authcookie);
        } else {
            sb.append("&logout=1");
        }

        sb.append("&redirect_url=");
        sb.append(URLEncoder.encode(url));
        return sb.toString();
    }

    /**
     * Result codes 7, 17 and 30 never need verification. For any other code the answer comes from
     * the current user's login response: a phoneVerifyFlag of "1" or "2" means true, and any other
     * value, null included, means false.
     */
    public static boolean isVerifyRequired() {
        int code = LoginManager.getInstance().getResultCode();
        if (code == 7
            || LoginManager.getInstance().getResultCode() == 17
            || LoginManager.getInstance().getResultCode() == 30) {
            return false;
        }

        String phoneLogin = PassportFacade.getCurrentUser().getLoginResponse().phoneVerifyFlag;
        return "1".equals(phoneLogin) || "2".equals(phoneLogin);
    }

    public static boolean isPhoneLoginSupported() {
        return PassportPrefs.isPassportOpenMobileLogin(PassportFacade.getContext());
    }

    /**
     * Only a stored switch value of exactly 1 enables one-key login. 0 or any other value reads as
     * off.
     */
    public static boolean isOneKeyLoginEnabled() {
        return PassportPrefs.getDefaultLoginSwitch(PassportFacade.getContext()) == 1;
    }

    private static boolean isYouthModeOn() {
        return PassportPrefs.isYouthModeEnabled();
    }

    /**
     * Sends handleAction a bundle whose only entry is action set to "transition".
     */
    public static void notifyTransition() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "transition");
        PassportFacade.getAccountManager().handleAction(bundle);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the start goes through the application context
     * rather than an Activity. Any failure is logged and swallowed, such as no app able to view
     * the URL or a null URL that Uri.parse rejects, so the caller gets no signal.
     */
    public static void openSystemWebview(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PassportFacade.getContext().startActivity(intent);
        } catch (Exception e) {
            LogUtils2.logFormat(TAG, "jump2SysWebview:%s", e.getMessage());
        }
    }

    /**
     * Not a pure check: when the app passes both checks below, this sends an auth request through
     * the API object. Callers of isWeixinAuthAvailable therefore trigger the request and may show
     * a toast. The result is whatever api.sendReq returns for the request.
     */
    private static boolean sendWeixinAuthRequest(Context context) {
        String appId = PassportConfigHolder.getInstance().getConfig().wxAppId;
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        // The app id is registered before the installed and version checks, so registration
        // happens even when the method returns false.
        api.registerApp(appId);

        // Each failing check shows its own toast before returning false, so the user already sees
        // a reason.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(context, R.string.psdk_weixin_dialog_msg_no_weixin_app);
            return false;
        }

        // 微信版本过低
        if (api.getWXAppSupportAPI() < 620823552) {
            ToastUtils.showToast(context, R.string.psdk_weixin_dialog_msg_weixin_not_support);
            return false;
        }

        // 向微信发消息
        SendAuth.Req authReq = new SendAuth.Req();
        // The request asks for the user-info scope and carries a fixed state string. sendReq
        // reports whether the SDK accepted the request for sending, not whether the user
        // authorised it.
        authReq.scope = "snsapi_userinfo";
        authReq.state = "exampleapp";
        return api.sendReq(authReq);
    }

    /**
     * Settles the pending ThrottledTask held by LoginManager. With a task, no logged-in user and a
     * device type other than 6, the task is cancelled and cleared, and the method returns without
     * setting the handled flag. With a task, a logged-in user and the flag unset, the task runs if
     * due and is cleared, and again the flag stays unset. With a task, no user, device type 6 and
     * the flag unset, the task is cancelled and cleared, and execution continues. Every path that
     * does not return early ends by marking the callback handled, including the one where there
     * was no task.
     */
    public static void handleLogoutCallback() {
        ThrottledTask task = LoginManager.getInstance().getLoginTask();
        Device device = LoginRegisterManager.getInstance().getDevice();
        // device.type is read only when a task exists and nobody is logged in, since && stops at
        // the first false operand.
        if (task != null && !PassportFacade.isLoggedIn() && 6 != device.type) {
            task.onCancel();
            LoginManager.getInstance().setLoginTask(null);
            return;
        }

        if (task != null && PassportFacade.isLoggedIn() && !UserSession.getInstance().isCallbackHandled()) {
            task.runIfDue();
            LoginManager.getInstance().setLoginTask(null);
            return;
        }

        if (task != null && !PassportFacade.isLoggedIn() && !UserSession.getInstance().isCallbackHandled()) {
            task.onCancel();
            LoginManager.getInstance().setLoginTask(null);
        }

        UserSession.getInstance().setCallbackHandled(true);
    }
    /**
     * Shows the new-device tip with a close button and an SMS-login button, and does nothing if
     * the activity is no longer alive. Both buttons send a pingback with the tag, which defaults
     * to "onLoginNewDevice" when null or empty.
     */
    public static void showNewDeviceDialog(final PBActivity activity, final String tag) {
        if (!StringUtils.isActivityAlive(activity)) {
            return;
        }

        final String finalTag = StringUtils.isEmpty(tag) ? "onLoginNewDevice" : tag;
        String text = activity.getString(R.string.psdk_new_device_tips);
        PbUiHelper.hideKeyboard(activity);
        ConfirmDialog.showTwoButtonConfirmDialog(activity, null, text, activity.getString(R.string.psdk_close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendPassportPingback("psprt_close", finalTag);
                // The pingback goes first. The screen then closes only under finishActivity's
                // condition.
                finishActivity(activity);
            }
        }, activity.getString(R.string.psdk_login_by_sms), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendPassportPingback("psprt_go2sl", finalTag);

                // Phone and area code are read from LoginManager at click time, not when the
                // dialog opened. They travel with phone_need_encrypt set to true under result code
                // 6104, the same code that showLoginProtectDialog sends without a bundle.
                String phone = LoginManager.getInstance().getPhone();
                String areaCode = LoginManager.getInstance().getAreaCode();
                Bundle bundle = new Bundle();
                bundle.putString("phoneNumber", phone);
                bundle.putString("areaCode", areaCode);
                bundle.putBoolean("phone_need_encrypt", true);
                activity.dispatchResultCode(6104, false, false, bundle);
            }
        }, null);
    }

    /**
     * Same two-button layout as showNewDeviceDialog, showing the login-protect tip with a default
     * tag of "onLoginProtect".
     */
    public static void showLoginProtectDialog(final PBActivity activity, String message, final String tag) {
        if (!StringUtils.isActivityAlive(activity)) {
            return;
        }

        String finalTag = StringUtils.isEmpty(tag) ? "onLoginProtect" : tag;
        PbUiHelper.hideKeyboard(activity);
        ConfirmDialog.showTwoButtonConfirmDialog(activity, null, activity.getString(R.string.psdk_login_protect_tips),
                activity.getString(R.string.psdk_close), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here the screen may finish before the close pingback is sent, the
                        // reverse of the order in showNewDeviceDialog.
                        finishActivity(activity);
                        Pingback2.sendPassportPingback("psprt_close", finalTag);
                    }
                }, activity.getString(R.string.psdk_login_by_sms), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Pingback2.sendPassportPingback("psprt_go2sl", finalTag);
                        // Dispatches result code 6104 with no bundle, so no phone number is
                        // carried over.
                        activity.dispatchResultCode(6104, false, false, null);
                    }
                }, null);
    }

    /**
     * The checks run in order. Youth mode takes over and no dialog appears. A context that is not
     * an Activity, or an activity that is no longer alive, makes the call a silent no-op, and the
     * callback is never invoked. The stored confirm_save_info_when_logout value then picks the
     * dialog: "1" sends a logout pingback and shows the save dialog, while the default "0" or any
     * other value shows the plain confirm dialog.
     */
    public static void logout(Context context, final Callback callback) {
        if (jumpToYouthPage()) {
            return;
        }

        if (!(context instanceof Activity)) {
            return;
        }

        final Activity activity = (Activity) context;
        if (!StringUtils.isActivityAlive(activity)) {
            return;
        }

        String saveWhenLogout = SpHelper.getStringFrom("confirm_save_info_when_logout", "0", "com.iqiyi.passportsdk.SharedPreferences");
        if ("1".equals(saveWhenLogout)) {
            Pingback2.sendSimplePingback("logout");
            showLogoutSaveDialog(activity, callback);
        } else {
            showLogoutConfirmDialog(activity, callback);
        }
    }

    /**
     * Two-button logout confirmation. Confirming records LOGOUT_LAST_SAVE_CHECKED as "1" in the
     * user preferences and reports "save" to the callback. With a null callback the dialog only
     * dismisses and nothing is written. Cancelling just dismisses, so the callback is never told.
     */
    public static void showLogoutConfirmDialog(
            final Activity activity,
            final Callback callback
    ) {
        QuestionDialog questionDialog = (QuestionDialog) new QuestionDialog.QuestionDialogBuilder(activity)
                .setMessage(R.string.psdk_log_off_alert_msgnew)
                .setCancelable(false)
                .setPositiveButton(R.string.psdk_log_off_l, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            SpHelper.putStringFrom("LOGOUT_LAST_SAVE_CHECKED", "1",
                                    PassportPrefs.getUserSpName());

                            callback.onSuccess("save");
                        }
                    }
                }).setNegativeButton(R.string.psdk_log_off_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // The message view and icon are adjusted after show(). The icon's image URL is placed in
        // its tag, and ImageLoader.loadImage receives only the view.
        questionDialog.show();
        TextView tvMsg = questionDialog.getMessageView();
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        ImageView icon = questionDialog.getIcon();
        icon.setTag(DialogImages.getSecondaryImageUrl(activity));
        ImageLoader.loadImage(icon);
    }

    /**
     * Three-button variant. Keep sends a pingback, stores LOGOUT_LAST_SAVE_CHECKED as "1" and
     * reports "save". The middle button stores "0" and reports null. Cancel only sends its
     * pingback and dismisses. Unlike showLogoutConfirmDialog, the preference is written even when
     * the callback is null.
     */
    public static void showLogoutSaveDialog(
            final Activity activity,
            final Callback logoutCallback
    ) {
        ExtendedQuestionDialog extraDialog = (ExtendedQuestionDialog) new ExtendedQuestionDialog.ExtendedQuestionDialogBuilder(activity)
                .setMessage(R.string.psdk_log_off_alert_msg_save)
                .setCancelable(false)
                .setPositiveText("base_view_alert_q3_confirm_green")
                .setExtraText("base_view_alert_q3_cancel_black")
                .setPositiveButton(R.string.psdk_log_off_top, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Pingback2.sendPingback("logout_keep_token", "logout_op", "logout");
                        dialog.dismiss();

                        SpHelper.putStringFrom("LOGOUT_LAST_SAVE_CHECKED", "1", PassportPrefs.getUserSpName());

                        if (logoutCallback != null) {
                            logoutCallback.onSuccess("save");
                        }
                    }
                }).setNeutralButton(R.string.psdk_log_off_middle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Pingback2.sendPingback("logout_confirm", "logout_op", "logout");
                        SpHelper.putStringFrom("LOGOUT_LAST_SAVE_CHECKED", "0", PassportPrefs.getUserSpName());
                        dialog.dismiss();

                        if (logoutCallback != null) {
                            logoutCallback.onSuccess(null);
                        }
                    }
                }).setNegativeButton(R.string.psdk_log_off_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Pingback2.sendPingback("logout_cancel", "logout_op", "logout");
                        dialog.dismiss();
                    }
                }).create();

        // The title size and weight, message weight and icon are set only after show(), using
        // views the built dialog exposes.
        extraDialog.show();
        TextView tvTitle = extraDialog.getTitleView();
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        TextView tvMsg = extraDialog.getMessageView();
        tvMsg.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        ImageView icon = extraDialog.getIcon();
        icon.setTag(DialogImages.getSecondaryImageUrl(activity));
        ImageLoader.loadImage(icon);

        // The confirm button gets a fixed text color only when InterflowManager reports interflow
        // unavailable. Otherwise it keeps the dialog's own styling.
        if (!InterflowManager.isInterflowAvailable(activity)) {
            TextView confirmBtn = extraDialog.getConfirmButton();
            confirmBtn.setTextColor(0xff00b32d);
        }
    }

    /**
     * The target is named by a class-name string inside this app's package, so renaming or moving
     * that activity fails only at run time, with ActivityNotFoundException. FLAG_ACTIVITY_NEW_TASK
     * is needed because the start goes through the application context. which and msg ride along
     * as extras of the same names.
     */
    public static void startVerificationPhoneActivity(int which, String msg) {
        Context context = PassportFacade.getContext();
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "org.velreren.android.video.ui.account.dialog.VerificationPhoneActivity");
        intent.putExtra("which", which);
        intent.putExtra("msg", msg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The fixed phone-change page is wrapped by buildUserUrl. It opens in PWebViewActivity under
     * the modify-phone title, carrying the app's auth cookie, or logout=1 when there is none.
     */
    public static void openModifyPhoneWebPage(Context context) {
        String modifyPhoneWeb = buildUserUrl("https://m.passport.example/m5/security/verifyPhone.html?isHideNav=1&f=CHANGEPHONE");
        PWebViewActivity.startWithTitle(context, modifyPhoneWeb, context.getString(R.string.psdk_modify_phone_num_title));
    }

    /**
     * Returns false for every context, so auto login is never reported as disabled.
     */
    public static boolean isAutoLoginDisabled(Context context) {
        return false;
    }
}
