/*
 * Runs third-party and one-key sign-in for a login dialog and reports each outcome to a
 * ThirdpartyUiCallback view. Weibo and QQ go through a local ThirdLoginLauncher when the app id
 * check passes, and otherwise through the account manager's operations. One-key login prefetches a
 * phone token and hands it to silent login with a single retry. WeChat first runs guard checks,
 * then requests an auth code and feeds it to performThirdLogin, which saves the token and maps
 * each result to one view call. ActionThrottle is shared state: setEnabled(false) when a WeChat
 * request starts and setEnabled(true) on each outcome, while loginWithWechat returns early when
 * checkLongInterval fails.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.AccountApi;
import com.iqiyi.passportsdk.bean.AuthConfig;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyContextCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginHelper;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUiCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.iqiyi.pui.login.third.ThirdLoginLauncher;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.module.icommunication.Callback;

import app.login.callback.ActionThrottle;

/**
 * Passed as the context callback into the Weibo, QQ and plugin login paths, so those flows call
 * back into the login methods here.
 */
public class ThirdLoginPresenter implements ThirdpartyContextCallback {
    /**
     * Set only by the constructor and may be null; every callback checks it before use, so results
     * arriving after the view is gone are dropped silently.
     */
    private ThirdpartyUiCallback view;

    /**
     * Empty: the presenter keeps no activity reference, so there is nothing to attach here or
     * release in onDestroy.
     */
    public void onAttach(Activity activity) {
    }

    public void onDestroy() {
    }

    public ThirdLoginPresenter(ThirdpartyUiCallback view) {
        this.view = view;
    }

    /**
     * Returns false when the server dialog config blocks login (type 1 shows a toast, type 2 a
     * dialog), and true when there is no config or it has another type. A non-empty config message
     * replaces the default text message.
     */
    private boolean handleLoginConfigDialog(final Activity activity, String message) {
        // A null dialog config means the server sets no restriction, and the method falls through
        // to return true.
        AuthConfig.DialogConfig dialogConfig = LoginManager.getInstance().getSecurityInfo().dialogConfig;
        if (dialogConfig != null) {
            String configMessage = dialogConfig.message;
            if (!TextUtils.isEmpty(configMessage)) {
                message = configMessage;
            }
            int type = dialogConfig.type;
            if (type == 2) {
                // The dialog path finishes the activity only once the dialog is dismissed, while
                // the toast path below finishes it at once.
                DialogHelper.showErrorDialog(activity, message, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ThirdLoginPresenter.this.finishActivityIfLoggedIn(activity);
                    }
                });
                return false;
            } else if (type == 1) {
                ToastUtils.showToast(activity, message);
                finishActivityIfLoggedIn(activity);
                return false;
            }
        }
        return true;
    }

    /**
     * Called just before a WeChat code request starts; markWechatReturn turns the throttle back on
     * when that request ends, whatever the outcome.
     */
    private void resetWechatReturn() {
        ActionThrottle.setEnabled(false);
    }

    /**
     * Called at the end of every WeChat failure and every performThirdLogin outcome except
     * onLoginStart, so it also runs for Weibo and QQ results.
     */
    private void markWechatReturn() {
        ActionThrottle.setEnabled(true);
    }

    /**
     * Returns null for an empty code, which makes onFail fall back to its default text. "-2", "-4"
     * and "-6" get their own messages; any other code, such as "5", gets the generic psdk_auth_exc
     * text.
     */
    private String getWeixinAuthErrorMessage(String errorCode) {
        if (StringUtils.isEmpty(errorCode)) {
            return null;
        }
        switch (errorCode) {
            case "-2":
                return PassportFacade.getContext().getString(R.string.psdk_auth_canc);
            case "-4":
                return PassportFacade.getContext().getString(R.string.psdk_auth_err);
            case "-6":
                return PassportFacade.getContext().getString(R.string.psdk_auth_package_sign_err);
            default:
                return PassportFacade.getContext().getString(R.string.psdk_auth_exc);
        }
    }

    /**
     * Used when the WeChat response is empty, is not valid JSON, or reports success without a
     * code, so all three are counted as the same "Z10002" failure.
     */
    private void reportWeixinAuthError() {
        LoginStatContext.getInstance().appendResult("Z10002", "Z10002", "weixin_auth");
        LoginStatistics.onLoginFailed("weixin_auth");
    }

    @Override
    public void loginWithWeibo(Context context) {
        // "2" is the same value performThirdLogin receives as the Weibo login type and broadcasts
        // to the mini program listener.
        LoginPrefs.setIntentToLogin(String.valueOf(2));
        LoginStatistics.onLoginStart("TpDoSina", "psina");
        ThirdpartyUiCallback thirdpartyUiCallback = this.view;
        if (thirdpartyUiCallback != null) {
            thirdpartyUiCallback.showLoginLoading();
        }
        // The local SDK is used only when the app id is valid; otherwise the plugin route through
        // the account manager is taken.
        if (PassportHelper.isAltAppIdValid()) {
            LogUtils2.log("ThirdLoginPresenter-->", "doSinaWeiboSdkLogin with local");
            new ThirdLoginLauncher().loginWeibo(context, this.view, this);
            return;
        }
        LogUtils2.log("ThirdLoginPresenter-->", "doSinaWeiboSdkLogin with plugin");
        PassportFacade.getAccountManager().getOperations().loginWithThirdParty(context, this.view, this);
    }

    @Override
    public void loginWithQq(Context context) {
        // "4" matches the QQ login type used by performThirdLogin's broadcast check.
        LoginPrefs.setIntentToLogin(String.valueOf(4));
        LoginStatistics.onLoginStart("TpDoQq", "pqq");
        ThirdpartyUiCallback thirdpartyUiCallback = this.view;
        if (thirdpartyUiCallback != null) {
            thirdpartyUiCallback.showLoginLoading();
        }
        if (PassportHelper.isQqAppIdValid()) {
            LogUtils2.log("ThirdLoginPresenter-->", "doQQSdkLogin with local");
            new ThirdLoginLauncher().loginQq(context, this.view, this);
            return;
        }
        LogUtils2.log("ThirdLoginPresenter-->", "doQQSdkLogin with plugin");
        PassportFacade.getAccountManager().getOperations().loginWithThirdParty(context, this.view, this);
    }

    @Override
    public void loginWithOneKey(Context context) {
        ThirdpartyUiCallback thirdpartyUiCallback = this.view;
        if (thirdpartyUiCallback != null) {
            thirdpartyUiCallback.showLoginLoading();
        }
        LoginStatistics.onLoginStart("TpMobileAuth", NetworkUtils.getOperatorName());
        LoginPrefs.setIntentToLogin("login_last_by_mobile");
        // Prefetch failure hands an empty token to oneKeyLogin, so both outcomes are reported to
        // the view there rather than here.
        MobileLoginHelper.requestPrefetchPhone(context, new Callback<String>() {
            @Override
            public void onSuccess(String token) {
                ThirdLoginPresenter.this.oneKeyLogin(token);
            }

            @Override
            public void onFail(Object obj) {
                ThirdLoginPresenter.this.oneKeyLogin("");
            }
        });
    }

    @Override
    public void loginWithWechat(final Activity activity) {
        String logMessage;
        LogUtils2.log("ThirdLoginPresenter-->", "doWeixinLogin start");
        // Checks run in order: throttle, network, WeChat installed, server config. The first three
        // finish the activity if logged in and return; a config block only logs, because
        // handleLoginConfigDialog has already shown its message and finished the activity.
        if (!ActionThrottle.checkLongInterval()) {
            LogUtils2.log("ThirdLoginPresenter-->", "not back from wechat or duration is < 8s ,so return");
            finishActivityIfLoggedIn(activity);
            return;
        } else if (NetworkUtils.getNetworkInfo(activity) == null) {
            ToastUtils.showToastRes(activity, R.string.psdk_toast_account_vip_net_failure);
            finishActivityIfLoggedIn(activity);
            return;
        } else if (!StringUtils.isWeChatInstalled(activity)) {
            ToastUtils.showToastRes(activity, R.string.psdk_weixin_dialog_msg_no_weixin_app);
            finishActivityIfLoggedIn(activity);
            return;
        } else if (!handleLoginConfigDialog(activity, activity.getString(R.string.psdk_wechat_cant_login))) {
            logMessage = "checkWxSdkLogin, cant login";
        } else {
            // Runs before the code request so the throttle stays off until one of the outcome
            // handlers turns it back on.
            resetWechatReturn();
            LoginPrefs.setIntentToLogin(String.valueOf(29));
            LoginStatistics.onLoginStart("DoWx", "pwechat");
            ThirdpartyUiCallback thirdpartyUiCallback = this.view;
            if (thirdpartyUiCallback != null) {
                thirdpartyUiCallback.showLoginLoading();
            }
            AccountApi.requestWechatCode(new Callback<String>() {
                @Override
                public void onSuccess(String response) {
                    LogUtils2.log("ThirdLoginPresenter-->", String.valueOf(response));
                    // The loading state is dropped before the response is read; when the path then
                    // calls onFail, onCancel runs a second time.
                    if (ThirdLoginPresenter.this.view != null) {
                        ThirdLoginPresenter.this.view.onCancel();
                    }
                    if (StringUtils.isEmpty(response)) {
                        // onFail(null) shows the default failure text and re-enables the throttle;
                        // the stat is sent after the toast.
                        onFail(null);
                        ThirdLoginPresenter.this.reportWeixinAuthError();
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        String errorCode = JsonUtils.getString(json, "wx_error_code");
                        String errorMsg = JsonUtils.getString(json, "wx_error_msg");
                        // The raw error code and message are recorded before branching, so every
                        // parsed response is logged whatever its code.
                        LoginStatContext.getInstance().appendResult(errorCode, errorMsg, "weixin_auth");
                        if ("0".equals(errorCode)) {
                            ToastUtils.showToastRes(activity, R.string.psdk_auth_ok);
                            String code = JsonUtils.getString(json, "code");
                            if (!StringUtils.isEmpty(code)) {
                                // Type 29 is WeChat; the auth code travels in the accessToken
                                // slot, with empty openId, name and expiry.
                                ThirdLoginPresenter.this.performThirdLogin(29, "", "", code, "");
                                return;
                            }
                            onFail(null);
                            ThirdLoginPresenter.this.reportWeixinAuthError();
                        } else if ("-2".equals(errorCode) || "-4".equals(errorCode)) {
                            LoginStatistics.onLoginCancel("weixin_auth");
                            onFail(ThirdLoginPresenter.this.getWeixinAuthErrorMessage(errorCode));
                        } else {
                            LoginStatistics.onLoginFailed("weixin_auth");
                            onFail(ThirdLoginPresenter.this.getWeixinAuthErrorMessage(errorCode));
                        }
                    } catch (JSONException e) {
                        ExceptionUtils.logException(e);
                        onFail(null);
                        ThirdLoginPresenter.this.reportWeixinAuthError();
                    }
                }

                @Override
                public void onFail(Object obj) {
                    if (ThirdLoginPresenter.this.view != null) {
                        ThirdLoginPresenter.this.view.onCancel();
                    }
                    // The default text is the generic social-login failure formatted with the
                    // WeChat title; only a non-empty String argument replaces it.
                    String message = activity.getString(R.string.psdk_sns_login_fail, new Object[]{activity.getString(R.string.psdk_sns_title_weixin)});
                    if ((obj instanceof String) && !StringUtils.isEmpty((String) obj)) {
                        message = (String) obj;
                    }
                    ToastUtils.showToast(activity, message);
                    ThirdLoginPresenter.this.finishActivityIfLoggedIn(activity);
                    ThirdLoginPresenter.this.markWechatReturn();
                }
            });
            return;
        }
        LogUtils2.log("ThirdLoginPresenter-->", logMessage);
    }

    /**
     * Public entry point; the first attempt is always made with retried false, which allows one
     * P01119 retry.
     */
    public void oneKeyLogin(final String token) {
        oneKeyLogin(token, false);
    }

    private void oneKeyLogin(final String token, final boolean retried) {
        // The guid is set before the token check, so it is also set when the token is rejected.
        LoginManager.getInstance().setGuid("one_key_auth");
        if (NetworkUtils.isValidToken(token)) {
            ThirdpartyLoginHelper.silentLogin(token, new LoginCallback() {
                @Override
                public void onFailure(String code, String msg) {
                    // P01119 retries silent login with the same token once; a repeated P01119
                    // is passed on as the failure.
                    if (!retried && "P01119".equals(code)) {
                        ThirdLoginPresenter.this.oneKeyLogin(token, true);
                        return;
                    }
                    if (ThirdLoginPresenter.this.view != null) {
                        ThirdLoginPresenter.this.view.onCancel();
                        ThirdLoginPresenter.this.view.onErrorWithMessage(15, code, msg);
                    }
                    // Runs only on final failure, not before the single P01119 retry, so a retry
                    // reuses the same token.
                    MobileLoginHelper.clearPrefetchCache();
                }

                @Override
                public void onSuccess() {
                    // A retry count of exactly 3 sends the "quick_regok" pingback, and any other
                    // count sends "quick_logok". The view then gets status 15, the same value used
                    // as the type in the failure reports.
                    if (LoginManager.getInstance().getRetryCount() == 3) {
                        Pingback2.sendSimplePingback("quick_regok");
                    } else {
                        Pingback2.sendSimplePingback("quick_logok");
                    }
                    if (ThirdLoginPresenter.this.view != null) {
                        ThirdLoginPresenter.this.view.onCancel();
                        ThirdLoginPresenter.this.view.onStatusCode(15);
                    }
                }

                @Override
                public void onNetworkError() {
                    // No answer is handled as a failure with empty code and message.
                    onFailure("", "");
                }
            });
        } else {
            // The view update is posted to the main handler so it happens on the UI thread, while
            // the verify-failed stat is sent right away on the calling thread.
            StringUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ThirdLoginPresenter.this.view != null) {
                        ThirdLoginPresenter.this.view.onCancel();
                        ThirdLoginPresenter.this.view.onErrorWithMessage(15, "", "");
                    }
                }
            });
            LoginStatistics.sendVerifyFailed("", "one_key_auth", "one_key_auth");
        }
    }

    /**
     * Forwards every activity result to the account manager's operations, which can finish a
     * plugin-based login started above.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PassportFacade.getAccountManager().getOperations().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The fragment is handed to the account manager's operations rather than being added to a
     * container here.
     */
    public void attachFragment(Fragment fragment) {
        PassportFacade.getAccountManager().getOperations().showFragment(fragment);
    }

    /**
     * WeChat (29), QQ (4) and Weibo (2) first send a local broadcast carrying the type as a
     * string, before the token is saved. Each save outcome clears loading with onCancel, calls one
     * view method, then re-enables the throttle.
     */
    public void performThirdLogin(final int loginType, String openId, String openName, String accessToken, String expire) {
        if (loginType == 29 || loginType == 4 || loginType == 2) {
            Intent intent = new Intent("BROAD_CAST_LOGIN_CALLBACK_FOR_MINI_PROGRAM");
            intent.putExtra("KEY_LOGIN_TYPE", String.valueOf(loginType));
            LocalBroadcastManager.getInstance(PassportFacade.getContext()).sendBroadcast(intent);
        }
        // The empty string in the sixth position is passed unchanged for every login type.
        ThirdpartyLoginHelper.saveAuthToken(loginType, openId, openName, accessToken, expire, "", new ThirdpartyLoginCallback() {
            @Override
            public void onLoginStart() {
                // This is the only outcome that keeps loading showing and leaves the throttle
                // untouched.
                if (ThirdLoginPresenter.this.view != null) {
                    ThirdLoginPresenter.this.view.showLoginLoading();
                }
            }

            @Override
            public void onLoginFailed(String code, String message) {
                if (ThirdLoginPresenter.this.view != null) {
                    ThirdLoginPresenter.this.view.onCancel();
                    ThirdLoginPresenter.this.view.onErrorWithMessage(loginType, code, message);
                }
                ThirdLoginPresenter.this.markWechatReturn();
            }

            @Override
            public void onSecurityFailed(String code, String message) {
                if (ThirdLoginPresenter.this.view != null) {
                    ThirdLoginPresenter.this.view.onCancel();
                    ThirdLoginPresenter.this.view.onTokenResult(code, message);
                }
                ThirdLoginPresenter.this.markWechatReturn();
            }

            @Override
            public void onNeedBindPhone() {
                if (ThirdLoginPresenter.this.view != null) {
                    ThirdLoginPresenter.this.view.onCancel();
                    ThirdLoginPresenter.this.view.onRetry();
                }
                ThirdLoginPresenter.this.markWechatReturn();
            }

            @Override
            public void onTokenVerifyRequired(String code, String message) {
                if (ThirdLoginPresenter.this.view != null) {
                    ThirdLoginPresenter.this.view.onCancel();
                    ThirdLoginPresenter.this.view.onPageResult(code, message);
                }
                ThirdLoginPresenter.this.markWechatReturn();
            }

            @Override
            public void onAccountAbnormal(String code, String message) {
                // An abnormal account is handled exactly like a failed login: same view error,
                // same throttle reset.
                onLoginFailed(code, message);
            }

            @Override
            public void onNeedVerify() {
                if (ThirdLoginPresenter.this.view != null) {
                    ThirdLoginPresenter.this.view.onCancel();
                    ThirdLoginPresenter.this.view.onFinish();
                }
                ThirdLoginPresenter.this.markWechatReturn();
            }

            @Override
            public void onSuccess() {
                if (ThirdLoginPresenter.this.view != null) {
                    ThirdLoginPresenter.this.view.onCancel();
                    ThirdLoginPresenter.this.view.onStatusCode(loginType);
                }
                ThirdLoginPresenter.this.markWechatReturn();
            }

            @Override
            public void onShowMessage(String msg) {
                if (ThirdLoginPresenter.this.view != null) {
                    ThirdLoginPresenter.this.view.onCancel();
                    ThirdLoginPresenter.this.view.onToast(msg);
                }
                ThirdLoginPresenter.this.markWechatReturn();
            }

            @Override
            public void onNeedSecondVerify() {
                if (ThirdLoginPresenter.this.view != null) {
                    ThirdLoginPresenter.this.view.onCancel();
                    ThirdLoginPresenter.this.view.onNeedVerifyDevice();
                }
                ThirdLoginPresenter.this.markWechatReturn();
            }
        });
    }

    /**
     * The activity is finished only when it is non-null and LoginManager reports isSupportedLogin;
     * otherwise it stays open.
     */
    private void finishActivityIfLoggedIn(Activity activity) {
        if (activity != null && LoginManager.getInstance().isSupportedLogin()) {
            activity.finish();
        }
    }
}
