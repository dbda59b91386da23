package com.iqiyi.psdk.base.login;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.bean.LoginInfo2;
import com.iqiyi.passportsdk.host.LifecycleListener;
import com.iqiyi.passportsdk.host.PassportConfig;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.host.request.TypedCallback;
import com.iqiyi.passportsdk.iface.parser.ResponseParser;
import com.iqiyi.passportsdk.iface.parser.UserInfoParser;
import com.iqiyi.passportsdk.login.UserInfoCallback;
import com.iqiyi.passportsdk.login2.Callback2;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.SmsCallback;
import com.iqiyi.passportsdk.login2.SmsLoginCallback;
import com.iqiyi.passportsdk.login2.VerifyCallback;
import com.iqiyi.passportsdk.utils.AuthChecker;
import com.iqiyi.passportsdk.utils.FeatureFlags;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.crypto.CipherHelper;
import com.iqiyi.psdk.base.db.LogoutCache;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.iface.IPBAPI;
import com.iqiyi.psdk.base.iface.PassportApiHelper;
import com.iqiyi.psdk.base.protect.thread.PassportExecutor;
import com.iqiyi.psdk.base.util.ErrorReporter;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.FingerPrintHelper;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.LoginVerifyInfo;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.util.SwitchLoginFlag;
import com.iqiyi.psdk.base.util.YouthUtils;
import com.iqiyi.psdk.base.verify.SecondVerifyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.event.passport.PassportEvent;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

public class PassportLoginManager {
    public static final String QIYI_VIDEO_PACKAGE = "com|qiyi|video".replace('|', '.');
    private static final String TAG = "PBLoginMgr---> ";

    /**
     * Starts at -1. checkVerificationState stores 0 for P00807, 1 for A00000 and -1 for other
     * codes, and ensureVerificationState can raise it to 1; every change goes through
     * setVerificationState, which also persists it.
     */
    private int verificationState = -1;
    /**
     * Persisted SNS login type, -1 when neither preference file holds one (see loadSnsLoginType).
     */
    private int snsLoginType = -1;
    private boolean autoLoginEnabled;
    /**
     * Set from the token field of a successful SMS login; upgradeToken and bindToken below are
     * filled by handleVerifyPhoneResult according to the verify type.
     */
    private String loginToken;
    private String upgradeToken;
    /**
     * Never null once setPendingPhone has run, because empty input is stored as an empty string.
     */
    private String pendingPhone;
    private String bindToken;
    /**
     * Built lazily by getDeviceSessionId and reused after that for the life of this instance.
     */
    private String deviceSessionId;
    /**
     * Single external listener that gets onDestroy on login success, onStart on user change and
     * onPause on logout, each time before the listeners held in UserSession.
     */
    private LifecycleListener loginListener;
    /**
     * Created on first use by getUserInfoInterval; finishLogin schedules retries on it after a
     * login commit.
     */
    private RetryCommand userInfoInterval;
    /**
     * volatile so the double-checked lock in getInstance cannot publish a partly constructed
     * instance to another thread.
     */
    private static volatile PassportLoginManager instance;

    /**
     * Reads the persisted SNS login type and verification state, so a new instance resumes from
     * preferences.
     */
    public PassportLoginManager() {
        snsLoginType = loadSnsLoginType();
        verificationState = loadVerificationState();
    }

    /**
     * The unsynchronized check keeps later calls lock-free, and the second check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static PassportLoginManager getInstance() {
        if (instance == null) {
            synchronized (PassportLoginManager.class) {
                if (instance == null) {
                    instance = new PassportLoginManager();
                }
            }
        }

        return instance;
    }

    private int loadSnsLoginType() {
        // -101 is a sentinel for "absent from the SDK's own file", because -1 is the value
        // returned when nothing is known. Example: the new file lacks the key and the legacy file
        // holds 3, so 3 is copied into the new file and returned, and a later call finds 3
        // directly.
        int type = SpHelper.getInt("SNS_LOGIN_TYPE", -101, "com.iqiyi.passportsdk.SharedPreferences");
        if (type == -101) {
            // fall back to the legacy preference file and migrate the value found there
            try {
                type = SpHelper.getInt("SNS_LOGIN_TYPE", -1, "default_sharePreference");
            } catch (ClassCastException e) {
                return -1;
            }

            // -1 from the legacy file means the key is absent there too, so nothing is copied and
            // the next call checks the legacy file again.
            if (type != -1) {
                SpHelper.putInt("SNS_LOGIN_TYPE", type, "com.iqiyi.passportsdk.SharedPreferences");
            }
        }

        return type;
    }

    /**
     * Reads from the preference file named by VipInfoUtils, the same file setVerificationState
     * writes.
     */
    private int loadVerificationState() {
        return SpHelper.getInt("VERIFICATION_STATE", -1, VipInfoUtils.getSharedPreferencesName());
    }

    /**
     * The youth data is a JSON object keyed by uid. Only when this uid maps to true are tips
     * hidden and the youth model settings route opened with type 5; missing data or a missing uid
     * key leaves the session untouched.
     */
    private void checkYouthModel(String uid) {
        JSONObject youthModelObject = YouthUtils.loadYouthData();
        if (youthModelObject != null) {
            boolean isYouth = JsonUtils.getBoolean(youthModelObject, uid, false);
            if (isYouth) {
                UserSession.getInstance().setShowTips(false);
                QYIntent intent = new QYIntent("iqiyi://router/youth_model_set");
                intent.withParams("type", 5);
                ActivityRouter.getInstance().start(PassportFacade.getContext(), intent);
            }
        }
    }

    /**
     * Called by finishLogin on a fresh login to reset the UserSession counters.
     */
    private void clearCache() {
        UserSession.getInstance().resetCounters();
    }

    /**
     * Can only raise the state to 1, never lower it. Returns early when it is already 1, and
     * ensureVerificationState may promote it before this check. Otherwise it is set to 1 when
     * phoneNumber is non-empty or zone is "3" or "4".
     */
    private void updateVerificationState(UserInfo.LoginResponse info) {
        if (ensureVerificationState() == 1) {
            return;
        }

        if (info == null) {
            return;
        }

        if (!StringUtils.isEmpty(info.phoneNumber) || "3".equals(info.zone) || "4".equals(info.zone)) {
            PassportLoginManager.getInstance().setVerificationState(1);
        }
    }

    /**
     * Zeroes the expiry and save time and blanks both tokens in the SDK preference file, so no
     * token from the previous session is left after logout.
     */
    private void resetTokens() {
        LogUtils2.log(TAG, "logout so refresh all token data");
        SpHelper.putLong("passport_expires_in", 0, "com.iqiyi.passportsdk.SharedPreferences");
        SpHelper.putStringFrom("passport_refresh_token", "", "com.iqiyi.passportsdk.SharedPreferences");
        SpHelper.putStringFrom("passport_access_token", "", "com.iqiyi.passportsdk.SharedPreferences");
        SpHelper.putLong("passport_save_time", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    private void clearTokenData() {
        resetTokens();
    }

    /**
     * finishLogin sets this to true and performLogout sets it to false.
     */
    private void setLoggedInFlag(boolean loggedIn) {
        PassportPrefs.setPsdkLoginSign(loggedIn);
    }

    /**
     * Records whether WebView cookies were last synced for a logged-in user; validateLoginCookie
     * reads it back through isRecordSyncCookieResult to decide whether a resync can be skipped.
     */
    private void setLoginState(boolean loggedIn) {
        PassportPrefs.setRecordSyncCookieResult(loggedIn);
    }

    /**
     * Pushes pending cookie writes to storage with the API the SDK level offers, then checks that
     * the auth cookie is readable and sends a matching pingback. syncCookies uses the return value
     * to decide whether to set the sync record.
     */
    private boolean flushAndCheckCookies() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }

        boolean success = hasH5Cookie();
        if (success) {
            Pingback2.sendAbnormalPingback("", "B0000", "", "", "", "", "", "");
        } else {
            LogUtils2.log(TAG, "h5 cookie is empty");
            Pingback2.sendAbnormalPingback("", "B0001", "", "", "", "", "", "");
        }

        return success;
    }

    private boolean hasH5Cookie() {
        // Below Lollipop the cookie cannot be checked, so presence is assumed; getAuthCookie
        // returns an empty string on those versions, which would otherwise always read as missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogUtils2.log(TAG, "sdk version is low than 5.0, so return true");
            return true;
        }

        return !StringUtils.isEmpty(getAuthCookie());
    }

    /**
     * Records the uid as the last logged-out user. The uid and saved phone are copied into the
     * fingerprint prefs only when fingerprint login is already registered, and both are cleared
     * otherwise; a null login response skips everything.
     */
    private void saveLoginUserPhone(UserInfo userInfo) {
        if (userInfo.getLoginResponse() != null) {
            String uid = userInfo.getLoginResponse().getUid();
            PassportPrefs.setLogoutUidLastSave(uid);
            String phoneNumber = SpHelper.getStringFrom("SUCCESS_LOGIN_USER_PHONE", "", PassportPrefs.getSpName(uid));
            boolean alreadyRegister = PassportPrefs.isFingerAlreadyRegistered();
            PassportPrefs.setFingerUserId(alreadyRegister ? uid : "");
            PassportPrefs.setFingerPhoneNum(alreadyRegister ? phoneNumber : "");
        }
    }

    /**
     * Builds cookies locally from the login response and sets each one on both domains: P00001
     * carries the auth cookie, P00002 a URL-encoded JSON profile and P00003 the uid. A null
     * response only clears the sync record flag.
     */
    public void saveCookiesForUser(UserInfo.LoginResponse info) {
        if (info == null) {
            setLoginState(false);
            return;
        }

        JSONObject json = new JSONObject();
        // A JSONException here is logged, and the object built so far is still encoded below.
        try {
            json.put("uid", info.getUid());
            json.put("user_name", info.uname);
            json.put("email", info.emailAddress);
            json.put("nickname", info.uname);
            json.put("pru", info.getUid());
            json.put("type", info.accountType);
            json.put("pnickname", info.uname);
        } catch (JSONException e) {
            LogUtils2.log(TAG, e.getMessage());
        }

        String encodeNickname = null;
        try {
            // URL-encoding keeps the JSON's quotes, braces and colons from breaking cookie syntax.
            // Example: {"uid":"1"} becomes %7B%22uid%22%3A%221%22%7D.
            encodeNickname = URLEncoder.encode(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils2.log(TAG, e.getMessage());
        }

        try {
            // Before Lollipop a CookieSyncManager must exist before CookieManager is used; later
            // versions skip this step.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(PassportFacade.getContext());
            }

            CookieManager manager = CookieManager.getInstance();
            manager.setCookie(".iqiyi.com", "P00001=" + info.cookieQencry);
            manager.setCookie(".iqiyi.com", "P00002=" + encodeNickname);
            manager.setCookie(".iqiyi.com", "P00003=" + info.getUid());
            manager.setCookie(".pps.tv", "P00001=" + info.cookieQencry);
            manager.setCookie(".pps.tv", "P00002=" + encodeNickname);
            manager.setCookie(".pps.tv", "P00003=" + info.getUid());
            flushAndCheckCookies();
        } catch (Throwable e) {
            LogUtils2.log(TAG, e.getMessage());
            Pingback2.sendAbnormalPingback("", "B0002", "", "", e.getMessage(), "", "", "");
        }
    }

    /**
     * Caches the outgoing user through LogoutCache on the executor, so logout does not wait on
     * that write; resolveLoginResponse later reads this cache by uid.
     */
    private void saveUserInfoAsync(final UserInfo userInfo) {
        PassportExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                new LogoutCache().cacheLogoutUser(userInfo);
            }
        });
    }

    /**
     * Runs the full WebView cookie wipe off the calling thread; performLogout uses it once the
     * logged-out user is stored.
     */
    private void clearH5CookiesAsync() {
        PassportExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                clearH5Cookies();
            }
        });
    }

    private void clearH5Cookies() {
        removeH5Cookies(null, "");
    }

    /**
     * A blank response with non-null VIP objects, stored on the logged-out user so readers find
     * empty VIP objects instead of null ones.
     */
    private UserInfo.LoginResponse createEmptyUserInfo() {
        UserInfo.LoginResponse info = new UserInfo.LoginResponse();
        info.vip = new UserInfo.Vip();
        info.tennisVip = new UserInfo.TennisVip();
        info.funVip = new UserInfo.FunVip();
        info.sportVip = new UserInfo.SportVip();

        return info;
    }

    /**
     * Clears the sync record flag first, then wipes every WebView cookie and reports through
     * pingbacks whether the auth domain came back empty. The callback's onFailure gets msg
     * whatever the outcome, and nothing is called when the callback is null, as with
     * clearH5Cookies.
     */
    private void removeH5Cookies(VerifyCallback<String> callback, String msg) {
        setLoginState(false);
        try {
            // Runs on every SDK level here, unlike saveCookiesForUser, which only creates the sync
            // manager below Lollipop.
            CookieSyncManager.createInstance(PassportFacade.getContext());
            CookieManager manager = CookieManager.getInstance();
            manager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
            LogUtils2.log(TAG, "removeCookie success");
            if (StringUtils.isEmpty(manager.getCookie(".iqiyi.com"))) {
                LogUtils2.log(TAG, "remove cookie success");
                Pingback2.sendAbnormalPingback("", "B0003", "", "", "", "", "", "");
            } else {
                LogUtils2.log(TAG, "remove cookie failed");
                Pingback2.sendAbnormalPingback("", "B0004", "", "", "", "", "", "");
            }
        } catch (Exception e) {
            LogUtils2.log(TAG, "removeCookie failed : " + e.getMessage());
            Pingback2.sendAbnormalPingback("", "B0005", "", "", e.getMessage(), "", "", "");
        }

        notifyFailure(callback, msg);
    }

    /**
     * Lazily creates the RetryCommand that finishLogin schedules, so one instance is reused across
     * logins.
     */
    private RetryCommand getUserInfoInterval() {
        if (userInfoInterval == null) {
            userInfoInterval = new RetryCommand();
        }

        return userInfoInterval;
    }

    /**
     * With force false, only the caller's listener is told. With force true, the event bus gets
     * PassportEvent(1) when it is enabled, the external listener and each non-null UserSession
     * listener get onDestroy, and any pending login task gets runIfDue and is cleared. The
     * caller's listener is told last.
     */
    final void sendLoginSuccessCallback(boolean force, SessionListener listener) {
        LogUtils2.log(TAG, "sendLoginSuccessCallback, send is : " + force);
        if (!force) {
            LogUtils2.log(TAG, "sendLoginSuccessCallback has send, so return");
            invokeCallback(listener);
            return;
        }

        if (ModuleManager.getInstance().isUseEventMetroForBiz()) {
            ModuleManager.getInstance().sendEvent(new PassportEvent(1));
        }

        if (loginListener != null) {
            LogUtils2.log(TAG, "sendLoginSuccessCallback on All");
            loginListener.onDestroy();
        }

        UserSession session = UserSession.getInstance();
        if (session != null && session.getListeners() != null) {
            for (LifecycleListener lcl : session.getListeners()) {
                if (lcl != null) {
                    lcl.onDestroy();
                }
            }
        }

        if (session != null && session.getLoginTask() != null) {
            LogUtils2.log(TAG, "sendLoginSuccessCallback call loginSuccess");
            session.getLoginTask().runIfDue();
            // Clearing the task right after running it stops a later success notice from replaying
            // the same task.
            session.setLoginTask(null);
        }

        invokeCallback(listener);
    }

    private void invokeCallback(SessionListener listener) {
        if (listener != null) {
            listener.onUpdate();
        }
    }

    /**
     * Tells every observer of a user change: the event bus gets PassportEvent(3) when it is
     * enabled, then the external listener and each non-null session listener get onStart.
     */
    public void notifyUserChanged() {
        if (ModuleManager.getInstance().isUseEventMetroForBiz()) {
            ModuleManager.getInstance().sendEvent(new PassportEvent(3));
        }

        if (loginListener != null) {
            loginListener.onStart();
        }

        if (UserSession.getInstance().getListeners() != null) {
            for (LifecycleListener lcl : UserSession.getInstance().getListeners()) {
                if (lcl != null) {
                    lcl.onStart();
                }
            }
        }
    }

    public void updateUserReach(int type, final LoginCallback callback) {
        // Both local guards report P800 without a network call, and a null callback simply drops
        // every result.
        if (!PassportFacade.isLoggedIn()) {
            if (callback != null) {
                callback.onFailure("P800", "user logout");
            }

            return;
        }

        String authCookie = VipInfoUtils.getAuthCookie();
        if (StringUtils.isEmpty(authCookie)) {
            if (callback != null) {
                callback.onFailure("P800", "authCookie is null");
            }

            return;
        }

        HttpRequest<JSONObject> request = PassportFacade.getPbApi().updateInfoUserReach(authCookie, type);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                if (callback != null) {
                    // Only A00000 counts as success; any other code is passed on with the server's
                    // msg.
                    if ("A00000".equals(code)) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(code, jsonObject.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Object e) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * Fallback used when no second auth cookie can be fetched: CookieSyncTask writes locally built
     * cookies on the executor and then reaches sendLoginSuccessCallback through the main handler.
     */
    private void runCookieSyncTask(UserInfo userInfo, boolean send, SessionListener listener) {
        PassportExecutor.postTask(new CookieSyncTask(this, userInfo, send, listener));
    }

    /**
     * Runs synchronously on the caller's thread; clearH5Cookies passes a null callback, so its
     * failure notice does nothing.
     */
    private void clearCookiesAndNotify(boolean send, SessionListener listener) {
        clearH5Cookies();
        sendLoginSuccessCallback(send, listener);
    }

    /**
     * Decides whether WebView cookies need resyncing for userInfo. A missing, non-logged-in or
     * cookie-less user has the cookies wiped. If the last sync was recorded, cookie matches the
     * stored auth cookie and the WebView still holds P00001, only the listener is told. Otherwise
     * a server-issued second cookie is fetched; if that fails, the locally built cookies are
     * written instead, and both paths end in sendLoginSuccessCallback.
     */
    public void validateLoginCookie(String cookie, UserInfo userInfo, final boolean send, final SessionListener listener) {
        if (userInfo == null || userInfo.getUserStatus() != UserInfo.UserStatus.LOGIN) {
            clearCookiesAndNotify(send, listener);
            return;
        }

        String qiyiCookie = null;
        if (userInfo.getLoginResponse() != null) {
            qiyiCookie = userInfo.getLoginResponse().cookieQencry;
        }

        if (StringUtils.isEmpty(qiyiCookie)) {
            clearCookiesAndNotify(send, listener);
            return;
        }

        final boolean isLogin = PassportPrefs.isRecordSyncCookieResult();
        boolean hasH5Cookie = hasH5Cookie();
        // All three must hold to skip the resync. Example: a recorded sync with a changed cookie
        // argument still resyncs, and so does a matching cookie whose WebView copy was cleared.
        if (isLogin && qiyiCookie.equals(cookie) && hasH5Cookie) {
            invokeCallback(listener);
            return;
        }

        final UserInfo finalUserInfo = userInfo;
        acquireAuthCookie2(qiyiCookie, new VerifyCallback<String>() {
            @Override
            public void onSuccess(String phoneNum) {
                LogUtils2.log(TAG, "create cookie for h5 successful");
                sendLoginSuccessCallback(send, listener);
            }

            @Override
            public void onFailure(String msg) {
                LogUtils2.log(TAG, "create cookie for h5 failed");
                runCookieSyncTask(finalUserInfo, send, listener);
            }
        });
    }

    public boolean isAutoLoginEnabled() {
        return autoLoginEnabled;
    }

    /**
     * A failed remote logout saved earlier is re-sent first. A logged-out state reports failure
     * with an empty code and message. A server-side refresh failure forces a logout before it is
     * reported, while a network error is passed on as onNetworkError with no logout.
     */
    public void checkLoginStatus(final LoginCallback callback) {
        retryPendingLogout();
        if (!PassportFacade.isLoggedIn()) {
            notifyError(callback, "", "");
            return;
        }

        refreshUser(VipInfoUtils.getAuthCookie(), new LoginCallback() {
            @Override
            public void onFailure(String code, String msg) {
                PassportFacade.logoutWithOption(true);
                PassportLoginManager.this.notifyError(callback, code, msg);
            }

            @Override
            public void onNetworkError() {
                PassportLoginManager.this.notifyCancelled(callback);
            }

            @Override
            public void onSuccess() {
                PassportLoginManager.this.notifySuccess(callback);
            }
        });
    }

    /**
     * This entry point and the ones below all funnel into fetchUserInfoRequest and fill in
     * defaults: silent false, renew false and sync false unless a caller supplies them.
     */
    public void refreshCurrentUser() {
        refreshUserWithCallback(VipInfoUtils.getAuthCookie(), false, null);
    }

    public void refreshUser(String authCookie, LoginCallback callback) {
        refreshUserWithCallback(authCookie, false, callback);
    }

    /**
     * renew reaches PassportPrefs.setNewRegUser, but only on a successful fetch.
     */
    public void refreshUserWithCallback(String authCookie, boolean renew, LoginCallback callback) {
        fetchUserInfo(authCookie, false, "", renew, callback);
    }

    public void fetchUserInfo(String authCookie, boolean keep, String token, boolean renew, final LoginCallback callback) {
        fetchUserInfoWithFlags(false, authCookie, keep, token, renew, callback);
    }

    public void fetchUserInfoSilently(boolean silent, String authCookie, boolean keep, String token, final LoginCallback callback) {
        fetchUserInfoWithFlags(silent, authCookie, keep, token, false, callback);
    }

    public void fetchUserInfoWithFlags(boolean silent, String authCookie, boolean keep, String token, boolean renew, final LoginCallback callback) {
        fetchUserInfoRequest(silent, authCookie, keep, token, renew, false, callback);
    }

    /**
     * Requests user info through UserInfoParser, using the stored auth cookie when authCookie is
     * empty. Login state is read once before sending, so the callback treats the result as a fresh
     * login or a refresh even if the state changes meanwhile; needVerify and wasLoggedIn are
     * opposite readings of that same check.
     */
    public void fetchUserInfoRequest(final boolean silent, final String authCookie, boolean keep, String token, final boolean renew, boolean sync, final LoginCallback callback) {
        final boolean needVerify = !PassportFacade.isLoggedIn();
        final boolean wasLoggedIn = PassportFacade.isLoggedIn();
        final String cookie = StringUtils.isEmpty(authCookie) ? VipInfoUtils.getAuthCookie() : authCookie;
        // A null app version is sent as an empty string.
        String version = StringUtils.getAppVersion(PassportFacade.getContext());
        HttpRequest<UserInfo.LoginResponse> request = PassportFacade.getPbApi().info(
                cookie, 0, 1, "userinfo,vip_list,update_items,reginfo,icon_pendant,sports,auditing,private,encrypt_id",
                version == null ? "" : version, "1");
        if (sync) {
            request.setSync();
        }
        request.setParser(new UserInfoParser(0))
                .setCallback(new ResponseCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess2(UserInfo.LoginResponse loginResponse) {
                        // The parser leaves a sub-code in the response's email field; it is read
                        // here and passed on as the failure message.
                        String code = "";
                        String subCode;
                        if (loginResponse != null) {
                            code = loginResponse.resultCode;
                            subCode = loginResponse.email;
                        } else {
                            subCode = "";
                        }

                        // Statistics and failure reports are recorded only when nobody was logged
                        // in, that is, for a real login attempt and not a refresh.
                        if (needVerify) {
                            LoginStatContext.getInstance().appendResult(code, subCode, "info.action");
                        }

                        if (loginResponse != null && "A00000".equals(code)) {
                            // Only this success branch records renew as the new-registration flag.
                            PassportPrefs.setNewRegUser(renew);
                            loginResponse = resolveLoginResponse(!needVerify, loginResponse);
                            // The cookie this request was made with replaces whatever the response
                            // carried, so the committed user holds that cookie.
                            loginResponse.cookieQencry = cookie;
                            // When the sub-code is A00301, refreshUserInfoInternal fetches the VIP
                            // data separately before the login is committed; any other sub-code
                            // commits at once.
                            if (!"A00301".equals(subCode)) {
                                handleLoginWithDefaults(silent, loginResponse, wasLoggedIn, callback);
                            } else {
                                refreshUserInfoInternal(silent, loginResponse, wasLoggedIn, null, callback);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(code, subCode);
                            }

                            if (needVerify) {
                                LoginStatistics.onLoginFailed("PBLoginMgrInfo");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object e) {
                        if (callback != null) {
                            callback.onNetworkError();
                        }

                        if (needVerify) {
                            ErrorReporter.reportError("", e, "info.action");
                        }
                    }
                });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * Picks the response to commit. Null gives a blank response, and isPasswordSet false keeps the
     * fetched one. With isPasswordSet true, a refresh returns the current user's existing response
     * unchanged. A fresh login prefers the LogoutCache entry for this uid, updated with the
     * fetched VIP data and marked password-set, and falls back to the fetched response when no
     * cache entry exists.
     */
    private UserInfo.LoginResponse resolveLoginResponse(boolean loggedIn, UserInfo.LoginResponse info) {
        if (info == null) {
            return new UserInfo.LoginResponse();
        }

        if (!info.isPasswordSet) {
            return info;
        }

        if (loggedIn) {
            return PassportFacade.getCurrentUser().getLoginResponse();
        }

        UserInfo oldDBInfo = new LogoutCache().getUserInfo(info.getUid());
        if (oldDBInfo != null && oldDBInfo.getLoginResponse() != null) {
            UserInfo.LoginResponse cachedInfo = oldDBInfo.getLoginResponse();
            cachedInfo.isPasswordSet = true;
            cachedInfo.vipList = info.vipList;
            cachedInfo.vip = info.vip;
            cachedInfo.tennisVip = info.tennisVip;
            cachedInfo.funVip = info.funVip;
            cachedInfo.sportVip = info.sportVip;
            return cachedInfo;
        }

        return info;
    }

    /**
     * Same as smsLoginOrRegister2 with an empty agent.
     */
    public void smsLogin(int type, String phone, String code, String token, SmsLoginCallback callback) {
        smsLoginOrRegister2(type, phone, code, token, "", callback);
    }

    /**
     * Sends phone, code, token and the fallback fingerprint. On A00000 with a data object, the
     * returned token is kept through setLoginToken, and the callback gets the auth cookie and
     * isNewUser, which defaults to true when the field is absent.
     */
    public void smsLoginOrRegister2(int type, String phone, String code, String token, String agent, final SmsLoginCallback callback) {
        HttpRequest<JSONObject> request = PassportFacade.getApi(IPBAPI.class).smsLoginOrRegister(
                phone, code, token, type, 1, FingerPrintHelper.getFallbackFingerPrint(), agent);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                String resultCode = JsonUtils.getString(jsonObject, "code");
                String resultMsg = JsonUtils.getString(jsonObject, "msg");
                LoginStatContext.getInstance().appendResult(resultCode, resultMsg, "cellphone_authcode_login");
                JSONObject response = JsonUtils.getJsonObject(jsonObject, "data");
                // Runs for every response before success is decided, so second-verify state is
                // updated from failures too.
                SecondVerifyManager.INSTANCE.saveFromResponse(resultCode, response);
                if ("A00000".equals(resultCode) && response != null) {
                    String authCookie = response.optString("authcookie");
                    boolean isNewUser = response.optBoolean("isNewUser", true);
                    String token = response.optString("token");
                    setLoginToken(token);
                    if (callback != null) {
                        callback.onSuccess(authCookie, isNewUser);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(resultCode, resultMsg);
                    }

                    // P00950 failures still reach the callback but are not counted as login
                    // failures.
                    if (!"P00950".equals(resultCode)) {
                        LoginStatistics.onLoginFailed("PBLoginOrRegisterBySms");
                    }
                }
            }

            @Override
            public void onFailure(Object e) {
                if (callback != null) {
                    callback.onNetworkError();
                }

                ErrorReporter.reportError("", e, "cellphone_authcode_login");
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * The SMS code is sent as its MD5 hash and the phone in encrypted form. cipherLoginToken is
     * the MD5 of the session's temp token, else of the session phone number, else empty. On A00000
     * the response's tokens and verify result are stored before the callback hears of success.
     */
    public void verifySmsCode2(String serviceId, String smsCode, String phone, final int type, final LoginCallback callback) {
        final String authCookie = VipInfoUtils.getAuthCookie();
        String cipherLoginToken = "";
        String tempToken = UserSession.getInstance().getTempToken();
        if (!TextUtils.isEmpty(tempToken)) {
            cipherLoginToken = StringUtils.md5(tempToken);
        } else if (UserSession.getInstance().hasPhoneNumber()) {
            cipherLoginToken = StringUtils.md5(UserSession.getInstance().getPhoneNumber());
        }

        String encryptedPhone = StringUtils.encrypt(phone);
        HttpRequest<JSONObject> request = PassportFacade.getApi(IPBAPI.class).verifySmsCode(
                serviceId, StringUtils.md5(smsCode), encryptedPhone, String.valueOf(type),
                authCookie, "1", cipherLoginToken);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                String code = JsonUtils.getString(jsonObject, "code");
                if ("A00000".equals(code)) {
                    handleVerifyPhoneResult(jsonObject, type);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(code, JsonUtils.getString(jsonObject, "msg"));
                    }
                }
            }

            @Override
            public void onFailure(Object e) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * Stores data.token according to type: 4 or 5 goes to the upgrade token, 2 to the bind token,
     * and any other type stores none. If data.verifyPhoneResult exists, its fields go into a
     * LoginInfo2 on UserSession, with absent numbers read as 0 and absent strings as empty; a
     * missing data object does nothing.
     */
    private void handleVerifyPhoneResult(JSONObject response, int type) {
        JSONObject dataObject = JsonUtils.getJsonObject(response, "data");
        if (dataObject != null) {
            String token = JsonUtils.getString(dataObject, "token");
            int bindAction = 4;
            int modify = 5;
            if (type != bindAction && type != modify) {
                int unbind = 2;
                if (type == unbind) {
                    setBindToken(token);
                }
            } else {
                setUpgradeToken(token);
            }

            JSONObject verifyResponse = JsonUtils.getJsonObject(dataObject, "verifyPhoneResult");
            if (verifyResponse != null) {
                LoginInfo2 loginInfo2 = new LoginInfo2();
                loginInfo2.newUser = verifyResponse.optInt("newUser");
                loginInfo2.toBind = verifyResponse.optInt("toBind");
                loginInfo2.notAllowBindOld = verifyResponse.optInt("notAllowBindOld");
                loginInfo2.bindType = verifyResponse.optInt("bind_type");
                loginInfo2.accountType = verifyResponse.optString("accountType");
                loginInfo2.name = verifyResponse.optString("name");
                UserSession.getInstance().setLoginInfo(loginInfo2);
            }
        }
    }

    /**
     * Maps the server code to verificationState: P00807 becomes 0 and A00000 becomes 1, both
     * reported as success, while any other code sets -1 and reports failure. A network error
     * leaves the state unchanged.
     */
    public void checkVerificationState(String cookie, final LoginCallback callback) {
        if (StringUtils.isEmpty(cookie)) {
            cookie = VipInfoUtils.getAuthCookie();
        }

        HttpRequest<JSONObject> request = PassportFacade.getPbApi().queryVerificationState(cookie);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                if ("P00807".equals(code)) {
                    setVerificationState(0);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if ("A00000".equals(code)) {
                    setVerificationState(1);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    setVerificationState(-1);
                    if (callback != null) {
                        callback.onFailure(code, jsonObject.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Object e) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * Delegates to the six-argument sendSmsCode with an empty extra and a null token.
     */
    public void sendSmsCode(int bizId, String phone, String vCode, final SmsCallback callback) {
        sendSmsCode(bizId, phone, vCode, "", null, callback);
    }

    /**
     * Delegates with an empty extra and the given token.
     */
    public void sendSmsCode(int bizId, String phone, String vCode, String token, final SmsCallback callback) {
        sendSmsCode(bizId, phone, vCode, "", token, callback);
    }

    /**
     * Exchanges token for a new auth cookie; on A00000 with non-empty data the stored user's
     * cookie is updated. Any other response or a network failure leaves everything as it is.
     */
    public void upgradeAuthCookie(final String token) {
        String authCookie = VipInfoUtils.getAuthCookie();
        HttpRequest<JSONObject> request = PassportFacade.getPbApi().upgradeAuthcookie(authCookie, token);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                if ("A00000".equals(jsonObject.optString("code"))) {
                    String authcookie = jsonObject.optString("data");
                    if (!StringUtils.isEmpty(authcookie)) {
                        PassportLoginManager.getInstance().updateAuthCookie(authcookie);
                    }
                }
            }

            @Override
            public void onFailure(Object e) {

            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * Replaces the cookie only when the user is logged in, the new cookie is non-empty and differs
     * from the stored one, and switch-login is off. It edits a copy of the current user and saves
     * that copy, so the stored user changes only through PassportFacade.updateUserInfo.
     */
    public void updateAuthCookie(final String cookie) {
        if (PassportFacade.isLoggedIn() && !StringUtils.isEmpty(cookie)
                && !cookie.equals(VipInfoUtils.getAuthCookie()) && !SwitchLoginFlag.Companion.isEnabled()) {
            UserInfo curInfo = PassportFacade.copyCurrentUser();
            curInfo.getLoginResponse().cookieQencry = cookie;
            PassportFacade.updateUserInfo(curInfo);
        }
    }

    /**
     * Returns the P00001 value from the WebView cookies for the auth domain. It returns an empty
     * string below Lollipop, on a read failure or when there are no cookies. Example: 'P00001=abc;
     * P00003=42' splits on ';', the keys are trimmed, and 'abc' is returned; without a P00001 pair
     * the map lookup gives null.
     */
    public String getAuthCookie() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogUtils2.log(TAG, "sdk version is low than 5.0, so return null");
            return "";
        }

        String cookie = null;
        try {
            cookie = CookieManager.getInstance().getCookie(".iqiyi.com");
        } catch (Throwable e) {
            ExceptionUtils.logThrowable(e);
        }

        LogUtils2.log(TAG, "current webview cookie is empty : " + StringUtils.isEmpty(cookie));
        if (StringUtils.isEmpty(cookie)) {
            return "";
        }

        String[] cookies = cookie.split(";");
        if (cookies != null && cookies.length != 0) {
            Map<String, String> map = new HashMap<>();
            for (String str : cookies) {
                if (!StringUtils.isEmpty(str)) {
                    String[] namePairs = str.split("=");
                    // Fragments with no '=' or an empty value are skipped, because split drops the
                    // trailing empty string and leaves fewer than 2 parts.
                    if (namePairs != null && namePairs.length >= 2) {
                        if (namePairs[0] != null) {
                            map.put(namePairs[0].trim(), namePairs[1]);
                        }
                    }
                }
            }

            return map.get("P00001");
        } else {
            LogUtils2.log(TAG, "cookie is null or length is zero ,so return false");
            return "";
        }
    }

    /**
     * Delegates to AuthChecker; renewAuthCookie and checkInsecureAccount use it to decide when to
     * log out.
     */
    private boolean isAuthErrorCode(String code) {
        return AuthChecker.isAuthErrorCode(code);
    }

    /**
     * clearCache is passed on as performLogout's passive flag, with keepLogoutUser false.
     */
    public void logoutWithType(boolean clearCache, UserInfo.UserStatus userStatus) {
        performLogout(clearCache, userStatus, false);
    }

    /**
     * Logs out to the plain LOGOUT status; renewAuthCookie calls it with true when it gets an auth
     * error code.
     */
    private void logout2(boolean clearCache) {
        logoutWithType(clearCache, UserInfo.UserStatus.LOGOUT);
    }

    /**
     * Server logout with type "4"; an empty cookie returns without calling the callback. A00000
     * hands the data object to onSuccess, other codes go to onFailure, and network errors to
     * onException(null).
     */
    public void logoutWithCallback(String cookie, final Callback2<JSONObject> callback) {
        if (StringUtils.isEmpty(cookie)) {
            return;
        }

        HttpRequest<JSONObject> request = PassportFacade.getPbApi().logout(cookie, "4");
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                String code = JsonUtils.getString(jsonObject, "code");
                String msg = JsonUtils.getString(jsonObject, "msg");
                if ("A00000".equals(code)) {
                    JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(Object e) {
                if (callback != null) {
                    callback.onException(null);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * Logs out on the server and keeps a record of the user. The user's details are captured
     * before the request because performLogout goes on to replace the current user. On success
     * with an opt_key, they are saved as JSON in the user's own preference file. On a failure code
     * the cookie is queued in LOGIN_OUT_INFO for retryPendingLogout, and on a network error
     * nothing is stored.
     */
    public void saveLogoutUserInfo(final String cookie) {
        if (StringUtils.isEmpty(cookie) || !PassportFacade.isLoggedIn()) {
            return;
        }

        UserInfo oldInfo = PassportFacade.getCurrentUser();
        UserInfo.LoginResponse loginInfo = oldInfo.getLoginResponse();
        final String icon = loginInfo.icon;
        final String nickname = loginInfo.uname;
        final String phoneVping = loginInfo.phoneNumber;
        final String uid = loginInfo.getUid();
        final long currentTime = System.currentTimeMillis();
        String vipLevel = "";
        // Takes the level of the last VIP entry whose type is valid and whose validity parses
        // above 0. Example: entries (valid, 30, level 5), (invalid, 10, level 7), (valid, 0, level
        // 3) give level 5; with no qualifying entry the level stays empty.
        for (int i = 0; i < loginInfo.vipList.size(); ++i) {
            UserInfo.VipListBean vipInfo = loginInfo.vipList.get(i);
            if (!VipInfoUtils.isVipTypeValid(vipInfo.vType)) {
                continue;
            }

            if (StringUtils.parseInt(vipInfo.validity) <= 0) {
                continue;
            }

            vipLevel = vipInfo.level;
        }

        final String userVipLevel = vipLevel;
        logoutWithCallback(cookie, new Callback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // A successful logout clears any queued retry cookie, even when no opt_key came
                // back.
                clearLogoutInfo();
                String authToken = JsonUtils.getString(object, "opt_key");
                Long expireTime = JsonUtils.getLong(object, "expire");

                if (!StringUtils.isEmpty(authToken)) {
                    JSONObject infoJson = new JSONObject();
                    JsonUtils.putValue(infoJson, "user_icon", icon);
                    JsonUtils.putValue(infoJson, "user_name", nickname);
                    JsonUtils.putValue(infoJson, "user_vip_level", userVipLevel);
                    JsonUtils.putValue(infoJson, "user_phone_num", phoneVping);
                    JsonUtils.putValue(infoJson, "user_id", uid);
                    JsonUtils.putValue(infoJson, "user_token", authToken);
                    JsonUtils.putValue(infoJson, "user_add_time", currentTime);
                    JsonUtils.putValue(infoJson, "user_expire_time", expireTime);
                    JsonUtils.putValue(infoJson, "user_is_checked", Boolean.TRUE);
                    SpHelper.putStringFrom("LOGOUT_USER_INFO_LAST_SAVE", infoJson.toString(), PassportPrefs.getSpName(uid));
                }
            }

            @Override
            public void onFailure(String code, String failMsg) {
                saveLogoutInfo(cookie);
                LogUtils2.log(TAG, "save message failed : " + failMsg);
            }

            @Override
            public void onException(Throwable e) {
                LogUtils2.log(TAG, "save message on net error");
            }

            private void clearLogoutInfo() {
                SpHelper.putStringFrom("LOGIN_OUT_INFO", "", "com.iqiyi.passportsdk.SharedPreferences");
            }

            private void saveLogoutInfo(String cookie) {
                SpHelper.putStringFrom("LOGIN_OUT_INFO", cookie, "com.iqiyi.passportsdk.SharedPreferences");
            }
        });
    }

    /**
     * Re-sends a logout whose earlier attempt failed; logoutRemote clears the saved cookie on any
     * response or stores it again on failure.
     */
    public void retryPendingLogout() {
        String cookie = SpHelper.getStringFrom("LOGIN_OUT_INFO", null, "com.iqiyi.passportsdk.SharedPreferences");
        if (!StringUtils.isEmpty(cookie)) {
            logoutRemote(cookie);
        }
    }

    /**
     * With youth mode on, a non-passive logout is handed to onYouthModeLogout(3) and stops there,
     * while a passive one calls onYouthModeLogout(2) and continues. The rest clears local state
     * (tokens, the logged-in flag, device type, VIP and cache data) and replaces the current user
     * with a logged-out shell that keeps the name, area code, phone, email and icon. Non-passive
     * logouts also notify the server, either keeping the user for return (keepLogoutUser) or
     * plainly. Observers then get PassportEvent(2) and onPause.
     */
    public void performLogout(boolean passive, UserInfo.UserStatus userStatus, boolean keepLogoutUser) {
        boolean action = PassportPrefs.isYouthModeEnabled();
        if (action) {
            if (!passive) {
                PassportFacade.getAccountManager().getOperations().onYouthModeLogout(3, null);
                return;
            }

            PassportFacade.getAccountManager().getOperations().onYouthModeLogout(2, null);
        }

        YouthUtils.refreshYouthData(VipInfoUtils.getUserIdentifier(), action);
        // Captured before updateUserInfoWithCallback replaces the current user; the cache write,
        // the phone bookkeeping and the new shell all read from it.
        UserInfo oldInfo = PassportFacade.getCurrentUser();

        if (!passive) {
            if (keepLogoutUser) {
                // Both calls read the auth cookie here, before the current user is replaced below.
                saveLogoutUserInfo(VipInfoUtils.getAuthCookie());
            } else {
                logoutRemote(VipInfoUtils.getAuthCookie());
            }

            SwitchLoginFlag.Companion.removeRecord(oldInfo);
        }

        setLoggedInFlag(false);
        PassportPrefs.setLastUserDeviceType("");
        // Incremented on every logout that gets past the youth-mode check, passive ones included;
        // for example, 2 becomes 3.
        SpHelper.putInt("ACTIVE_LOGOUT_COUNT", SpHelper.getInt("ACTIVE_LOGOUT_COUNT", 0, "com.iqiyi.passportsdk.SharedPreferences") + 1, "com.iqiyi.passportsdk.SharedPreferences");
        clearTokenData();
        UserInfo newInfo = new UserInfo();
        saveUserInfoAsync(oldInfo);
        newInfo.setLastUname(oldInfo.getLastUname());
        newInfo.setAreaCode(oldInfo.getAreaCode());
        newInfo.setUserPhone(oldInfo.getUserPhone());
        newInfo.setEmailAddress(oldInfo.getEmailAddress());
        String icon = oldInfo.getIcon();
        // The icon falls back to the old response's icon when it is empty.
        newInfo.setIcon(StringUtils.isEmpty(icon) && oldInfo.getLoginResponse() != null
                ? oldInfo.getLoginResponse().icon : icon);
        newInfo.setUserStatus(userStatus);
        newInfo.setLoginResponse(createEmptyUserInfo());
        saveLoginUserPhone(oldInfo);
        // WebView cookies are wiped only after the logged-out user is stored, and off the calling
        // thread.
        PassportFacade.updateUserInfoWithCallback(newInfo, false, new SessionListener() {
            @Override
            public void onUpdate() {
                clearH5CookiesAsync();
            }
        });
        setMailActivated(false);
        VipInfoUtils.saveVipState(-1);

        PassportFacade.getAccountManager().getOperations().clearVipInfo();
        PassportFacade.getAccountManager().getOperations().clearLoginRecords();
        PassportFacade.getAccountManager().getOperations().clearUserCache();
        PassportFacade.getAccountManager().getOperations().notifyLogout();

        if (ModuleManager.getInstance().isUseEventMetroForBiz()) {
            ModuleManager.getInstance().sendEvent(new PassportEvent(2));
        }

        if (loginListener != null) {
            loginListener.onPause();
        }

        if (UserSession.getInstance().getListeners() != null) {
            for (LifecycleListener lcl : UserSession.getInstance().getListeners()) {
                if (lcl != null) {
                    lcl.onPause();
                }
            }
        }
    }

    /**
     * Sends a server logout and does not report back. Any server response, whatever its code,
     * clears the queued cookie, while a network failure stores the cookie in LOGIN_OUT_INFO so
     * retryPendingLogout can send it again. An empty cookie is ignored.
     */
    private void logoutRemote(final String authCookie) {
        if (StringUtils.isEmpty(authCookie)) {
            return;
        }

        HttpRequest<JSONObject> request = PassportFacade.getPbApi().logout(authCookie, "");
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                clearLogoutInfo();
            }

            @Override
            public void onFailure(Object e) {
                saveLogoutInfo(authCookie);
            }

            private void clearLogoutInfo() {
                SpHelper.putStringFrom("LOGIN_OUT_INFO", "", "com.iqiyi.passportsdk.SharedPreferences");
            }

            private void saveLogoutInfo(String cookie) {
                SpHelper.putStringFrom("LOGIN_OUT_INFO", cookie, "com.iqiyi.passportsdk.SharedPreferences");
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * Does nothing, not even a callback, when logged out. An auth error code fails the check and
     * logs out first if logoutOnError is set; any other code counts as success. loginCallback is
     * called without a null check.
     */
    public void checkInsecureAccount(final boolean logoutOnError, final LoginCallback loginCallback) {
        if (!PassportFacade.isLoggedIn()) {
            return;
        }
        HttpRequest<JSONObject> checkAccountSecureTask = PassportFacade.getPbApi().authTask(VipInfoUtils.getAuthCookie(), "insecure_account");
        checkAccountSecureTask.setTimeout(2).setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject account) {
                String code = account.optString("code");
                if (isAuthErrorCode(code)) {
                    if (logoutOnError) {
                        PassportFacade.logoutWithOption(true);
                    }
                    loginCallback.onFailure(code, account.optString("msg"));
                    return;
                }
                loginCallback.onSuccess();
            }

            @Override
            public void onFailure(Object obj) {
                loginCallback.onNetworkError();
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(checkAccountSecureTask);
    }

    /**
     * Works like checkInsecureAccount with a shorter timeout: only A00000 is success, and a
     * failure code never logs out.
     */
    public void checkAuthStatus(final LoginCallback loginCallback) {
        if (!PassportFacade.isLoggedIn()) {
            return;
        }
        HttpRequest<JSONObject> authStatusTask = PassportFacade.getPbApi().checkAuthStatus(VipInfoUtils.getAuthCookie());
        authStatusTask.setTimeout(1).setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject authStatus) {
                String code = authStatus.optString("code");
                if ("A00000".equals(code)) {
                    loginCallback.onSuccess();
                } else {
                    loginCallback.onFailure(code, authStatus.optString("msg"));
                }
            }

            @Override
            public void onFailure(Object obj) {
                loginCallback.onNetworkError();
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(authStatusTask);
    }

    /**
     * When logged in with switch-login off, the code is requested against the auth cookie without
     * a phone; otherwise the phone is encrypted by StringUtils.encrypt and again by CipherHelper.
     * A P00223 response's nested data.data is stored as bind info. The raw response always goes to
     * responseCallback, which must be non-null.
     */
    public void sendSmsCodeForVerify(int dataSource, String phone, String vcode, String token, final ResponseCallback<JSONObject> responseCallback) {
        String data = "";
        if (UserSession.getInstance().hasPhoneNumber()) {
            data = UserSession.getInstance().getPhoneNumber();
        }

        String encrypt = StringUtils.encrypt(phone);
        HttpRequest<JSONObject> smsCodeSendTask;

        if (PassportFacade.isLoggedIn() && !SwitchLoginFlag.Companion.isEnabled()) {
            String uid = VipInfoUtils.getAuthCookie();
            smsCodeSendTask = PassportFacade.getPbApi().getSmsCodeNoPhone(
                    dataSource, vcode, "1",
                    uid, token, data, "0");
        } else {
            smsCodeSendTask = PassportFacade.getPbApi().getSmsCodeWithVcode(
                    dataSource, CipherHelper.encrypt(encrypt), vcode,
                    "1", "", token, data);
        }

        smsCodeSendTask.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                if ("P00223".equals(code)) {
                    JSONObject data = JsonUtils.getJsonObject(JsonUtils.getJsonObject(jsonObject, "data"), "data");
                    if (data != null) {
                        LoginInfo loginInfo = new LoginInfo();
                        loginInfo.setLevel(data.optInt("level"));
                        loginInfo.setToken(data.optString("token"));
                        loginInfo.setAuthType(data.optInt("auth_type"));
                        UserSession.getInstance().setBindInfo(loginInfo);
                    }
                }
                responseCallback.onSuccess2(jsonObject);
            }

            @Override
            public void onFailure(Object obj) {
                responseCallback.onFailure(obj);
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(smsCodeSendTask);
    }

    /**
     * Chooses the request the same way as sendSmsCodeForVerify, and adds verify statistics and
     * routing by code. P00174 asks for extra verification, P00223 stores bind info and then fails,
     * A00000 succeeds, and anything else fails. Network errors are reported and passed to onError.
     */
    public void sendSmsCode(int serviceId, String phone, String vcode, String extra, String token, final SmsCallback smsCallback) {
        String filter;
        if (UserSession.getInstance().hasPhoneNumber()) {
            filter = UserSession.getInstance().getPhoneNumber();
        } else {
            filter = "";
        }

        final LoginVerifyInfo loginVerifyInfo = LoginVerifyInfo.getInstance();
        // Marks the verify session as an SMS send before the request, so the statistics below and
        // setCodeAndExtra belong to it.
        loginVerifyInfo.setPverifyCredentials("psms", "secure_send_cellphone_authcode");
        LoginStatistics.sendVerifyBegin("");

        String encryptedPhone = StringUtils.encrypt(phone);
        HttpRequest<JSONObject> httpRequest;
        if (PassportFacade.isLoggedIn() && !SwitchLoginFlag.Companion.isEnabled()) {
            String authCookie = VipInfoUtils.getAuthCookie();
            httpRequest = PassportFacade.getPbApi().getSmsCodeNoPhone(serviceId, vcode, "1", authCookie, token, filter, "0");
        } else {
            httpRequest = PassportFacade.getPbApi().getSmsCodeWithVcode(serviceId, CipherHelper.encrypt(encryptedPhone), vcode, "1", "", token, filter);
        }
        httpRequest.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                String code = JsonUtils.getString(jsonObject, "code");
                String msg = JsonUtils.getString(jsonObject, "msg");
                LoginStatContext.getInstance().appendResult(code, msg, "secure_send_cellphone_authcode");
                loginVerifyInfo.setCodeAndExtra(code, msg);
                // sendVerifySuccess is recorded for any server response, failure codes included;
                // only a network error skips it.
                LoginStatistics.sendVerifySuccess("");
                switch (code) {
                    case "P00174":
                        if (smsCallback != null) {
                            smsCallback.onNeedVerify(code, msg);
                        }
                        break;
                    case "P00223": {
                        JSONObject data = JsonUtils.getJsonObject(JsonUtils.getJsonObject(jsonObject, "data"), "data");
                        if (data != null) {
                            LoginInfo loginInfo = new LoginInfo();
                            loginInfo.setLevel(data.optInt("level"));
                            loginInfo.setToken(data.optString("token"));
                            loginInfo.setAuthType(data.optInt("auth_type"));
                            UserSession.getInstance().setBindInfo(loginInfo);
                        }
                        if (smsCallback != null) {
                            smsCallback.onFailure(code, msg);
                        }
                        break;
                    }
                    case "A00000":
                        if (smsCallback != null) {
                            smsCallback.onSuccess();
                        }
                        break;
                    default:
                        if (smsCallback != null) {
                            smsCallback.onFailure(code, msg);
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Object obj) {
                ErrorReporter.reportFailure("", obj);
                ErrorReporter.reportError("", obj, "secure_send_cellphone_authcode");
                if (smsCallback != null) {
                    smsCallback.onError(obj);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(httpRequest);
    }

    /**
     * The isRenew value arrives here as wasLoggedIn. When true, it skips the device check, success
     * statistics and youth check.
     */
    private void loginWithUserInfoNoCheck(UserInfo.LoginResponse response, String areaCode, String userPhone, String lastUname, boolean isRenew) {
        handleLoginResponse(false, response, areaCode, userPhone, lastUname, isRenew, null);
    }

    /**
     * An empty lastUname lets finishLogin take the name from the response.
     */
    public void loginWithUserInfo(UserInfo.LoginResponse response, String areaCode, String userPhone, boolean isRenew) {
        loginWithUserInfoNoCheck(response, areaCode, userPhone, "", isRenew);
    }

    /**
     * Maps a network-failed refresh to onNetworkError.
     */
    private void notifyCancelled(LoginCallback callback) {
        if (callback != null) {
            callback.onNetworkError();
        }
    }

    /**
     * Unlike the other checks, a logged-out state calls onNetworkError. userReachable 1 succeeds
     * and 0 fails with message "0"; a non-A00000 code or missing data fails with the server's msg.
     * callback must be non-null.
     */
    public void checkUserReachable(final LoginCallback callback) {
        if (!PassportFacade.isLoggedIn()) {
            callback.onNetworkError();
            return;
        }
        HttpRequest<JSONObject> task = PassportFacade.getPbApi().authTask(VipInfoUtils.getAuthCookie(), "show_user_reach");
        task.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject response) {
                if (response == null) {
                    callback.onNetworkError();
                    return;
                }
                String code = response.optString("code");
                if ("A00000".equals(code)) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        JSONObject userinfo = data.optJSONObject("userinfo");
                        if (userinfo != null && userinfo.optInt("userReachable") == 1) {
                            callback.onSuccess();
                        } else if (userinfo != null && userinfo.optInt("userReachable") == 0) {
                            callback.onFailure(code, "0");
                        }
                        return;
                    }
                }
                callback.onFailure(code, response.optString("msg"));
            }

            @Override
            public void onFailure(Object obj) {
                callback.onNetworkError();
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(task);
    }

    /**
     * Exchanges the response's cookie through PassportApiHelper first, then commits the login
     * whatever the result: success, failure and network error all continue to finishLogin.
     */
    private void checkDeviceAndFinishLogin(final boolean silent, final UserInfo.LoginResponse response, final String areaCode, final String userPhone, final String lastUname, final boolean wasLoggedIn, final LoginCallback callback) {
        PassportApiHelper.exchangeXAuthCookie(response, new LoginCallback() {
            @Override
            public void onFailure(String code, String msg) {
                PassportLoginManager.this.finishLogin(silent, response, areaCode, userPhone, lastUname, wasLoggedIn, callback);
            }

            @Override
            public void onNetworkError() {
                PassportLoginManager.this.finishLogin(silent, response, areaCode, userPhone, lastUname, wasLoggedIn, callback);
            }

            @Override
            public void onSuccess() {
                PassportLoginManager.this.finishLogin(silent, response, areaCode, userPhone, lastUname, wasLoggedIn, callback);
            }
        });
    }

    /**
     * A null response is dropped without calling the callback. Only fresh logins with the feature
     * flag on go through the device check before finishLogin.
     */
    private void handleLoginResponse(final boolean silent, final UserInfo.LoginResponse loginResponse, final String areaCode, final String userPhone, final String lastUname, final boolean wasLoggedIn, final LoginCallback callback) {
        if (loginResponse == null) {
            LogUtils2.log(TAG, "loginResponse is null, so return");
            return;
        }
        LogUtils2.log(TAG, "onGetUserInfo");
        if (!wasLoggedIn && FeatureFlags.isEnabled()) {
            checkDeviceAndFinishLogin(silent, loginResponse, areaCode, userPhone, lastUname, wasLoggedIn, callback);
        } else {
            finishLogin(silent, loginResponse, areaCode, userPhone, lastUname, wasLoggedIn, callback);
        }
    }

    /**
     * Commits a login. wasLoggedIn true means a user was already logged in, so success statistics
     * and last-login-way bookkeeping are skipped unless switch-login is on. Switch-login forces
     * silent. A non-silent refresh keeps the stored cookie instead of the response cookie.
     */
    private void finishLogin(boolean silent, final UserInfo.LoginResponse loginResponse, final String areaCode, final String userPhone, final String lastUname, final boolean wasLoggedIn, final LoginCallback callback) {
        setLoggedInFlag(true);
        // Example: a refresh with switch-login off skips this block, while a fresh login or any
        // switch-login commit runs it.
        if (!wasLoggedIn || SwitchLoginFlag.Companion.isEnabled()) {
            LoginStatistics.onLoginSuccess("PmOnGetUserInfo");
            if (UserSession.getInstance().isAgreed()) {
                Pingback2.sendEmbedPingback("pssdkhf-lgscs");
            }
            Pingback2.sendSimplePingback("login_success");
            PassportPrefs.setLastUserDeviceType(StringUtils.getDeviceBrand());
            clearCache();
            // A pending login intent becomes the last login way and is then cleared, so each
            // intent is recorded once.
            String loginType = LoginPrefs.getIntentToLogin();
            if (!StringUtils.isEmpty(loginType)) {
                LoginPrefs.setLastLoginWay(loginType);
                LoginPrefs.setIntentToLogin("");
            }
        }
        UserInfo userInfo = new UserInfo();
        String authCookie = loginResponse.cookieQencry;
        SwitchLoginFlag.Companion switchLoginHelper = SwitchLoginFlag.Companion;
        if (switchLoginHelper.isEnabled()) {
            silent = true;
        }
        // Example: a plain refresh (wasLoggedIn true, silent false) keeps the cookie already
        // stored, if there is one; a fresh login or a silent refresh keeps the cookie from the
        // response.
        if (!silent && wasLoggedIn) {
            String cacheCookie = VipInfoUtils.getAuthCookie();
            if (!StringUtils.isEmpty(cacheCookie)) {
                loginResponse.cookieQencry = cacheCookie;
                authCookie = cacheCookie;
            }
        }
        userInfo.setAuthCookie(authCookie);
        // Non-empty arguments win; empty ones fall back to the response's own name, area code and
        // phone.
        userInfo.setLastUname(StringUtils.isEmpty(lastUname) ? loginResponse.uname : lastUname);
        userInfo.setAreaCode(StringUtils.isEmpty(areaCode) ? loginResponse.areaCode : areaCode);
        userInfo.setUserPhone(StringUtils.isEmpty(userPhone) ? loginResponse.phoneNumber : userPhone);
        userInfo.setEmailAddress(loginResponse.emailAddress);
        userInfo.setIcon(loginResponse.icon);
        userInfo.setLoginResponse(loginResponse);
        userInfo.setUserStatus(UserInfo.UserStatus.LOGIN);
        if (!wasLoggedIn) {
            checkYouthModel(loginResponse.getUid());
        }
        // Switch-login records the user on fresh logins and on silent commits, which include every
        // commit made while switch-login is on.
        if (!wasLoggedIn || silent) {
            switchLoginHelper.saveLogin(userInfo, "", 0L, true);
        }
        // The callback runs after the user is stored. The RetryCommand is scheduled on a fresh
        // login, with its retry count reset to 0, or on a refresh while RetryCommand reports it is
        // retrying.
        PassportFacade.updateUserInfoWithCallback(userInfo, !wasLoggedIn, new SessionListener() {
            @Override
            public void onUpdate() {
                if (callback != null) {
                    callback.onSuccess();
                }
                if (!wasLoggedIn || RetryCommand.Companion.getRetrying()) {
                    if (!wasLoggedIn) {
                        RetryCommand.Companion.setRetryCount(0);
                    }
                    LogUtils2.log(TAG, "tryToObtainUserInfoInterval start");
                    getUserInfoInterval().scheduleRetry();
                }
            }
        });
        // These steps run right after the update is requested, not inside its callback.
        updateVerificationState(loginResponse);
        setMailActivated("1".equals(loginResponse.qq));
        PassportPrefs.setLatestLoginUserId(loginResponse.getUid());
        PassportPrefs.setLastLoginIsVip(VipInfoUtils.isVipTypeInGroupB());
        // Saves 0 through saveVipState only while getEmailActivateStatus still reads -1, so an
        // existing status is kept; performLogout sets it back to -1.
        if (VipInfoUtils.getEmailActivateStatus() == -1) {
            VipInfoUtils.saveVipState(0);
        }
    }

    /**
     * Public form of refreshUserInfoInternal with silent false.
     */
    public void refreshUserInfo(final UserInfo.LoginResponse loginResponse, final boolean wasLoggedIn, final UserInfoCallback userInfoCallback, final LoginCallback loginCallback) {
        refreshUserInfoInternal(false, loginResponse, wasLoggedIn, userInfoCallback, loginCallback);
    }

    /**
     * Fetches VIP data for the response's auth cookie, sent as a P00001 cookie header. The
     * endpoint depends on isOverseas. The platform is one of two fixed codes on pads, lite or not,
     * and the configured agent type elsewhere. A null parse result is treated as failure, and
     * failures reach responseCallback as onFailure(null).
     */
    private void queryVipInfo(UserInfo.LoginResponse loginResponse, final ResponseCallback responseCallback) {
        String modelAgentType = PassportFacade.getPassportConfig().getAgentType();
        String domain;
        if (PassportFacade.getAccountManager().getOperations().isOverseas()) {
            domain = "https://intl-vinfo.vip.iqiyi.com/external/vip_info";
        } else {
            domain = "https://vinfo.vip.iqiyi.com/external/vip_info";
        }

        String platform;
        if (StringUtils.isPadDevice(PassportFacade.getContext())) {
            platform = PassportFacade.getAccountManager().isPadLite() ? "02022001010010000000" : "02022001010000000000";
        } else {
            platform = modelAgentType;
        }

        // A new id for each request: a fixed prefix followed by the UUID's 32 hex digits with the
        // dashes removed.
        String messageId = "GphoneBaseline_" + UUID.randomUUID().toString().replaceAll("-", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", platform);
        params.put("appVersion", StringUtils.getAppVersion(PassportFacade.getContext()));
        params.put("bizSource", "GphoneBaseline");
        params.put("messageId", messageId);
        params.put("version", "3.0");
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "P00001=" + loginResponse.cookieQencry);

        HttpRequest<UserInfo.LoginResponse> httpRequest = HttpRequest.create(UserInfo.LoginResponse.class).setMethod(1).setUrl(domain).setTimeout(2).setParams(params).setRetries(500)
                .setParser(new ResponseParser()).setHeaders(headers).setCallback(new ResponseCallback<UserInfo.LoginResponse>() {
            @Override
            public void onSuccess2(UserInfo.LoginResponse response) {
                if (response != null) {
                    if (responseCallback != null) {
                        responseCallback.onSuccess2(response);
                    }
                } else {
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(Object o) {
                if (responseCallback != null) {
                    responseCallback.onFailure(null);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(httpRequest);
    }

    /**
     * Merges VIP data into loginResponse and commits it either way. On success the VIP fields are
     * copied and the email sub-code is cleared; on failure the email and each VIP object's code
     * are set to A00301, which needs those VIP objects to be non-null. The login is committed
     * before userInfoCallback hears of it.
     */
    private void refreshUserInfoInternal(final boolean silent, final UserInfo.LoginResponse loginResponse, final boolean wasLoggedIn, final UserInfoCallback userInfoCallback, final LoginCallback loginCallback) {
        queryVipInfo(loginResponse, new ResponseCallback() {
            @Override
            public void onSuccess2(Object obj) {
                if (obj instanceof UserInfo.LoginResponse) {
                    UserInfo.LoginResponse other = (UserInfo.LoginResponse) obj;
                    loginResponse.vipList = other.vipList;
                    loginResponse.tennisVip = other.tennisVip;
                    loginResponse.vip = other.vip;
                    loginResponse.funVip = other.funVip;
                    loginResponse.sportVip = other.sportVip;
                    loginResponse.email = "";
                    finish();
                } else {
                    onFailure(null);
                }
            }

            private void finish() {
                PassportLoginManager.this.handleLoginWithDefaults(silent, loginResponse, wasLoggedIn, loginCallback);
                if (userInfoCallback != null) {
                    userInfoCallback.onSuccess(loginResponse);
                }
            }

            @Override
            public void onFailure(Object obj) {
                loginResponse.email = "A00301";
                loginResponse.tennisVip.code = "A00301";
                loginResponse.vip.code = "A00301";
                loginResponse.funVip.code = "A00301";
                loginResponse.sportVip.code = "A00301";
                finish();
            }
        });
    }

    /**
     * finishLogin sets this true only when the response's qq field is "1", and performLogout sets
     * it false.
     */
    private void setMailActivated(boolean activated) {
        SpHelper.putBoolean("LOGIN_MAIL_ACTIVATED", activated, "com.iqiyi.passportsdk.SharedPreferences");
    }


    /**
     * Commits with no explicit area code, phone or name, so finishLogin uses the response's own
     * values.
     */
    private void handleLoginWithDefaults(boolean silent, UserInfo.LoginResponse loginResponse, boolean wasLoggedIn, LoginCallback callback) {
        handleLoginResponse(silent, loginResponse, "", "", "", wasLoggedIn, callback);
    }

    private void notifySuccess(LoginCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void notifyError(LoginCallback callback, String code, String msg) {
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    /**
     * Updates the field and persists it, so a new instance starts from the same value.
     */
    public void setVerificationState(int state) {
        verificationState = state;
        SpHelper.putInt("VERIFICATION_STATE", state, VipInfoUtils.getSharedPreferencesName());
    }

    /**
     * A logged-in user with a non-empty user name is promoted to 1 and the change is persisted;
     * nothing here lowers the state.
     */
    public int ensureVerificationState() {
        if (verificationState != 1 && PassportFacade.isLoggedIn() && !VipInfoUtils.isUserNameEmpty()) {
            setVerificationState(1);
        }

        return verificationState;
    }


    public void setPendingPhone(String pendingPhone) {
        if (!StringUtils.isEmpty(pendingPhone)) {
            this.pendingPhone = pendingPhone;
        } else {
            this.pendingPhone = "";
        }
    }

    public void setAutoLoginEnabled(boolean enabled) {
        this.autoLoginEnabled = enabled;
    }

    public void setLoginListener(LifecycleListener lifecycleListener) {
        this.loginListener = lifecycleListener;
    }

    /**
     * Persisted to the SDK's own preference file, the one loadSnsLoginType checks first.
     */
    public void setSnsLoginType(int type) {
        this.snsLoginType = type;
        SpHelper.putInt("SNS_LOGIN_TYPE", type, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public int getSnsLoginType() {
        return this.snsLoginType;
    }

    public void setBindToken(String bindToken) {
        this.bindToken = bindToken;
    }

    public String getBindToken() {
        return this.bindToken;
    }

    public void setUpgradeToken(String upgradeToken) {
        this.upgradeToken = upgradeToken;
    }

    public String getUpgradeToken() {
        return this.upgradeToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getLoginToken() {
        return this.loginToken;
    }

    public String getPendingPhone() {
        return this.pendingPhone;
    }

    /**
     * The MD5 of the device model followed by the current time in milliseconds, created on the
     * first call and reused after that; requestAuthCookie2 sends it as the session id.
     */
    public String getDeviceSessionId() {
        if (TextUtils.isEmpty(this.deviceSessionId)) {
            this.deviceSessionId = StringUtils.md5(StringUtils.getDeviceModel()) + System.currentTimeMillis();
        }
        return this.deviceSessionId;
    }

    /**
     * Refuses to renew within 24 hours of the last recorded renewal for this user. A logged-out
     * state yields P998 and a recent renewal P999, both reported only when reportError is set. An
     * empty response code is treated as a network error, an auth error code logs out, and any
     * other code stores the returned cookie.
     */
    public void renewAuthCookie(String authCookie, final LoginCallback loginCallback, boolean reportError) {
        if (!PassportFacade.isLoggedIn()) {
            if (reportError) {
                notifyError(loginCallback, "P998", "current is logout");
            }
            return;
        }
        final String timeKey = "Last_RenewAuthcookie_Time_" + VipInfoUtils.getUserIdentifier();
        // The timestamp is looked up in the SDK file first and, when absent there (sentinel -101),
        // in the legacy file, defaulting to 0. Example: a renewal 3,600,000 ms ago is under
        // 86,400,000 ms (24 hours), so P999 results; with no record, lastTime is 0 and the check
        // passes.
        long savedTime = SpHelper.getLong(timeKey, -101L, "com.iqiyi.passportsdk.SharedPreferences");
        long lastTime = savedTime == -101L ? SpHelper.getLong(timeKey, 0L, "default_sharePreference") : savedTime;
        if (System.currentTimeMillis() - lastTime < 86400000L) {
            if (reportError) {
                notifyError(loginCallback, "P999", "renew authcookie count > 1 in 24 hours, so return");
            }
            return;
        }
        HttpRequest<JSONObject> renewRequest = PassportFacade.getPbApi().renewAuthcookie(authCookie, FingerPrintHelper.getFallbackFingerPrint(), StringUtils.getDeviceType(), StringUtils.getNetworkType());
        renewRequest.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                String code = JsonUtils.getString(jsonObject, "code");
                JsonUtils.getString(jsonObject, "msg");
                if (StringUtils.isEmpty(code)) {
                    if (loginCallback != null) {
                        loginCallback.onNetworkError();
                    }
                } else if (isAuthErrorCode(code)) {
                    logout2(true);
                    if (loginCallback != null) {
                        SpHelper.putLong(timeKey, System.currentTimeMillis(), "com.iqiyi.passportsdk.SharedPreferences");
                        loginCallback.onFailure(code, jsonObject.optString("msg"));
                    }
                } else {
                    String newCookie = jsonObject.optString("data");
                    if (!StringUtils.isEmpty(newCookie)) {
                        PassportLoginManager.this.updateAuthCookie(newCookie);
                    }
                    if (loginCallback != null) {
                        SpHelper.putLong(timeKey, System.currentTimeMillis(), "com.iqiyi.passportsdk.SharedPreferences");
                        loginCallback.onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                if (loginCallback != null) {
                    loginCallback.onNetworkError();
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(renewRequest);
    }

    /**
     * Asks the server for a second auth cookie, sending the fingerprint, platform and device
     * session id. On A00000 the response's Set-Cookie header values go to onSuccess; other codes
     * pass on the server's msg, and network errors an empty message. verifyCallback must be
     * non-null.
     */
    public void requestAuthCookie2(final String authCookie, final VerifyCallback<List<String>> verifyCallback) {
        PassportConfig passportConfig = PassportFacade.getPassportConfig();
        String fallbackFingerPrint = FingerPrintHelper.getFallbackFingerPrint();
        String platform = passportConfig.getPlatform();
        String sessionId = getDeviceSessionId();
        HttpRequest<JSONObject> requestAuthcookie2ForOther = PassportFacade.getPbApi().requestAuthcookie2ForOther(authCookie, fallbackFingerPrint, platform, sessionId, true);
        requestAuthcookie2ForOther.setCallback(new TypedCallback<JSONObject, Map<String, List<String>>>() {
            @Override
            public void onFailure(Object obj) {
                verifyCallback.onFailure("");
            }

            @Override
            public void onResult(JSONObject jsonObject, Map<String, List<String>> map) {
                if ("A00000".equals(JsonUtils.getString(jsonObject, "code"))) {
                    List<String> cookies = map.get("Set-Cookie");
                    verifyCallback.onSuccess(cookies);
                } else {
                    verifyCallback.onFailure(JsonUtils.getString(jsonObject, "msg"));
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(requestAuthcookie2ForOther);
    }

    /**
     * Wraps requestAuthCookie2: an empty or missing header list becomes a failure, and otherwise
     * the cookies are written off the calling thread before success is reported.
     */
    private void acquireAuthCookie2(final String authCookie, final VerifyCallback<String> verifyCallback) {
        requestAuthCookie2(authCookie, new VerifyCallback<List<String>>() {
            @Override
            public void onFailure(String msg) {
                LogUtils2.log(TAG, "acquire authcookie2 failed, msg is : " + msg);
                PassportLoginManager.this.notifyFailure(verifyCallback, msg);
            }

            @Override
            public void onSuccess(List<String> list) {
                if (list != null && list.size() != 0) {
                    setCookiesAndNotify(list, verifyCallback);
                } else {
                    onFailure("response header without Set-cookie");
                }
            }
        });
    }

    /**
     * The cookie write happens on the executor, and the success callback is then posted to
     * StringUtils.mainHandler with null; validateLoginCookie, the caller, ignores that value.
     */
    private void setCookiesAndNotify(final List<String> list, final VerifyCallback<String> verifyCallback) {
        PassportExecutor.postTask(new Runnable() {
            @Override
            public void run() {
                PassportLoginManager.this.syncCookies(list);
                LogUtils2.log(TAG, "acquire authcookie2 successful");
                StringUtils.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (verifyCallback != null) {
                            verifyCallback.onSuccess(null);
                        }
                    }
                });
            }
        });
    }

    private void notifyFailure(VerifyCallback<String> callback, String msg) {
        if (callback != null) {
            callback.onFailure(msg);
        }
    }

    /**
     * Keeps only each header's first segment, the name=value pair, and drops attributes such as
     * path and expiry before setting it on both domains. Example: 'P00001=xyz; Path=/; HttpOnly'
     * is set as 'P00001=xyz'. The sync record flag is set true only if P00001 is readable after
     * the flush, and failures are logged and reported as B0002.
     */
    private void syncCookies(List<String> list) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(PassportFacade.getContext());
            }
            CookieManager instance = CookieManager.getInstance();
            instance.setAcceptCookie(true);
            String[] split;
            for (String str : list) {
                split = str.split(";");
                instance.setCookie(".iqiyi.com", split[0]);
                instance.setCookie(".pps.tv", split[0]);
                LogUtils2.log(TAG, "the h5 cookie msg is set");
            }
            boolean hasH5Cookie = flushAndCheckCookies();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("synCookies2Real-->refreshToCookie is : ");
            stringBuilder.append(hasH5Cookie);
            LogUtils2.log(TAG, stringBuilder.toString());
            if (hasH5Cookie) {
                setLoginState(true);
            }
        } catch (Throwable th) {
            LogUtils2.log(TAG, th.getMessage());
            Pingback2.sendAbnormalPingback("", "B0002", "", "", th.getMessage(), "", "", "");
        }
    }
}
