/*
 * Drives the fingerprint parts of account flows: finger login, finger setup and binding, server
 * checks of finger state, and the SMS or email code detours the server can demand. Most entry
 * points start an asynchronous ThirdPartyFinger, UafVerifier or LoginRegisterManager request with
 * loading shown, and pass an anonymous LoginCallback, a VcodeCallback or a FingerSetCallback.
 * Those branches dismiss loading, then finish activities, show inline errors on verify pages, open
 * dialogs, or report to the LoginManager callback through notifyFingerResult and
 * notifyFingerSuccess. Shared state lives outside this class: the dialog-showing and login-done
 * flags in ThirdPartyFinger, and the stored request, challenges, need-verify flag and guest-login
 * flag in LoginRegisterManager and LoginManager. setupFingerLogin sets the guest-login flag and
 * showFingerLoginDialog reads it.
 */
package com.iqiyi.pui.login.fingerlogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.login2.SmsCodeCallback;
import com.iqiyi.passportsdk.thirdparty.finger.FingerKeystore;
import com.iqiyi.passportsdk.thirdparty.finger.ThirdPartyFinger;
import com.iqiyi.passportsdk.thirdparty.finger.UafVerifier;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.protect.thread.PassportExecutor;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.util.SwitchLoginFlag;
import com.iqiyi.psdk.base.verify.SecondVerifyManager;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pbui.lite.CountdownHandler;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.lite.LiteReSmsLoginUI;
import com.iqiyi.pui.verify.PhoneUpSmsDirectActivity;
import com.iqiyi.pui.verify.PhoneVerifyEmailCodeUI;
import com.iqiyi.pui.verify.PhoneVerifySmsCodeUI;
import com.iqiyi.pui.verify.PhoneVerifyUpSMSUI;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import account.ui.helper.PbUiHelper;
import app.account.host.SecondVerifyHelper;
import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.video.module.icommunication.Callback;

public class FingerLoginHelper {

    /**
     * A result string from UafVerifier that is treated as a cancel. It is package-private so
     * CheckFingerCallback can compare against it too. Where it is reported, it goes as both code
     * and message.
     */
    static final String FINGER_CANCEL = "cancel";

    private static final String TAG = "FingerLoginHelper ";

    /**
     * A result string from UafVerifier. On the login and check paths, this result closes the
     * finger dialog before anything is reported.
     */
    private static final String FINGER_NO_MATCH = "no_match";

    /**
     * Passed to the login callback's onSuccess by submitFingerSetup. checkFingerAuth passes a JSON
     * body instead.
     */
    private static final String FINGER_SUCCESS = "success";

    /**
     * Equals 86,400,000 ms. isFingerGuideDue multiplies the stored day count by it.
     */
    private static final long ONE_DAY_MILLS = 24 * 60 * 60 * 1000L;

    /**
     * Maps a code request's pageAction and VcodeCallback's flags to the page action for the next
     * page. 32 gives 131 with needSlideCaptcha, else 130 with doFinish, else 13. 33 gives 141 or
     * 14, and any other value gives 13. VcodeCallback passes skipSmsCheck as needSlideCaptcha and
     * notifyOnCancel as doFinish, so sendSmsVcodeForAccount with 32 yields 130 and sendEmailVcode
     * yields 131.
     */
    private static int fingerPageAction(int pageAction, boolean needSlideCaptcha, boolean doFinish) {
        if (pageAction == 32) {
            return needSlideCaptcha ? 131 :
                    (doFinish ? 130 : 13);
        } else if (pageAction == 33) {
            return needSlideCaptcha ? 141 : 14;
        } else {
            return 13;
        }
    }

    /**
     * 指纹登录成功
     */
    private static void notifyFingerSuccess(String uafResponse) {
        // Only a callback registered on LoginManager hears the success. With none registered, the
        // result is dropped.
        LoginManager.LoginCallback loginCallback = LoginManager.getInstance().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onSuccess(uafResponse);
        }
    }

    /**
     * 提交Uaf返回码
     */
    static void submitUafResponse(
            final PBActivity activity, final AccountBaseUIPage page,
            final CountdownHandler handler, String uafResponse) {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("uafResponse", uafResponse);
        JSONObject jsonObject = new JSONObject(bodyMap);
        // The token travels as a JSON object with a single uafResponse field, sent with type 1
        // where submitFingerSetup uses 2. FingerSetCallback then dismisses the loading shown above
        // and finishes or resets the verify page. It does not report to the LoginManager callback.
        ThirdPartyFinger.sendUafResponse(jsonObject.toString(), 1, new FingerSetCallback(activity, page, handler));
    }

    /**
     * Runs one second later on PassportExecutor. The registered check happens when the task runs,
     * not when it is scheduled, so setup starts only if no finger is registered at that moment.
     */
    public static void retryFingerAuthDelayed() {
        PassportExecutor.postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ThirdPartyFinger.isFingerRegistered()) {
                    ThirdPartyFinger.startFingerSetup();
                }
            }
        }, 1000L);
    }

    /**
     * Finishes binding once verifyFingerLoginResult has a local token. Every outcome finishes the
     * activity and reports to the LoginManager callback. Success passes the success string to
     * notifyFingerSuccess, and a network error reports empty code and message. A failure reports
     * the server code and message only after its error dialog is dismissed.
     */
    private static void submitFingerSetup(final AccountBaseActivity activity, String uafResponse) {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("uafResponse", uafResponse);
        JSONObject jsonObject = new JSONObject(bodyMap);

        ThirdPartyFinger.sendUafResponse(jsonObject.toString(), 2, new LoginCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoading();
                Pingback2.sendPassportPingback("", "open_fingerok");
                String desc = activity.getString(R.string.psdk_finger_set_success);
                ToastUtils.showToastText(activity, desc);
                notifyFingerSuccess(FINGER_SUCCESS);
                activity.finish();
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoading();
                notifyFingerResult("", "");
                ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                activity.finish();
            }

            @Override
            public void onFailure(final String code, final String message) {
                activity.dismissLoading();
                DialogHelper.showErrorDialog(activity, message, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        notifyFingerResult(code, message);
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Only checks for a key in FingerKeystore. isFingerLoginSupported asks ThirdPartyFinger about
     * a matching finger instead.
     */
    public static boolean isFingerAvailable() {
        return FingerKeystore.hasKeystore();
    }

    /**
     * True when the phone can take a finger: a sensor with an enrolled finger.
     */
    public static boolean isFingerLoginSupported() {
        return ThirdPartyFinger.hasMatchingFinger();
    }

    /**
     * 调起指纹校验，成功后登录或转短信验证
     */
    private static void startDefaultFingerAuth(
            final PBActivity activity, final String phoneNumber) {
        // Only the lite activity sends this embed pingback.
        if (activity instanceof LiteAccountActivity) {
            Pingback2.sendEmbedPingback("pssdkhf-f");
        }

        // The flag is set before verification starts, so shouldShowFingerLogin and
        // showFingerLoginPrompt refuse a second prompt. Nothing in this method sets it back to
        // false.
        ThirdPartyFinger.setDialogShowing(true);
        final LoginRegisterManager loginManager = LoginRegisterManager.getInstance();

        // The outcome comes as one string. Empty means the check failed, cancel and no_match are
        // markers, and any other value is the response token.
        UafVerifier.verifyFinger(LoginRegisterManager.getInstance().getFidoRequest(), LoginRegisterManager.getInstance()
                .hasLocalFingerprint(), new Callback<String>() {
            @Override
            public void onSuccess(String uafResponse) {
                if (StringUtils.isEmpty(uafResponse)) {
                    activity.dismissLoading();
                    ToastUtils.showToast(activity, R.string.psdk_finger_auth_failed);
                    Pingback2.sendPassportPingback("psprt_cncl", "finger_login");
                    LoginStatContext.getInstance().appendResult("auth_failed", "auth_failed", "finger_auth");
                    LoginStatistics.onLoginFailed("fingerLoginVerify");
                    finishFingerFlow(activity);
                } else if (FINGER_CANCEL.equals(uafResponse)) {
                    activity.dismissLoading();
                    Pingback2.sendPassportPingback("psprt_cncl", "check_finger");
                    Pingback2.sendPassportPingback("psprt_cncl", "finger_login");
                    LoginStatContext.getInstance().appendResult("auth_cancel", "auth_cancel", "finger_auth");
                    LoginStatistics.onLoginCancel("fingerLoginCancel");
                    finishFingerFlow(activity);
                } else if (FINGER_NO_MATCH.equals(uafResponse)) {
                    activity.dismissLoading();
                    cancelFingerLogin();
                    Pingback2.sendQosPingback(2, "");
                    ToastUtils.showToast(activity, R.string.psdk_finger_invalid);
                    LoginStatContext.getInstance().appendResult("auth_no_match", "auth_no_match", "finger_auth");
                    LoginStatistics.onLoginFailed("fingerLoginNoMatch");
                    finishFingerFlow(activity);
                } else {
                    // The token is stored on LoginRegisterManager before isNeedVerify is read. If
                    // verification is needed, an SMS code is requested with pageAction 33 and both
                    // flags false, so fingerPageAction later gives 14. Otherwise the token logs in
                    // directly with an empty server response.
                    loginManager.setSnatchToken(uafResponse);
                    if (loginManager.isNeedVerify()) {
                        Pingback2.sendPassportPingback("get_sms", "sms_fingerchack");
                        sendSmsVerifyCode(activity, phoneNumber, 33, "");
                    } else {
                        loginWithUaf(activity, uafResponse, "");
                    }
                }
            }
        });
    }

    /**
     * 处理问题且关闭/结束页面
     */
    private static void handleSmsVerifyFailure(
            final PBActivity activity, final AccountBaseUIPage page, final CountdownHandler handler,
            final String code, final String msg) {
        // On an SMS code page with a handler, the page stays open: message 2 goes to the countdown
        // handler and the error shows inline. Anywhere else an error dialog opens, and
        // finishFingerFlow runs only when it is dismissed. The failure statistic is recorded at
        // once, not on dismiss.
        if (page instanceof PhoneVerifySmsCodeUI && handler != null) {
            PhoneVerifySmsCodeUI uiPage = (PhoneVerifySmsCodeUI) page;
            handler.sendEmptyMessage(2);
            uiPage.showVerifyError(msg, code);
        } else {
            DialogHelper.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishFingerFlow(activity);
                }
            });
            LoginStatistics.onLoginFailed("FPclearVerifyCode");
        }
    }

    /**
     * 用户注册指纹入口
     */
    public static void guideFingerRegister(Activity activity) {
        // Passes needFinish true. The show-tips branch in guideFingerAfterLogin still returns
        // without finishing.
        guideFingerAfterLogin(activity, true);
    }

    /**
     * 短信验证码页时通知其 handler
     */
    private static void notifyVerifyCodeCleared(AccountBaseUIPage uiPage, CountdownHandler handler) {
        // Only an SMS code page with a non-null handler gets message 2, and every other case is
        // ignored. submitFingerLogin uses this after handing an error to the protect dialog or
        // SecondVerifyHelper.
        if (uiPage instanceof PhoneVerifySmsCodeUI && handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 是否根据用户条件引导指纹注册
     */
    public static void guideFingerAfterLogin(Activity activity, boolean needFinish) {
        // While the session's show-tips flag is false, the call only sets it and returns, without
        // finishing even if needFinish is true, so guiding starts from the next call. The later
        // checks each finish the activity as requested and return early: guide interval not yet
        // passed, a pending login callback, or no matching finger.
        boolean hasShowTip = UserSession.getInstance().isShowTips();
        if (!hasShowTip) {
            UserSession.getInstance().setShowTips(true);
            LogUtils2.log(TAG, "isGuideFingerAfterLogin return false");
            return;
        }

        // 判断short interval
        if (!isFingerGuideDue()) {
            finishIfRequested(activity, needFinish);
            LogUtils2.log(TAG, "guide register finger less than duration ,so return");
            return;
        }

        if (hasLoginCallback(activity)) {
            finishIfRequested(activity, needFinish);
            LogUtils2.log(TAG, "login has callback so not register finger");
            return;
        }

        // hasMatchingFinger
        if (!ThirdPartyFinger.hasMatchingFinger()) {
            finishIfRequested(activity, needFinish);
            LogUtils2.log(TAG, "login not macth finger, so not guide");
            return;
        }

        // Request code 1000 identifies this launch in the caller's activity result. The caller is
        // finished afterwards only if asked.
        PassportFingerLoginActivity.launchForResult(activity, 1000);
        finishIfRequested(activity, needFinish);
    }

    /**
     * 使用第三方Uaf返回码进行登录.
     * 指纹登录
     */
    public static void loginWithUaf(PBActivity activity, String uafResponse, String serverResponse) {
        // Passes null page and handler, so failures in submitFingerLogin take the error dialog
        // path rather than an inline SMS page error.
        submitFingerLogin(activity, uafResponse, serverResponse, null, null);
    }

    /**
     * 显示爱奇艺指纹验证登录弹窗
     */
    private static void showIqiyiFingerLoginDialog(final PBActivity activity) {
        LogUtils2.log(TAG, "showIqiyiFingerLoginDialog");

        Pingback2.sendSimplePingback("pssdkhf-f");
        // Marked as showing before the dialog opens, so later show requests are refused.
        ThirdPartyFinger.setDialogShowing(true);
        final LoginStatContext statContext = LoginStatContext.getInstance();
        // FingerAuthHelper is created with 1 here and with 0 in registerFingerAfterAuth. Cancel,
        // failure and invalid finger each dismiss loading and end the flow through
        // finishFingerFlow before the toast, and they differ in message and statistics. An invalid
        // finger also closes the finger dialog first.
        FingerAuthHelper.create(1, new FingerAuthHelper.FingerAuthListener() {
            @Override
            public void onSuccess(String uafResponse, String keystoreChallenge) {
                // When verification is needed, an SMS code is sent with page action 33 and
                // skipSmsCheck true, which fingerPageAction turns into 141. Otherwise
                // loginByIqiyiFinger runs with an empty token and null page, and it reads the
                // challenge from LoginRegisterManager.
                if (LoginRegisterManager.getInstance().isNeedVerify()) {
                    LogUtils2.log(TAG, "showIqiyiFingerLoginDialog success and need sms verify");
                    sendSmsVcodeForFingerSet(activity, "");
                } else {
                    LogUtils2.log(TAG, "login by iqiyi finger");
                    loginByIqiyiFinger(activity, "", null, null);
                }
            }

            @Override
            public void onCancel() {
                activity.dismissLoading();
                finishFingerFlow(activity);
                ToastUtils.showToast(activity, R.string.psdk_finger_auth_cancel);
                LogUtils2.log(TAG, "showIqiyiFingerLoginDialog finger auth cancel");
                statContext.appendResult("auth_cancel", "auth_cancel", "iqiyi_dialog");
                LoginStatistics.onLoginCancel("iqiyiFingerOnCancel");
            }

            @Override
            public void onFailed() {
                activity.dismissLoading();
                finishFingerFlow(activity);
                ToastUtils.showToast(activity, R.string.psdk_finger_auth_failed);
                LogUtils2.log(TAG, "showIqiyiFingerLoginDialog finger auth failed");
                statContext.appendResult("auth_failed", "auth_failed", "iqiyi_dialog");
                LoginStatistics.onLoginFailed("iqiyiFingerOnFailed");
            }

            @Override
            public void onFingerInvalid() {
                ThirdPartyFinger.cancelDialog();
                activity.dismissLoading();
                finishFingerFlow(activity);
                ToastUtils.showToast(activity, R.string.psdk_finger_invalid);
                LogUtils2.log(TAG, "showIqiyiFingerLoginDialog, onFingerInValid");
                Pingback2.sendQosPingback(2, "");
                statContext.appendResult("finger_invalid", "finger_invalid", "iqiyi_dialog");
                LoginStatistics.onLoginFailed("iqiyiFingerValid");
            }
        }).show(activity);
    }

    /**
     * 提交Uaf登录
     */
    public static void submitFingerLogin(
            final PBActivity activity, String uafResponse, String serverResponse,
            final AccountBaseUIPage page, final CountdownHandler handler) {
        // Page and handler may be null. They matter only on failure, where an SMS code page with a
        // handler keeps the user on that page. The body is a JSON object with one uafResponse
        // field, and serverResponse goes as a separate argument.
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("uafResponse", uafResponse);
        JSONObject jsonObject = new JSONObject(bodyMap);

        ThirdPartyFinger.sendUafLogin(serverResponse, jsonObject.toString(), new LoginCallback() {
            @Override
            public void onSuccess() {
                // Success records finger as the last login way and sets the login-done flag before
                // cancelOrFinish closes the flow. No statistic or LoginManager callback report is
                // made here.
                Pingback2.sendPassportPingback("", "finger_login0k");
                LoginPrefs.setLastLoginWay("login_last_by_finger");
                ThirdPartyFinger.setFingerLoginDone(true);

                activity.dismissLoading();

                activity.cancelOrFinish();
                LogUtils2.log(TAG, "login by finger success");
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoading();
                String msg = activity.getString(R.string.psdk_tips_network_fail_and_try);
                handleSmsVerifyFailure(activity, page, handler, "", msg);
                // handleSmsVerifyFailure keeps the SMS page open, or ends the flow once its error
                // dialog is dismissed. onError never calls finishFingerFlow directly.
            }

            @Override
            public void onFailure(String code, String message) {
                activity.dismissLoading();
                // Every failure sends sendQosPingback 4 with the server code before any branch
                // runs.
                Pingback2.sendQosPingback(4, code);

                //显示叠加保护弹窗
                if ("P00908".equals(code)) {
                    PassportHelper.showLoginProtectDialog(activity, message, "accguard_unprodevlogin");
                    notifyVerifyCodeCleared(page, handler);
                    return;
                }

                // This check comes after P00908, so that code always gets the protect dialog. Both
                // branches hand the error to other UI and only tell an SMS code page's handler, so
                // the activity stays open.
                if (SecondVerifyManager.INSTANCE.isSupportedType(code)) {
                    new SecondVerifyHelper(activity)
                            .handleCode(code, message);
                    notifyVerifyCodeCleared(page, handler);
                    return;
                }

                handleSmsVerifyFailure(activity, page, handler, code, message);
            }
        });
    }

    /**
     * The guest-login flag picks the flow, and setupFingerLogin sets it to true. When it is true,
     * the FingerAuthHelper dialog runs. Otherwise startDefaultFingerAuth runs the UafVerifier
     * path, where phoneNumber is used if the server demands an SMS code.
     */
    public static void showFingerLoginDialog(final PBActivity activity, final String phoneNumber) {
        if (LoginManager.getInstance().isGuestLogin()) {
            LogUtils2.log(TAG, "showRequestFingerLoginDialog");
            showIqiyiFingerLoginDialog(activity);
        } else {
            LogUtils2.log(TAG, "showDefaultFingerLoginDialog");
            startDefaultFingerAuth(activity, phoneNumber);
        }
    }

    public static void registerFingerWithToken(
            final AccountBaseActivity activity, String fpToken,
            final AccountBaseUIPage page, final CountdownHandler handler) {
        // Shows loading with no text. LoginResultCallback dismisses it on every outcome except
        // P01100, where the email code request's callback does.
        activity.showLoadingDefault(null);
        ThirdPartyFinger.registerFingerWithToken(fpToken, new LoginResultCallback(activity, page, handler));
    }

    /**
     * Does nothing for a null activity or when needFinish is false.
     */
    private static void finishIfRequested(Activity activity, boolean needFinish) {
        if (needFinish && activity != null) {
            activity.finish();
        }
    }

    /**
     * Closes the activity only when it is PassportFingerLoginActivity or PhoneUpSmsDirectActivity.
     * Any other activity stays open.
     */
    private static void finishFingerActivities(Activity activity) {
        if (activity instanceof PassportFingerLoginActivity) {
            activity.finish();
        }
        if (activity instanceof PhoneUpSmsDirectActivity) {
            activity.finish();
        }
    }

    /**
     * Any activity is finished when LoginManager reports isSupportedLogin. A
     * PhoneUpSmsDirectActivity is finished in either case.
     */
    private static void finishFingerFlow(Activity activity) {
        if (LoginManager.getInstance().isSupportedLogin()) {
            finishIfRequested(activity, true);
        }
        if (activity instanceof PhoneUpSmsDirectActivity) {
            activity.finish();
        }
    }

    /**
     * A missing activity, missing intent, or missing key_check_finger extra all count as
     * requested. Only an explicit false turns the check off.
     */
    private static boolean isFingerCheckRequested(Activity activity) {
        return activity == null || activity.getIntent() == null || activity.getIntent()
                .getBooleanExtra("key_check_finger", true);
    }

    /**
     * Reads the interval in days and the last guide time from PassportPrefs, and stores neither.
     * The int day count times a long is computed in long. Example: with 7 days the threshold is
     * 604,800,000 ms, and the guide is due only once strictly more than that has passed since the
     * last guide time.
     */
    public static boolean isFingerGuideDue() {
        // 判断short interval
        int duration = PassportPrefs.getFingerGuidDuration();
        long lastFingerGuidTime = PassportPrefs.getLastGuideFingerTime();
        long cur = System.currentTimeMillis();
        boolean isNeedOpenAfterDuration = cur - lastFingerGuidTime > duration * ONE_DAY_MILLS;
        return isNeedOpenAfterDuration;
    }

    /**
     * True when LoginManager's result code is 7, 17 or 30, or when a lite activity was started
     * with actionid 17. A missing actionid reads as 1 and falls through to false.
     */
    private static boolean hasLoginCallback(Activity activity) {
        if (LoginManager.getInstance().getResultCode() == 7
                || LoginManager.getInstance().getResultCode()
                == 17
                || LoginManager.getInstance().getResultCode()
                == 30) {
            return true;
        } else if (activity instanceof LiteAccountActivity) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                int mActionId = StringUtils.getIntExtraSafe(intent, "actionid", 1);
                if (mActionId == 17) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only runs with a non-empty user token, and only for the two account activity types. For any
     * other activity nothing opens. Both routes carry KEY_FINGER_FROM 30002 in the bundle.
     */
    private static void jumpToFingerResms(PBActivity activity) {
        if (!StringUtils.isEmpty(PassportConfig.getUserToken())) {
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_FINGER_FROM", 30002);
            // PhoneAccountActivity jumps to LOGIN_RESMS by its ordinal and passes the bundle
            // along.
            if (activity instanceof PhoneAccountActivity) {
                ((PhoneAccountActivity) activity).jumpToPageWithData(AccountPageType.LOGIN_RESMS.ordinal(), true, bundle);
            } else if (activity instanceof LiteAccountActivity) {
                LiteReSmsLoginUI.startWithArguments((LiteAccountActivity) activity, bundle);
            }
        }
    }

    /**
     * Both open helpers ignore a null activity and pass false as the first argument. This one goes
     * through launchPhoneInspect, and openPhoneVerify goes through launchPhoneVerify.
     */
    private static void openSmsVerify(PBActivity activity, String phoneNumber, String areaCode, int pageAction) {
        if (activity == null) {
            return;
        }
        activity.launchPhoneInspect(false, phoneNumber, areaCode, pageAction);
    }

    private static void openPhoneVerify(PBActivity activity, String phoneNumber, String areaCode, int pageAction) {
        if (activity == null) {
            return;
        }
        activity.launchPhoneVerify(false, phoneNumber, areaCode, pageAction);
    }

    /**
     * 爱奇艺指纹登录
     */
    public static void loginByIqiyiFinger(
            final PBActivity activity, String fpToken,
            final AccountBaseUIPage page, final CountdownHandler handler) {
        // Sends the token with the keystore challenge held by LoginRegisterManager. Success stores
        // finger as the last login way and auth type 3, then toasts the user's nickname before
        // cancelOrFinish. A network error ends the flow, and other failures go to
        // handleFingerLoginFailure.
        ThirdPartyFinger.loginByFinger(
                fpToken,
                LoginRegisterManager.getInstance().getKeystoreChallenge(), new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // Only the lite activity sends the finger success pingback.
                        if (activity instanceof LiteAccountActivity) {
                            Pingback2.sendSimplePingback("pssdkhf-fscs");
                        }
                        LoginPrefs.setLastLoginWay("login_last_by_finger");
                        ThirdPartyFinger.setFingerLoginDone(true);
                        PassportSpUtils.saveAuthType(3);

                        activity.dismissLoading();
                        String nickName = VipInfoUtils.getUserNickname();
                        String desc = activity.getString(R.string.psdk_set_finger_success, nickName);
                        ToastUtils.showToastText(activity, desc);
                        ThirdPartyFinger.setFingerLoginDone(true);

                        activity.cancelOrFinish();
                        LogUtils2.log(TAG, "loginByIqiyiFinger success");
                    }

                    @Override
                    public void onNetworkError() {
                        LogUtils2.log(TAG, "loginByIqiyiFinger-onNetworkError");
                        activity.dismissLoading();
                        ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                        finishFingerFlow(activity);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils2.log(TAG, "loginByIqiyiFinger-onFailed，Code is : " + code);
                        activity.dismissLoading();
                        handleFingerLoginFailure(activity, code, message, page, handler);
                    }
                });
    }

    /**
     * Refuses while a prompt is already showing, then applies matchFingerLogin's checks.
     */
    public static boolean shouldShowFingerLogin(PBActivity activity) {
        if (ThirdPartyFinger.isDialogShowing()) {
            LogUtils2.log(TAG, "finger login dialog has show already ");
            return false;
        }
        return matchFingerLogin(activity);
    }

    /**
     * Checks run in order: account-switch mode must be off, the intent must not opt out through
     * key_check_finger, then ThirdPartyFinger must report finger login available. A context that
     * is not an Activity skips the intent check.
     */
    public static boolean matchFingerLogin(Context activity) {
        if (SwitchLoginFlag.Companion.isEnabled()) {
            LogUtils2.log(TAG, "matchFingerLoginWithoutCheckShow return false, as switch account");
            return false;
        }
        if (activity instanceof Activity && !isFingerCheckRequested((Activity) activity)) {
            LogUtils2.log(TAG, "finger login check denied by user");
            return false;
        }
        return ThirdPartyFinger.isFingerLoginAvailable();
    }

    private static void sendSmsVerifyCode(PBActivity activity, String phone, int paType, String rSeat) {
        // The area code comes from VipInfoUtils.getUserAreaCode. notifyOnCancel and skipSmsCheck are
        // both false.
        String areaCode = VipInfoUtils.getUserAreaCode();
        // rSeat is passed on to the pingbacks, statistics and dialogs of VcodeCallback.
        LoginRegisterManager.getInstance()
                .requestFingerVerify(paType, phone, areaCode, new VcodeCallback(activity, phone, areaCode, paType, rSeat));
    }

    /**
     * Same request, but with notifyOnCancel true. A network error, a cancelled over-limit dialog
     * or a dismissed error dialog therefore also reports to the LoginManager callback.
     */
    private static void sendSmsVerifyCodeAuto(AccountBaseActivity activity, String phone, int paType) {
        String areaCode = VipInfoUtils.getUserAreaCode();
        LoginRegisterManager.getInstance()
                .requestFingerVerify(paType, phone, areaCode, new VcodeCallback(activity, phone, areaCode, paType, true, ""));
    }

    /**
     * Handles the answer to a finger-related code request, with every field fixed at construction.
     * The target is whatever the sender chose: a phone number, the user token or a mail address.
     * Other fields are the area code, the request's pageAction, rseat for pingbacks, and two
     * flags. notifyOnCancel makes failure ends report to the LoginManager callback. skipSmsCheck
     * selects the captcha variants in fingerPageAction and the P00223 request codes.
     */
    private static class VcodeCallback implements SmsCodeCallback {

        PBActivity activity;
        String phoneNumber;
        String areaCode;
        int pageAction;
        String rseat;
        boolean notifyOnCancel;
        boolean skipSmsCheck;

        @Override
        public void onSuccess() {
            activity.dismissLoading();

            ToastUtils.showToast(activity, R.string.psdk_phone_email_register_vcodesuccess);
            PbUiHelper.hideKeyboard(activity);
            // The verify page opens through launchPage36 with the target, area code and derived
            // page action in the bundle. Cookie auto-save is turned off before the launch, and the
            // finger hosts are finished after it.
            Bundle bundle = new Bundle();

            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("areaCode", areaCode);
            bundle.putInt("page_action_vcode", fingerPageAction(pageAction, skipSmsCheck, notifyOnCancel));
            LoginManager.getInstance().setAutoSaveCookie(false);
            activity.launchPage36(activity, 36, true, bundle);

            finishFingerActivities(activity);
        }

        @Override
        public void onNetworkError(Object obj) {
            activity.dismissLoading();

            ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
            // Only callbacks built with notifyOnCancel report the network error to the
            // LoginManager callback.
            if (notifyOnCancel) {
                notifyFingerResult("", "");
            }
            finishFingerActivities(activity);
        }

        @Override
        public void onFailure(final String code, final String msg) {
            activity.dismissLoading();

            // P00159 and any unlisted code show an OK dialog, and so does P00223 for a level 3
            // user. Otherwise P00223 starts a slide security check with a request code chosen from
            // pageAction and the flags. For example, 32 with skipSmsCheck false and notifyOnCancel
            // true gives 30006, 33 with skipSmsCheck true gives 30005, and other page actions keep
            // 0.
            if ("P00159".equals(code)) {
                showFingerErrorDialog(activity, notifyOnCancel, msg, code, rseat);
            } else if ("P00223".equals(code)) {
                LoginInfo loginInfo = LoginManager.getInstance().getUserInfo();
                if (loginInfo.getLevel() == 3) {
                    showFingerErrorDialog(activity, notifyOnCancel, msg, code, rseat);
                } else {
                    int requestCode = 0;
                    if (pageAction == 33) {
                        requestCode = skipSmsCheck ? 30005 : 30001;
                    } else if (pageAction == 32) {
                        requestCode = skipSmsCheck ? 29999 : notifyOnCancel ? 30006 : 30000;
                    }
                    PbUiHelper.startSlideSecureDetect(activity, null, requestCode, loginInfo.getToken(), pageAction);
                }
            } else {
                showFingerErrorDialog(activity, notifyOnCancel, msg, code, rseat);
            }
        }

        @Override
        public void onOverLimit(String code, String msg) {
            // The over-limit pingback and failure statistic are recorded before any UI. An empty
            // message falls back to a default string. If the derived page action is not a valid
            // page code here, only a toast is shown; if the activity is no longer alive, nothing
            // is shown.
            activity.dismissLoading();

            Pingback2.sendPassportPingback("psprt_P00174", rseat);
            LoginStatistics.onLoginFailed(rseat);

            int action = fingerPageAction(pageAction, skipSmsCheck, notifyOnCancel);
            if (StringUtils.isEmpty(msg)) {
                msg = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_over_limit_tips);
            }
            if (!activity.isValidPageCode(action)) {
                ToastUtils.showToastText(activity, msg);
                return;
            }
            if (!StringUtils.isActivityAlive(activity)) {
                return;
            }
            // msg is reassigned above, so a final copy is needed for the listeners below to
            // capture it.
            final String tips = msg;

            // btns strings
            String btnCancel = activity.getString(R.string.psdk_btn_cancel);
            String btnTitle = activity.getString(R.string.psdk_title_tip);
            String btnOk = activity.getString(R.string.psdk_sms_btn_use_up);
            String btnPhoneOk = activity.getString(R.string.psdk_sms_btn_other_phone_up);

            // show three btns dialog
            Pingback2.sendSimplePingback("sxdx_dxsx");
            // Listeners are passed in the label order btnOk, btnPhoneOk, btnCancel. The first two
            // turn off auto login and open a phone verify or SMS inspect page with the same
            // derived page action, and the second also enables SMS. The third reports only when
            // notifyOnCancel is set. Every listener finishes the finger hosts.
            DialogHelper.showThreeButtonDialog(activity, rseat,
                    btnTitle, tips, btnOk, btnPhoneOk, btnCancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            UserSession.getInstance().setAutoLogin(false);
                            final int fingerPageAction = fingerPageAction(pageAction, skipSmsCheck, notifyOnCancel);
                            openPhoneVerify(activity, phoneNumber, areaCode, fingerPageAction);
                            Pingback2.sendPsprtPingback("psprt_P00174_2/2", rseat);
                            // Only this path stores the activity on UserSession.
                            UserSession.getInstance().setActivity(activity);
                            Pingback2.sendPassportPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
                            finishFingerActivities(activity);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            UserSession.getInstance().setAutoLogin(false);
                            UserSession.getInstance().setSmsEnabled(true);
                            final int fingerPageAction = fingerPageAction(pageAction, skipSmsCheck, notifyOnCancel);
                            openSmsVerify(activity, phoneNumber, areaCode, fingerPageAction);
                            Pingback2.sendPsprtPingback("psprt_P00174_2/2", rseat);
                            Pingback2.sendPassportPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
                            finishFingerActivities(activity);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pingback2.sendPsprtPingback("psprt_P00174_1/2", rseat);
                            Pingback2.sendPassportPingback("sxdx_dxsx_qx", "sxdx_dxsx");
                            if (notifyOnCancel) {
                                notifyFingerResult("", "");
                            }
                            finishFingerActivities(activity);
                        }
                    });
        }

        /**
         * Defaults notifyOnCancel and skipSmsCheck to false.
         */
        private VcodeCallback(
                PBActivity xactivity, String xphoneNumber, String xareaCode,
                int xpageAction, String xrseat) {
            this(xactivity, xphoneNumber, xareaCode, xpageAction, false, xrseat);
        }

        /**
         * Defaults skipSmsCheck to false.
         */
        private VcodeCallback(
                PBActivity xactivity, String xphoneNumber, String xareaCode,
                int xpageAction, boolean xnotifyOnCancel, String xrseat) {
            this(xactivity, xphoneNumber, xareaCode, xpageAction, xnotifyOnCancel, false, xrseat);
        }

        private VcodeCallback(
                PBActivity xactivity, String xphoneNumber, String xareaCode, int xpageAction,
                boolean xnotifyOnCancel, boolean xskipSmsCheck, String xrseat) {
            this.activity = xactivity;
            this.phoneNumber = xphoneNumber;
            this.areaCode = xareaCode;
            this.pageAction = xpageAction;
            this.rseat = xrseat;
            this.notifyOnCancel = xnotifyOnCancel;
            this.skipSmsCheck = xskipSmsCheck;
        }

    }

    /**
     * Requests a code for page action 32 to the user's stored phone number, with token as the
     * extra. Both flags are false, so fingerPageAction gives 13 and P00223 gives request code
     * 30000.
     */
    public static void sendFingerVcode(PBActivity activity, String token) {
        String userPhone = VipInfoUtils.getUserPhoneNumber();
        String areaCode = VipInfoUtils.getUserAreaCode();

        LoginRegisterManager.getInstance().requestFingerVerifyWithExtra(32, userPhone, areaCode, token,
                new VcodeCallback(activity, userPhone, areaCode, 32, ""));
    }

    /**
     * Makes the same request with the same settings as sendFingerVcode. handleLoginError calls
     * this one when isSuspend is true, which is the setupFingerLogin path.
     */
    public static void sendFingerVcodeAlt(PBActivity activity, String token) {
        String userPhone = VipInfoUtils.getUserPhoneNumber();
        String areaCode = VipInfoUtils.getUserAreaCode();

        LoginRegisterManager.getInstance().requestFingerVerifyWithExtra(32, userPhone, areaCode, token,
                new VcodeCallback(activity, userPhone, areaCode, 32, ""));
    }

    /**
     * token goes as the extra argument. notifyOnCancel and skipSmsCheck are false.
     */
    public static void sendPhoneVcode(
            PBActivity activity, String userPhone, String token,
            int pageAction, String rseat) {
        // The area code is the user's stored one, while the phone number comes from the caller.
        String areaCode = VipInfoUtils.getUserAreaCode();

        LoginRegisterManager.getInstance().requestFingerVerifyWithExtra(pageAction, userPhone, areaCode, token,
                new VcodeCallback(activity, userPhone, areaCode, pageAction, rseat));
    }

    /**
     * Sends PassportConfig's user token in the phone slot, and that value also ends up as the
     * bundle's phoneNumber. Page action 33 with skipSmsCheck true maps to 141, and P00223 maps to
     * request code 30005.
     */
    public static void sendSmsVcodeForFingerSet(PBActivity activity, String token) {
        final String areaCode = VipInfoUtils.getUserAreaCode();
        final String userToken = PassportConfig.getUserToken();

        LoginRegisterManager.getInstance().requestFingerVerifyWithExtra(33, userToken, areaCode, token,
                new VcodeCallback(activity, userToken, areaCode, 33, false, true, ""));
    }

    /**
     * notifyOnCancel is true here. With paType 32 the next page action is 130 and the P00223
     * request code is 30006, and failure ends are reported to the LoginManager callback.
     */
    public static void sendSmsVcodeForAccount(
            final PBActivity activity,
            final String phone,
            String token, int paType, String rSeat) {
        String areaCode = VipInfoUtils.getUserAreaCode();

        LoginRegisterManager.getInstance().requestFingerVerifyWithExtra(paType, phone, areaCode, token, new VcodeCallback(activity, phone, areaCode, paType, true, rSeat));
    }

    /**
     * The mail address goes in the phone slot with page action 32 and skipSmsCheck true. That
     * gives page action 131 and P00223 request code 29999.
     */
    public static void sendEmailVcode(
            PBActivity activity, String curMail, String token, String rseat) {
        final String areaCode = VipInfoUtils.getUserAreaCode();

        LoginRegisterManager.getInstance().requestFingerVerifyWithExtra(32, curMail, areaCode, token,
                new VcodeCallback(activity, curMail, areaCode, 32, false, true, rseat));
    }

    /**
     * Records the failure under rseat when the dialog opens. On dismiss, it reports code and
     * message only if needNotify is set, then closes the finger hosts.
     */
    private static void showFingerErrorDialog(
            final PBActivity activity, final boolean needNotify, final String msg, final String code, final String rseat) {
        LoginStatistics.onLoginFailed(rseat);
        ConfirmDialog.showOkDialogWithDismiss(activity, msg, code, rseat, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (needNotify) {
                    notifyFingerResult(code, msg);
                }
                finishFingerActivities(activity);
            }
        });

    }

    /**
     * Delegates to finishVerifyPage with no other step.
     */
    static void returnToPage(PBActivity activity, AccountBaseUIPage page) {
        finishVerifyPage(activity, page);
    }

    /**
     * 验证码页显示错误并重置，其他页面直接关闭
     */
    static void handleVerifyPageResult(
            final PBActivity activity, final AccountBaseUIPage page,
            final CountdownHandler handler, final String code, final String msg) {
        // A dead activity is left alone, and so is a PhoneAccountActivity whose page is tagged
        // TAG_PHONEUNDLERLOGIN.
        if (!StringUtils.isActivityAlive(activity)) {
            return;
        }
        if (page != null && (activity instanceof PhoneAccountActivity)
                && "TAG_PHONEUNDLERLOGIN".equals(page.getTag())) {
            return;
        }

        // The three verify-page checks apply only inside PhoneAccountActivity, so the same pages
        // in another activity fall through to finish. Without a handler, the email and SMS code
        // pages get nothing, not even the inline error.
        if (activity instanceof PhoneAccountActivity && page instanceof PhoneVerifyEmailCodeUI) {
            if (handler != null) {
                handler.sendEmptyMessage(2);
                PhoneVerifyEmailCodeUI verifyPage = (PhoneVerifyEmailCodeUI) page;
                verifyPage.showVerifyError(msg, code);
            }
            return;
        }

        if (activity instanceof PhoneAccountActivity && page instanceof PhoneVerifySmsCodeUI) {
            if (handler != null) {
                handler.sendEmptyMessage(2);
                PhoneVerifySmsCodeUI verifyPage = (PhoneVerifySmsCodeUI) page;
                verifyPage.showVerifyError(msg, code);
            }
            return;
        }

        // The up-SMS page only gets message 2, with no error text.
        if (activity instanceof PhoneAccountActivity && page instanceof PhoneVerifyUpSMSUI) {
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
            return;
        }

        // Every other case, including a null page, finishes the activity.
        activity.finish();
    }

    /**
     * 在验证码页显示错误，否则弹出提示
     */
    private static void showVerifyResult(
            final PBActivity activity, final AccountBaseUIPage page,
            final CountdownHandler handler, final String code, final String msg) {
        // Unlike handleVerifyPageResult, this never finishes and ignores the activity type.
        // Message 2 goes to any non-null handler whatever the page.
        if (!StringUtils.isActivityAlive(activity)) {
            return;
        }
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
        if (page instanceof PhoneVerifyEmailCodeUI) {
            PhoneVerifyEmailCodeUI verifyPage = (PhoneVerifyEmailCodeUI) page;
            verifyPage.showVerifyError(msg, code);
            return;
        }

        if (page instanceof PhoneVerifySmsCodeUI) {
            PhoneVerifySmsCodeUI verifyPage = (PhoneVerifySmsCodeUI) page;
            verifyPage.showVerifyError(msg, code);
            return;
        }

        ToastUtils.showToastText(activity, msg);
    }

    /**
     * A dead activity is left open, and so is a PhoneAccountActivity page whose page name is
     * TAG_PHONEUNDLERLOGIN. Every other case finishes the activity, and an SMS code page first has
     * its back prompt turned off.
     */
    static void finishVerifyPage(PBActivity activity, AccountBaseUIPage page) {
        if (!StringUtils.isActivityAlive(activity)) {
            return;
        }
        if (page != null && activity instanceof PhoneAccountActivity
                && "TAG_PHONEUNDLERLOGIN".equals(page.getPageName())) {
            return;
        }

        if (activity instanceof PhoneAccountActivity && page instanceof PhoneVerifySmsCodeUI) {
            ((PhoneVerifySmsCodeUI) page).setBackPromptEnabled(false);
            ((PhoneAccountActivity) activity).finish();
            return;
        }

        if (activity instanceof PhoneAccountActivity && page instanceof PhoneVerifyUpSMSUI) {
            ((PhoneAccountActivity) activity).finish();
            return;
        }

        if (activity instanceof PhoneAccountActivity && page instanceof PhoneVerifyEmailCodeUI) {
            ((PhoneAccountActivity) activity).finish();
            return;
        }
        activity.finish();
    }

    /**
     * 爱奇艺指纹登录失败
     */
    private static void handleFingerLoginFailure(
            final PBActivity activity, final String code, final String msg,
            final AccountBaseUIPage page, final CountdownHandler handler) {
        // sendQosPingback 4 carries the code before anything else. P00405 stays on the page only
        // for a lite activity or an SMS code page, and only with a handler; then showVerifyResult
        // resets the countdown and shows the error. Second-verify codes go to SecondVerifyHelper.
        // Anything else opens an error dialog whose dismissal ends the flow and closes the finger
        // hosts, and the statistic is recorded at once.
        Pingback2.sendQosPingback(4, code);

        if ("P00405".equals(code)
                && (activity instanceof LiteAccountActivity || (page instanceof PhoneVerifySmsCodeUI))
                && handler != null) {
            activity.dismissLoading();
            showVerifyResult(activity, page, handler, code, msg);
            return;
        }
        activity.dismissLoading();
        if (SecondVerifyManager.INSTANCE.isSupportedType(code)) {
            new SecondVerifyHelper(activity)
                    .handleCode(code, msg);
            return;
        }
        DialogHelper.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishFingerFlow(activity);
                finishFingerActivities(activity);
            }
        });
        LoginStatistics.onLoginFailed("onIqiyiFingerLoginFailed");
    }

    /**
     * 校验码验证提交接口返回结果
     */
    private static void handleLoginError(final PBActivity activity, final String code, final String msg, final boolean isSuspend, final AccountBaseUIPage page, final CountdownHandler handler) {
        // P01100 requests an SMS code. Loading is left up because that request's VcodeCallback
        // dismisses it, and isSuspend picks sendFingerVcodeAlt over sendFingerVcode.
        if ("P01100".equals(code)) {
            Pingback2.sendPassportPingback("get_sms", "sms_fingerchack");
            if (isSuspend) {
                sendFingerVcodeAlt(activity, "");
            } else {
                sendFingerVcode(activity, "");
            }
        } else if ("P00405".equals(code) && (activity instanceof LiteAccountActivity || (page instanceof PhoneVerifySmsCodeUI)) && handler != null) {
            activity.dismissLoading();
            handleVerifyPageResult(activity, page, handler, code, msg);
        } else {
            activity.dismissLoading();
            // Other codes wait until the error dialog closes before resetting or finishing the
            // page.
            DialogHelper.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    handleVerifyPageResult(activity, page, handler, code, msg);
                }
            });
        }
    }

    /**
     * Used by FingerCheckCallback, where P01100 calls sendFingerVcode.
     */
    static void handleLoginErrorPlain(final PBActivity activity, String code, String msg, final AccountBaseUIPage page, final CountdownHandler handler) {
        handleLoginError(activity, code, msg, false, page, handler);
    }

    /**
     * Used by setupFingerLogin, where P01100 calls sendFingerVcodeAlt.
     */
    private static void handleLoginErrorSms(final PBActivity activity, String code, String msg, final AccountBaseUIPage page, final CountdownHandler handler) {
        handleLoginError(activity, code, msg, true, page, handler);
    }

    /**
     * 注册本地指纹结果
     */
    private static void registerFingerAfterAuth(
            final PBActivity activity, final AccountBaseUIPage page, final CountdownHandler handler) {
        // The keystore is generated from LoginRegisterManager's challenge before the finger dialog
        // opens. On success, loading is dismissed and registerFingerSetup shows it again while it
        // sends the listener's response and challenge.
        FingerKeystore.generateKeystore(LoginRegisterManager.getInstance().getChallenge());
        FingerAuthHelper.create(0, new FingerAuthHelper.FingerAuthListener() {
            @Override
            public void onSuccess(String uafResponse, String keystoreChallenge) {
                activity.dismissLoading();
                LogUtils2.log(TAG, "finger auth success");

                registerFingerSetup(activity, page, handler, uafResponse, keystoreChallenge);
            }

            @Override
            public void onCancel() {
                // Cancel and failure show the result through showVerifyResult, then close the
                // finger hosts. With a null activity, only the log runs.
                if (activity != null) {
                    activity.dismissLoading();
                    showVerifyResult(activity, page, handler, "", activity.getString(R.string.psdk_finger_set_cancel));
                    finishFingerActivities(activity);
                }
                LogUtils2.log(TAG, "onPreRegIqiyiFingerSuccess finger auth cancel");
            }

            @Override
            public void onFailed() {
                if (activity != null) {
                    activity.dismissLoading();
                    showVerifyResult(activity, page, handler, "", activity.getString(R.string.psdk_finger_set_failed));
                    finishFingerActivities(activity);
                }
                LogUtils2.log(TAG, "onPreRegIqiyiFingerSuccess finger auth failed");
            }

            @Override
            public void onFingerInvalid() {
                // An invalid finger is handled exactly as a failure.
                onFailed();
                LogUtils2.log(TAG, "onPreRegIqiyiFingerSuccess onFingerInvalid");
            }
        }).show(activity);
    }

    /**
     * 注册指纹登录
     */
    public static void setupFingerLogin(
            final PBActivity activity, String fpToken,
            final AccountBaseUIPage page, final CountdownHandler handler) {
        // Below Android N, setup fails at once with a toast, and the finger hosts are closed.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            finishFingerActivities(activity);

            ToastUtils.showToast(activity, R.string.psdk_finger_set_failed);
            LogUtils2.log(TAG, "sdk version is lower than android N");
            return;
        }
        // The guest-login flag is set before the request, whatever its outcome.
        // showFingerLoginDialog reads it to choose the FingerAuthHelper dialog.
        LoginManager.getInstance().setGuestLogin(true);
        activity.showLoadingDefault(null);
        ThirdPartyFinger.preRegisterFinger(fpToken,
                new LoginCallback() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess() {
                        activity.dismissLoading();
                        registerFingerAfterAuth(activity, page, handler);
                    }

                    @Override
                    public void onNetworkError() {
                        activity.dismissLoading();
                        ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                        // Network errors close the finger hosts, then let handleVerifyPageResult
                        // reset or finish the verify page.
                        finishFingerActivities(activity);
                        handleVerifyPageResult(activity, page, handler, "", "");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        // Failures take the isSuspend path, so P01100 calls sendFingerVcodeAlt.
                        handleLoginErrorSms(activity, code, message, page, handler);
                    }
                });
    }

    /**
     * 检查第三方指纹登录状态
     */
    public static void checkFingerOnServer(AccountBaseActivity activity, String userToken) {
        // Null page and handler mean that, apart from P01100, the error paths end by finishing the
        // activity rather than resetting a page.
        requestFingerCheck(activity, userToken, null, null);
    }

    public static void requestFingerCheck(
            final PBActivity activity, String userToken,
            final AccountBaseUIPage page, final CountdownHandler handler) {
        // FingerCheckCallback carries activity, page and handler on to CheckFingerCallback and
        // submitUafResponse.
        ThirdPartyFinger.checkFingerServer(userToken, new FingerCheckCallback(activity, page, handler));
    }

    /**
     * With no verify page, a P00405 failure finishes the activity and reports instead of showing
     * an inline error.
     */
    public static void bindFingerAccount(AccountBaseActivity activity, String fpToken) {
        verifyFingerLoginResult(activity, fpToken, null, null);
    }

    public static void verifyFingerLoginResult(
            final AccountBaseActivity activity,
            String fpToken, final AccountBaseUIPage page, final CountdownHandler handler) {
        // Runs server verification, then local verification with the stored request, then
        // submitFingerSetup with the token. Every end reports to the LoginManager callback, with
        // two exceptions. P01100 requests an SMS code whose callback reports, since notifyOnCancel
        // is true. P00405 on an SMS code page with a handler stays on the page.
        ThirdPartyFinger.verifyFingerLogin(
                fpToken,
                new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        UafVerifier.verifyFingerWithToken(LoginRegisterManager.getInstance().getFidoRequest(),
                                LoginRegisterManager.getInstance().hasLocalFingerprint(), new Callback<String>() {
                                    @Override
                                    public void onSuccess(String fpToken) {

                                        if (StringUtils.isEmpty(fpToken)) {
                                            activity.finish();
                                            notifyFingerResult("", "");
                                        } else if (FINGER_CANCEL.equals(fpToken)) {
                                            Pingback2.sendPassportPingback("psprt_cncl",
                                                    "check_finger");
                                            activity.finish();
                                            // Cancel is reported with the marker as both code and
                                            // message.
                                            notifyFingerResult(FINGER_CANCEL, FINGER_CANCEL);
                                        } else {
                                            submitFingerSetup(activity, fpToken);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onNetworkError() {
                        activity.finish();
                        notifyFingerResult("", "");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if ("P01100".equals(code)) {
                            String curMail = VipInfoUtils.getUserPhoneNumber();
                            Pingback2.sendPassportPingback("get_sms", "sms_fingerchack");
                            // The user's phone number is sent with page action 32 and
                            // notifyOnCancel true, which gives next page action 130.
                            sendSmsVerifyCodeAuto(activity, curMail, 32);
                        } else if ("P00405".equals(code) && (page instanceof PhoneVerifySmsCodeUI) && handler != null) {
                            activity.dismissLoading();

                            PhoneVerifySmsCodeUI uiPage = (PhoneVerifySmsCodeUI) page;
                            handler.sendEmptyMessage(2);
                            uiPage.showVerifyError(message, code);
                        } else {
                            activity.dismissLoading();
                            activity.finish();
                            notifyFingerResult(code, message);
                        }
                    }
                });
    }

    private static void registerFingerSetup(
            final PBActivity activity, final AccountBaseUIPage page,
            final CountdownHandler handler, String fpToken, String keystoreChallenge) {
        activity.showLoadingDefault(null);
        // The token goes together with the keystore challenge from the finger dialog.
        // FingerSetCallback dismisses the loading shown above.
        ThirdPartyFinger.registerFingerLogin(fpToken, keystoreChallenge, new FingerSetCallback(activity, page, handler));
    }

    /**
     * Result handler for submitUafResponse and registerFingerSetup. It holds activity, page and
     * handler through soft references, so a pending request does not keep them strongly reachable.
     * Success broadcasts FINGER_SET_RESULT_SUCCESS and closes the verify page. A network error or
     * a dismissed failure dialog passes empty code and message to handleVerifyPageResult, so the
     * server message appears only in the dialog.
     */
    private static class FingerSetCallback implements LoginCallback {

        SoftReference<PBActivity> activityRef;
        SoftReference<AccountBaseUIPage> pageRef;
        SoftReference<CountdownHandler> callbackRef;

        FingerSetCallback(PBActivity activity, AccountBaseUIPage page, CountdownHandler callback) {
            this.activityRef = new SoftReference<>(activity);
            this.pageRef = new SoftReference<>(page);
            this.callbackRef = new SoftReference<>(callback);
        }

        @Override
        public void onSuccess() {
            activityRef.get().dismissLoading();

            Pingback2.sendPassportPingback("", "open_fingerok");
            String nickName = VipInfoUtils.getUserNickname();
            String desc = activityRef.get().getString(R.string.psdk_set_finger_success, nickName);
            ToastUtils.showToastText(activityRef.get(), desc);
            ThirdPartyFinger.setFingerLoginDone(true);

            broadcastFingerRegister(activityRef.get(), "FINGER_SET_RESULT_SUCCESS");
            finishVerifyPage(activityRef.get(), pageRef.get());
        }

        @Override
        public void onNetworkError() {
            activityRef.get().dismissLoading();
            ToastUtils.showToast(activityRef.get(), R.string.psdk_tips_network_fail_and_try);
            handleVerifyPageResult(activityRef.get(), pageRef.get(), callbackRef.get(), "", "");
        }

        @Override
        public void onFailure(String code, final String message) {
            activityRef.get().dismissLoading();

            DialogHelper.showErrorDialog(activityRef.get(), message, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    handleVerifyPageResult(activityRef.get(), pageRef.get(), callbackRef.get(), "", "");
                }
            });
        }
    }

    public static void startFingerLogin(AccountBaseActivity activity) {
        // Passes false, so after the permission check it jumps to the re-SMS page instead of
        // showing a finger dialog.
        showFingerLoginIfAvailable(activity, false);
    }

    /**
     * isFingerLoginForcibly travels on as notifyOnDismiss. True shows the finger dialog after the
     * permission check, and false opens the re-SMS page.
     */
    public static void showFingerLoginIfAvailable(PBActivity activity, boolean isFingerLoginForcibly) {
        if (shouldShowFingerLogin(activity)) {
            showFingerLoginPrompt(activity, isFingerLoginForcibly);
        }
    }

    public static void showFingerLoginPrompt(final PBActivity activity, final boolean notifyOnDismiss) {
        // Checks the showing flag itself, because direct callers skip shouldShowFingerLogin.
        if (ThirdPartyFinger.isDialogShowing()) {
            LogUtils2.log(TAG, "finger login dialog has show already ");
            return;
        }
        showFingerLoginWithDefaults(activity, notifyOnDismiss, false);
    }

    /**
     * Uses the stored auth key and user token with isPrompt false. Failures are silent unless
     * showToast is set, and network errors never toast.
     */
    public static void showFingerLoginWithDefaults(final PBActivity activity, final boolean notifyOnDismiss, final boolean showToast) {
        final String authKey = PassportConfig.getAuthKey();
        final String uidx = PassportConfig.getUserToken();
        requestFingerLoginReal(activity, notifyOnDismiss, authKey, uidx, false, showToast);
    }

    /**
     * The caller supplies the auth key and token, and showToast is always false. With isPrompt
     * true, failures become a network toast or an error dialog.
     */
    public static void showFingerLoginWith(
            final PBActivity activity, final boolean notifyOnDismiss,
            String authKey, String uidx, boolean isPrompt) {
        requestFingerLoginReal(activity, notifyOnDismiss, authKey, uidx,
                isPrompt, false);
    }

    /**
     * Checks a finger against a caller-supplied request, passing true for the local fingerprint
     * argument. Every outcome reports only to the LoginManager callback. Empty and no_match report
     * empty code and message, with no_match closing the finger dialog first; cancel reports the
     * marker as code and message. A token is reported as success with a JSON body holding one
     * uafResponse field.
     */
    public static void checkFingerAuth(String fidoRequest) {
        UafVerifier.verifyFinger(fidoRequest, true, new Callback<String>() {
            @Override
            public void onSuccess(String uafResponse) {
                if (StringUtils.isEmpty(uafResponse)) {
                    notifyFingerResult("", "");
                } else if (FINGER_CANCEL.equals(uafResponse)) {
                    Pingback2.sendPassportPingback("psprt_cncl", "check_finger");
                    Pingback2.sendPassportPingback("psprt_cncl", "finger_login");
                    notifyFingerResult(FINGER_CANCEL, FINGER_CANCEL);
                } else if (FINGER_NO_MATCH.equals(uafResponse)) {
                    cancelFingerLogin();
                    notifyFingerResult("", "");
                } else {
                    Map<String, String> bodyMap = new HashMap<>();
                    bodyMap.put("uafResponse", uafResponse);
                    JSONObject jsonObject = new JSONObject(bodyMap);
                    notifyFingerSuccess(jsonObject.toString());
                }
            }
        });
    }

    /**
     * Closes the finger dialog through ThirdPartyFinger.
     */
    private static void cancelFingerLogin() {
        ThirdPartyFinger.cancelDialog();
    }

    public static void notifyFingerResult(String code, String msg) {
        // Passes code and message to the registered callback's onError, and does nothing when none
        // is registered. Callers pass empty strings when there is no server code.
        LoginManager.LoginCallback loginCallback = LoginManager.getInstance().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onError(code, msg);
        }
    }

    public static void requestFingerLoginReal(
            final PBActivity activity,
            final boolean notifyOnDismiss,
            String authKey, String uidx,
            final boolean isPrompt, final boolean showToast) {
        // Checks login permission for authKey with an empty second argument while loading shows.
        // On success, notifyOnDismiss chooses between showFingerLoginDialog, which gets uidx as
        // its phone number, and jumpToFingerResms. Network errors toast only when isPrompt is set.
        // Failures send sendQosPingback 4 with an empty code; with isPrompt they show an error
        // dialog and finish on dismiss, otherwise they toast if showToast is set and finish at
        // once.
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        ThirdPartyFinger.checkLoginPermission(authKey, "", new LoginCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoading();
                if (notifyOnDismiss) {
                    showFingerLoginDialog(activity, uidx);
                } else {
                    LogUtils2.log(TAG, "jumpToPhoneSmsPage to verify finger");
                    jumpToFingerResms(activity);
                }
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoading();

                if (isPrompt) {
                    ToastUtils.showToast(activity, R.string.psdk_net_err);
                }
                finishFingerFlow(activity);
            }

            @Override
            public void onFailure(final String code, final String msg) {

                LogUtils2.log(TAG, "requestFingerLoginReal failed , Code is : " + code);
                activity.dismissLoading();
                Pingback2.sendQosPingback(4, "");
                if (isPrompt) {
                    DialogHelper.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            finishFingerFlow(activity);
                        }
                    });
                } else {
                    if (showToast) {
                        ToastUtils.showToastText(activity, msg);
                    }
                    finishFingerFlow(activity);
                }
            }
        });
    }

    /**
     * 以本地广播发送指纹注册结果
     */
    public static void broadcastFingerRegister(Context context, String result) {
        // LocalBroadcastManager delivers only to receivers registered with it in this process. The
        // result string travels under KEY_FINGER_RESULT.
        Intent intent = new Intent();
        intent.setAction("IPassport.BroadCast.Finger.Register");
        intent.putExtra("KEY_FINGER_RESULT", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
