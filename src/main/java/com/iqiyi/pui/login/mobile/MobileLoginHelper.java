/*
 * Decides whether one-tap phone login can be offered, fetches the carrier's masked phone number,
 * and routes the lite login flow to either the local-number page or the SMS page. Prefetch state
 * is shared through the static prefetchDone flag, a timestamp saved in SharedPreferences by
 * setPrefetchDone(true), and fields on the LoginManager singleton (login type, access code, expiry
 * seconds, phone). quickGetPhone clears that state, starts a fetch and arms a timeout runnable on
 * the main handler. PrefetchMobileCallback cancels the timeout if the result beats the deadline,
 * parses the carrier-specific JSON and records the phone. canUsePrefetch later checks the flag,
 * the expiry, and that the SIM carrier is unchanged.
 */
package com.iqiyi.pui.login.mobile;

import android.content.Context;
import android.os.Build;

import androidx.core.util.Pair;

import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.pbui.lite.PBLiteBaseFragment;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.protect.thread.PassportExecutor;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.util.SwitchLoginFlag;
import com.iqiyi.pui.lite.LiteMobileLoginUI;

import account.ui.helper.PbUiHelper;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.icommunication.Callback;

/**
 * 手机和登录的辅助类
 */
public class MobileLoginHelper {
    /**
     * Kept in memory only. After a process restart, canUsePrefetch returns false until a new fetch
     * succeeds, even though the saved timestamp persists.
     */
    private static boolean prefetchDone = false;

    /**
     * Posts to the main handler so the caller gets onFail on the UI thread whichever thread the
     * fetch finished on. A null callback makes this a no-op, which handleResult relies on after a
     * timeout.
     */
    private static void notifyFail(final Callback<String> callback) {
        if (null == callback) {
            return;
        }

        StringUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(null);
            }
        });
    }

    /**
     * Same main-thread delivery as notifyFail. The value is captured at call time and delivered
     * once the handler runs the post.
     */
    private static <T> void notifySuccess(final Callback<T> callback, final T t) {
        if (null == callback) {
            return;
        }

        StringUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(t);
            }
        });
    }

    /**
     * 校验预取，同时去除不可用的预取缓存
     * @return true:预取已过期; false : 未过期
     */
    static boolean checkPrefetchExpired() {
        // Clearing on expiry means later calls also see prefetchDone as false, not just this one.
        boolean expired = isPrefetchExpired();
        if (expired) {
            clearPrefetchCache();
        }
        return expired;
    }

    /**
     * 检查预取号是否过期
     * <p>
     * cmcc:1，cucc:2，ctcc:3
     */
    private static boolean isPrefetchExpired() {

        // Defaults to 0 when no prefetch was ever recorded. The duration then equals the whole
        // current epoch time, which exceeds every limit below.
        long prefetchLastTime = SpHelper.getLong("IS_PREFETCH_MOBILE_PHONE_OVER", 0L,
                "com.iqiyi.passportsdk.SharedPreferences");
        long currTime = System.currentTimeMillis();
        long durationInMill = currTime - prefetchLastTime;

        // Example: operator 2 with an expiry of 3600 seconds gives a limit of 3600 * 1000 * 0.75 =
        // 2,700,000 ms, so a prefetch 46 minutes (2,760,000 ms) old counts as expired.
        int lastSimOperator = LoginManager.getInstance().getLoginType();
        // Operator 1 uses a fixed 86,400,000 ms window and ignores any expiry value stored by a
        // fetch.
        if (lastSimOperator == 1) {
            //移动（cmcc) 二十四小时内有效
            return durationInMill > 24 * 60 * 60 * 1000;
        } else if (lastSimOperator == 2) {
            //联通(cucc) 超过有效期的75%即视为过期
            return durationInMill > LoginManager.getInstance().getCuccExpiresIn() * 1000 * 0.75f;
        } else if (lastSimOperator == 3) {
            //电信（ctcc) 超过有效期的75%即视为过期
            return durationInMill > LoginManager.getInstance().getCtccExpiresIn() * 1000 * 0.75f;
        }
        // Any other login type, including -1, is treated as expired.
        return true;
    }

    /**
     * 清除预取境况，同时去除不可用的预取缓存
     */
    public static void clearPrefetchCache() {
        // The saved timestamp is left in place. Clearing the flag is enough for canUsePrefetch to
        // reject the cached number.
        setPrefetchDone(false);
        UserSession.getInstance().resetCounters();
    }

    /**
     * When usePrefetch is false and the current fragment is already the SMS page, no navigation
     * happens. dismissLoading runs at the end in every case, so the loading dialog shown by
     * loginWithPrefetch is always hidden.
     */
    private static void showLoginUI(boolean usePrefetch, LiteAccountActivity activity, PBLiteBaseFragment fragment) {
        // 已预取则进入本机号码登录页，否则进入短信登录页
        if (usePrefetch) {
            PbUiHelper.hideKeyboard(activity);
            LiteMobileLoginUI.startMobileLogin(activity);
            fragment.onNextPageLaunched();
        } else if (!(fragment instanceof LiteSmsLoginUI)) {
            activity.dismissLoading();
            LiteSmsLoginUI.start(activity);
            fragment.onNextPageLaunched();
        }
        activity.dismissLoading();
    }

    /**
     * The comparison is strictly greater, so a result arriving exactly at the deadline still
     * counts as on time.
     */
    private static boolean isTimeout(long start, long timeout) {
        return System.currentTimeMillis() - start > timeout;
    }

    /**
     * 判断是否能够使用预取手机号
     */
    public static boolean canUsePrefetch() {
        // Without a successful fetch in this process, no other check is run.
        if (!prefetchDone) {
            return false;
        }

        if (MobileLoginHelper.checkPrefetchExpired()) {
            LogUtils2.log("LoginFlow", "prefech time over");
            return false;
        }

        // Compares the carrier stored at the last check with the one the SIM reports now. A
        // different carrier means the cached number may belong to another line.
        int lastSimOperator = LoginManager.getInstance().getLoginType();
        int currSimOperator = StringUtils.getCarrierType(PassportFacade.getContext());
        LogUtils2.log("MobileLoginHelper-->", "lastSimOperator is: " + lastSimOperator + "simOperator is : " + currSimOperator);
        if (currSimOperator != lastSimOperator) {
            //SIM卡运营商变化，不使用预取
            LogUtils2.log("LoginFlow", "prefech sim change");

            // Stores the new carrier so that the next fetch and expiry check use it.
            LoginManager.getInstance().setLoginType(currSimOperator);
            clearPrefetchCache();
            return false;
        }

        if (lastSimOperator == -1) {
            LogUtils2.log("MobileLoginHelper-->", "lastSimOperator is OPERATOR_DEFAULT_OTHER, so return false ");
            return false;
        }
        return true;

    }

    /**
     * 判断是否打开手机号一键登录
     *
     * @return isMobileSdkEnable 是否可以调用。
     */

    public static boolean isMobileSdkEnable(Context context) {
        // Checks run in a fixed order and stop at the first failure. Most failures send a failure
        // pingback with a reason code before returning false.
        if (SwitchLoginFlag.Companion.isEnabled()) {
            LogUtils2.log("MobileLoginHelper-->", "isMobileSdkEnable return false ,because of switch account ");
            return false;
        }
        boolean isNeedVerify = PassportFacade.getAccountManager().getOperations().isPassportSdkActive();
        boolean isPassportPluginInstalled = isNeedVerify || PassportFacade.getAccountManager().getOperations().isPassportSdkActive();
        LogUtils2.log("MobileLoginHelper-->", "isPassportPluginInstalled " + isPassportPluginInstalled);
        if (!isPassportPluginInstalled) {
            Pingback2.sendMobileLoginFailPingback(0, 1, 2, "");
            return false;
        }
        boolean isOpenMobileLogin = PassportPrefs.isPassportOpenMobileLogin(context);
        LogUtils2.log("MobileLoginHelper-->", "isMobileLoginOpen is " + isOpenMobileLogin);
        if (!isOpenMobileLogin) {//线上未打开一键登录
            Pingback2.sendMobileLoginFailPingback(0, 1, 5, "");
            return false;
        }
        boolean networkUseable = StringUtils.isNetworkAvailable(context);
        if (!networkUseable) {
            LogUtils2.log("MobileLoginHelper-->", "network is useless");
            Pingback2.sendMobileLoginFailPingback(0, 1, 4, "");
            return false;
        }
        // This check fails only when the mobile-data switch is on and mobile data is off. With the
        // switch off, the data state is ignored.
        boolean isNeedJudgeDataOn = true;
        boolean isPassportMobileLoginData = PassportPrefs.isPassportMobileLoginData(context);
        if (isPassportMobileLoginData && !StringUtils.isMobileDataEnabled(context)) {//移动数据未打开
            isNeedJudgeDataOn = false;
        }
        LogUtils2.log("MobileLoginHelper-->", "isNeedJudgeDataOn is " + isNeedJudgeDataOn);
        if (!isNeedJudgeDataOn) {
            Pingback2.sendMobileLoginFailPingback(0, 1, 4, "");
            return false;
        }
        boolean isApiLever = true;
        int apiLevel = PassportPrefs.getPassportMobileLoginApiLevel(context);
        // Only a switch value of 1 restricts the API level, and then only devices below API 21 are
        // refused.
        if (apiLevel == 1 && android.os.Build.VERSION.SDK_INT < 21) {
            isApiLever = false;
            Pingback2.sendMobileLoginFailPingback(0, 1, 9, "");
        }
        LogUtils2.log("MobileLoginHelper-->", "apiLevel is " + isApiLever);
        if (!isApiLever) {
            return false;
        }
        boolean isOppo = PassportPrefs.isPassportMobileLoginOppo(context);
        // Blocks the feature only when the switch is on, the brand string is exactly "OPPO", and
        // the API level is 23 or higher.
        boolean isMobileNetworkEnabled = !(isOppo && "OPPO".equals(android.os.Build.BRAND) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M);
        LogUtils2.log("MobileLoginHelper-->", "" + isMobileNetworkEnabled);
        if (!isMobileNetworkEnabled) {
            Pingback2.sendMobileLoginFailPingback(0, 1, 10, "");
            return false;
        }
        // Reaching this call also writes the current carrier into LoginManager as the login type.
        return isOperatorEnabled(context);
    }

    /**
     * Returns true only when the SIM's carrier has its server switch on. Operator 1 additionally
     * needs a non-empty app id and key, and any other carrier value returns false without a
     * pingback.
     */
    private static boolean isOperatorEnabled(Context context) {
        boolean isCMCCLoginOpen = PassportPrefs.isPassportOpenMobileLoginCmcc(context);//线上是否已打开运营商
        boolean isCUCCLoginOpen = PassportPrefs.isPassportOpenMobileLoginCucc(context);
        boolean isCTCCLoginOpen = PassportPrefs.isPassportOpenMobileLoginCtcc(context);
        LogUtils2.log("MobileLoginHelper-->", "isCMCCLoginOpen is " + isCMCCLoginOpen + " isCUCCLoginOpen is " + isCUCCLoginOpen
                + " isCTCCLoginOpen is " + isCTCCLoginOpen);

        //运营商类型:mobile 中国移动 unicom 中国联通 telecom 中国电信
        boolean isMobileOperator = false;
        boolean isUnicomOperator = false;
        boolean isTelecomOperator = false;
        int simOperator = StringUtils.getCarrierType(context);
        LogUtils2.log("MobileLoginHelper-->", "simOperator is : " + simOperator);
        // Written before the switch checks, so a false result still updates the login type that
        // prefetch and expiry logic read later.
        LoginManager.getInstance().setLoginType(simOperator);
        if (simOperator == 1) {
            LogUtils2.log("MobileLoginHelper-->", "get operator from imsi.(mobile)");
            Pair<String, String> appIdAndKey = PassportConfig.getAppIdAndKey();
            if (StringUtils.isEmpty(appIdAndKey.first) || StringUtils.isEmpty(appIdAndKey.second)) {
                //移动应用id为空
                LogUtils2.log("MobileLoginHelper-->", "cmcc enable false, appkey or appId is empty");
                isMobileOperator = false;
            } else {
                isMobileOperator = isCMCCLoginOpen;
            }
            // This pingback reflects only the server switch. Missing credentials with the switch
            // on fail with just the log line.
            if (!isCMCCLoginOpen) {//线上未打开移动运营商
                Pingback2.sendMobileLoginFailPingback(1, 1, 5, "");
            }

        } else if (simOperator == 2) {
            LogUtils2.log("MobileLoginHelper-->", "get operator from imsi.(unicom)");
            if (!isCUCCLoginOpen) {//线上未打开联通运营商
                Pingback2.sendMobileLoginFailPingback(2, 1, 5, "");
            } else {
                isUnicomOperator = isCUCCLoginOpen;
            }
        } else if (simOperator == 3) {
            LogUtils2.log("MobileLoginHelper-->", "get operator from imsi.(telecom)");

            if (!isCTCCLoginOpen) {//线上未打开电信运营商
                Pingback2.sendMobileLoginFailPingback(3, 1, 5, "");
            } else {
                isTelecomOperator = isCTCCLoginOpen;
            }
        }
        LogUtils2.log("MobileLoginHelper-->", "isMobileOperator is " + isMobileOperator + " isUnicomOperator is " + isUnicomOperator
                + " isTelecomOperator is " + isTelecomOperator);
        return isMobileOperator || isUnicomOperator || isTelecomOperator;
    }


    /**
     * 请求预取手机号，自动判断使用哪家预取SDK
     */
    public static void requestPrefetchPhone(Context context, Callback<String> callback) {
        // Uses the carrier and access code stored by the last prefetch. The access code is saved
        // by handleResult for operators 2 and 3 only.
        int operator = LoginManager.getInstance().getLoginType();
        String appId = LoginManager.getInstance().getAccessCode();
        new MobileLogin().loginInBackground(context, operator, appId, callback);
    }

    /**
     * 使用预取手机登录
     */
    public static void loginWithPrefetch(final LiteAccountActivity activity, final PBLiteBaseFragment fragment) {
        // A still-valid earlier prefetch skips the network. Otherwise a loading dialog covers a
        // fresh fetch using the 3000 ms default timeout.
        if (canUsePrefetch()) {
            showLoginUI(true, activity, fragment);
            return;
        }

        activity.showLoadingDefault(activity.getString(R.string.psdk_on_loading));
        MobileLoginHelper.quickGetPhoneDefault(activity,
                new Callback<String>() {
                    @Override
                    public void onSuccess(String phone) {
                        // Runs at most once. After the timeout fires, a late result is handled
                        // with a null callback, so it cannot navigate a second time.
                        showLoginUI(true, activity, fragment);
                    }

                    @Override
                    public void onFail(Object o) {
                        LogUtils2.log("MobileLoginHelper-->", "lite prefetch phone fail");
                        // The timeout runnable also lands here, so a slow fetch shows this toast
                        // and falls back to SMS login.
                        ToastUtils.showToast(activity, R.string.psdk_mobile_login_failed);
                        showLoginUI(false, activity, fragment);
                    }
                });
    }

    /**
     * 快速获取手机号,可用于预加载流程，请求超时时，时间自定义; 自动区分
     *
     * @param timeout  超时时间
     * @param callback 回调
     */
    public static void quickGetPhone(Context context, long timeout, Callback<String> callback) {
        Pingback2.sendSimplePingback("quick_getphone");

        // Resets prefetch state first, so a failed or late fetch cannot leave an old number
        // looking valid.
        MobileLoginHelper.clearPrefetchCache();
        int sim = LoginManager.getInstance().getLoginType();
        long startTime = System.currentTimeMillis();

        // The same runnable is given to the result callback so that an on-time result can remove
        // it from the main handler.
        PrefetchFailRunnable timeoutRunnable = new PrefetchFailRunnable(sim, callback);
        PrefetchMobileCallback prefetchCallback = new PrefetchMobileCallback(sim, startTime, timeout, timeoutRunnable, callback);

        // Operators other than 1 use the account operations' fetchData on a background executor
        // when the passport SDK is inactive. Otherwise the fetch goes through MobileLogin. fromSdk
        // only changes the label in the cost pingback.
        if (!PassportFacade.getAccountManager().getOperations().isPassportSdkActive() && sim != 1) {
            PassportExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    prefetchCallback.setFromSdk(false);
                    PassportFacade.getAccountManager().getOperations().fetchData(context, sim, prefetchCallback);
                }
            });
        } else {
            MobileLogin mobileLogin = new MobileLogin();
            prefetchCallback.setFromSdk(true);
            mobileLogin.fetchInBackground(context, sim, prefetchCallback);
        }

        // Armed after the fetch starts. An on-time result removes it; otherwise it fails the
        // caller after timeout milliseconds.
        StringUtils.mainHandler.postDelayed(timeoutRunnable, timeout);
    }

    public static void quickGetPhoneDefault(Context context, Callback<String> listener) {
        // Example: a prefetch that takes 3200 ms misses this 3000 ms deadline, so the caller gets
        // onFail while the late number is still cached.
        quickGetPhone(context, 3000L, listener);
    }

    /**
     * 上报用户取消预取
     */
    public static void reportPrefetchCancel() {
        int sim = LoginManager.getInstance().getLoginType();
        Pingback2.sendMobileLoginFailPingback(sim, 3, 6, "");
    }

    /**
     * 上报状态
     */
    static void reportStatus(int carrier, int step, int reason, String desc) {
        Pingback2.sendMobileLoginFailPingback(carrier, step, reason, desc);
    }

    /**
     * 上报结果，resultCode为空或0时认为成功，否则上报失败
     */
    static void reportResult(JSONObject result, int index, int step) {
        // Operators 1 and 2 read "resultCode" and operator 3 reads "result". Any other index keeps
        // the empty string and is reported as success. Example: a code of "0", or a missing code,
        // gives reason 0, while "1" gives reason 1.
        String resultCode = "";

        if (index == 1) {
            resultCode = JsonUtils.getString(result, "resultCode");
        } else if (index == 2) {
            resultCode = JsonUtils.getString(result, "resultCode");
        } else if (index == 3) {
            resultCode = JsonUtils.getString(result, "result");
        }
        reportStatus(index, step, "".equals(resultCode) || "0".equals(resultCode) ? 0 : 1, resultCode);
    }

    /**
     * 上报开始预取
     */
    public static void reportPrefetchStart() {
        Pingback2.sendMobileLoginFailPingback(LoginManager.getInstance().getLoginType(), 2, 0, "");
    }

    public static void setPrefetchDone(boolean done) {
        // The timestamp is written only on true. Clearing keeps the old time, but expiry checks
        // only matter once the flag is true again, which rewrites it.
        prefetchDone = done;
        if (done) {
            SpHelper.putLong("IS_PREFETCH_MOBILE_PHONE_OVER", System.currentTimeMillis(),
                    "com.iqiyi.passportsdk.SharedPreferences");
        }
    }

    /**
     * 预取时的超时任务
     */
    static class PrefetchFailRunnable implements Runnable {
        /**
         * Runs on the main handler when the deadline passes. It fails the caller and reports a
         * failure pingback for the carrier captured when the fetch began.
         */
        int operator;
        Callback callback;

        PrefetchFailRunnable(int operator, Callback callback) {
            this.operator = operator;
            this.callback = callback;
        }

        @Override
        public void run() {
            notifyFail(callback);
            Pingback2.sendMobileLoginFailPingback(operator, 1, 8, "");
            LogUtils2.log("MobileLoginHelper-->", "PrefetchFailRunnable callback");
        }
    }

    /**
     * 预取手机结果回调
     */
    static class PrefetchMobileCallback extends Callback<JSONObject> {
        /**
         * Receives the raw carrier JSON, decides whether the caller is still waiting, and turns
         * the JSON into a phone number and expiry stored in LoginManager.
         */
        Callback<String> callback;
        int operator;
        long startTime;
        long timeout;
        PrefetchFailRunnable timeoutRunnable;
        boolean fromSdk = true;

        PrefetchMobileCallback(int operator, long startTime, long timeout,
                               PrefetchFailRunnable timeoutRunnable, Callback<String> callback) {
            this.operator = operator;
            this.timeoutRunnable = timeoutRunnable;
            this.startTime = startTime;
            this.callback = callback;
            this.timeout = timeout;

        }

        public void setFromSdk(boolean fromSdk) {
            this.fromSdk = fromSdk;
        }

        @Override
        public void onSuccess(JSONObject result) {
            Pingback2.sendSimplePingback("");
            LogUtils2.log("MobileLoginHelper-->", "CommonPrefetchMobileCallback is : " + result);
            reportCost(true);

            // Past the deadline, the timeout runnable has already failed the caller. The result is
            // still parsed and cached with a null callback, so a later canUsePrefetch can use it
            // without notifying the caller twice.
            if (!isTimeout(startTime, timeout) && callback != null) {
                StringUtils.mainHandler.removeCallbacks(timeoutRunnable);
                LogUtils2.log("MobileLoginHelper-->", "CommonPrefetchMobileCallback onSuccess");
                handleResult(operator, result, callback);
                return;
            }

            handleResult(operator, result, null);
            LogUtils2.log("MobileLoginHelper-->", "CommonPrefetchMobileCallback onSuccess end");
        }

        @Override
        public void onFail(Object result) {
            reportCost(false);

            // A late failure only logs. The state was already reset by quickGetPhone and the
            // timeout has already failed the caller.
            if (!isTimeout(startTime, timeout) && callback != null) {
                StringUtils.mainHandler.removeCallbacks(timeoutRunnable);
                handleResult(operator, null, callback);
                LogUtils2.log("MobileLoginHelper-->", "CommonPrefetchMobileCallback onFail");
            }
            LogUtils2.log("MobileLoginHelper-->", "CommonPrefetchMobileCallback onFail end");
        }

        private void handleResult(int operator, JSONObject result, Callback<String> callback) {
            // Reports with step 1 before parsing, including when the result is null.
            MobileLoginHelper.reportResult(result, operator, 1);

            if (null == result) {
                notifyFail(callback);
                return;
            }

            String phone = "";
            String resultCode = "";
            // Each carrier nests its data differently: operator 1 has securityphone at the top
            // level, operator 2 has mobile and expires under resultData, and operator 3 has number
            // and expiredTime under data. The saved expiry feeds isPrefetchExpired.
            if (operator == 1) {
                resultCode = JsonUtils.getString(result, "resultCode");
                phone = JsonUtils.getString(result, "securityphone");
                handlePhone(phone, callback);
            } else if (operator == 2) {
                JSONObject resultData = JsonUtils.getJSONObject(result, "resultData");
                phone = JsonUtils.getString(resultData, "mobile");
                String accessCode = JsonUtils.getString(resultData, "accessCode");
                int expires = JsonUtils.getInt(resultData, "expires");
                saveAccessCodeExpires(accessCode, expires);
                handlePhone(phone, callback);
            } else if (operator == 3) {
                JSONObject resultData = JsonUtils.getJSONObject(result, "data");
                resultCode = JsonUtils.getString(resultData, "result");
                phone = JsonUtils.getString(resultData, "number");
                String accessCode = JsonUtils.getString(resultData, "accessCode");
                int expiredTime = JsonUtils.getInt(resultData, "expiredTime");
                saveAccessCodeExpiredTime(accessCode, expiredTime);
                handlePhone(phone, callback);
            }
        }

        private void saveAccessCodeExpiredTime(String accessCode, int expiredTime) {
            LoginManager.getInstance().setAccessCode(accessCode);
            LoginManager.getInstance().setCtccExpiresIn(expiredTime);
        }

        private void saveAccessCodeExpires(String accessCode, int expires) {
            LoginManager.getInstance().setAccessCode(accessCode);
            LoginManager.getInstance().setCuccExpiresIn(expires);
        }

        private void handlePhone(String phone, Callback<String> callback) {
            // An empty phone clears both stored values and the flag, so a failed fetch leaves
            // nothing for canUsePrefetch to reuse.
            if (!StringUtils.isEmpty(phone)) {
                Pingback2.sendSimplePingback("quick_getphoneok");
                MobileLoginHelper.setPrefetchDone(true);
                LoginManager.getInstance().setVerifyCode(phone);
                // The display value gets a "+86 " prefix, while the raw number is stored through
                // setVerifyCode.
                LoginManager.getInstance().setSecurityPhone("+86 " + phone);
                MobileLoginHelper.notifySuccess(callback, phone);
            } else {
                Pingback2.sendSimplePingback("quick_getphonefail");
                MobileLoginHelper.setPrefetchDone(false);
                LoginManager.getInstance().setSecurityPhone(null);
                LoginManager.getInstance().setVerifyCode(null);

                notifyFail(callback);
            }
        }

        private void reportCost(boolean success) {
            // Measured from quickGetPhone's start, so it includes executor queueing. Only
            // successful fetches send a cost pingback.
            long time = System.currentTimeMillis() - startTime;
            LogUtils2.log("MobileLoginHelper-->", "is from sdk : " + fromSdk + " cost time : " + time + " get phone success : " + success);
            if (success) {
                com.iqiyi.psdk.base.util.LoginStatistics.sendPrefetchPingback(
                        operator == 1 ? "" : operator == 2 ? "cucc" : "", time + "", fromSdk ? "sdk" : "plugin");
            }
        }
    }

}
