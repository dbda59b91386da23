/*
 * Keeps one process-wide login state, reached through getInstance: flow flags, contact details,
 * tokens, codes and callbacks that callers and parsers write through setters and read back through
 * getters. Many accessors keep nothing here and forward to the UserSession singleton, often under
 * a different name, so a getter and its setter must be paired by the UserSession value they touch,
 * not by their names. applyLoginResult and clearLoginState each change several values at once. The
 * login source is cached in a field and persisted through SpHelper.
 */
package com.iqiyi.passportsdk.login;

import android.text.TextUtils;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.bean.AuthConfig;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.bean.LoginInfo2;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.login.UserSession;

public class LoginManager {

    /**
     * Set by setSmsCodeSent and reset to false by clearLoginState.
     */
    private boolean smsCodeSent;
    private String regionCode;
    private String email;
    private String phone;
    private String areaCode;
    private String userId;
    private boolean cardLogin;
    private String userName;
    private String authCookie;
    private String token;
    private AuthModels.AuthState authState;
    private boolean needVerify;
    private AccountInfo accountInfo;
    private String thirdPartyCode;
    private boolean hasPassword;
    private boolean loggedIn;
    private String errorMessage;
    private String pageToken;
    private String guid;
    private UserInfo.LoginResponse loginResponse;
    private LoginCall loginListener;
    private LoginCallback loginCallback;

    private boolean guestLogin;
    private boolean faceLogin;
    private boolean snsLogin;
    private boolean smsLogin;
    private boolean keepLogin;
    private boolean appLoginEnabled;

    private int resultCode;
    private String verifyCode;

    private boolean phoneVerified;

    private String secret;
    private String loginChannel;
    private String loginFrom;
    private int loginPlatform;
    private boolean loginMode;
    private int loginStep;
    private ResultCallback resultCallback;
    private boolean pending;

    /**
     * Starts as the empty string, so getPendingAccount returns "" rather than null until a caller
     * passes null to setPendingAccount.
     */
    private String pendingAccount = "";
    private int retryCount;
    // (code << 1) | 1 when set, 0 otherwise
    private int connectionStatus;
    private boolean autoSendSms;
    private boolean binding;

    // Written by the password login (LoginManager2) from the server's answer.
    private boolean vipExpired;
    private String verifyMsg;
    private String authType;
    private String mobileArea;
    private boolean firstLogin;
    private String avatar;
    private String accessToken;
    private String switchMsg;
    // Written by registration and the P00801 (verify) and P00807 (switch) answers (LoginRegisterManager).
    private String registerAuthCookie;
    private String verifyToken;
    private String verifyPhone;
    private String verifyAreaCode;
    private String resultData;

    private boolean global;
    // The full-page login page on screen (its class name), set by the page, read by the other-ways panel.
    private String currentPageName;


    /**
     * The nested holder class is initialized on the first call, and JVM class initialization runs
     * it once even across threads, so every caller gets the same instance.
     */
    public static LoginManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static LoginManager instance = new LoginManager();
    }

    /**
     * Private so the holder's instance is the only one, and all of these fields are shared through
     * it.
     */
    private LoginManager() {}

    /**
     * Falls back to "qr_login" when the channel is null or empty; the stored field itself is left
     * unchanged.
     */
    public String getLoginChannel() {
        return TextUtils.isEmpty(loginChannel) ? "qr_login" : loginChannel;
    }

    public void setSmsCodeSent(boolean sent) {
        this.smsCodeSent = sent;
    }

    public String getSecret() {
        return secret;
    }


    public void setGuestLogin(boolean guest) {
        this.guestLogin = guest;
    }

    public String getToken() {
        return token;
    }

    public void setResultCode(int code) {
        this.resultCode = code;
    }

    public int getLoginPlatform() {
        return loginPlatform;
    }

    public void setPendingAccount(String account) {
        this.pendingAccount = account;
    }

    /**
     * Reads UserSession's s2, written by setS2.
     */
    public String getS2() {
        return UserSession.getInstance().getS2();
    }

    public void setAuthCookie(String cookie) {
        this.authCookie = cookie;
    }

    /**
     * UserSession's s3, written by setS3.
     */
    public String getS3() {
        return UserSession.getInstance().getS3();
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * UserSession's s4, written by setS4.
     */
    public String getS4() {
        return UserSession.getInstance().getS4();
    }

    public void setAuthState(AuthModels.AuthState state) {
        this.authState = state;
    }

    /**
     * Reads UserSession's bind info, the value setUserInfo stores, not a field of this class.
     */
    public LoginInfo getUserInfo() {
        return UserSession.getInstance().getBindInfo();
    }

    /**
     * Stores the token as UserSession's temp token, which getLoginToken reads; setToken writes a
     * separate local field.
     */
    public void setLoginToken(String token) {
        UserSession.getInstance().setTempToken(token);
    }

    /**
     * Security phone, written by setSecurityPhone.
     */
    public String getSecurityPhone() {
        return UserSession.getInstance().getSecurityPhone();
    }

    public void setQrLoginMode(boolean mode) {
        this.loginMode = mode;
    }

    /**
     * Uses the local loginStep field; setCuccExpiresIn writes UserSession's CUCC expiry instead, read
     * by getCuccExpiresIn.
     */
    public int getLoginType() {
        return loginStep;
    }

    public void setLoggedInAndMessage(boolean logged, String message) {
        this.loggedIn = logged;
        this.errorMessage = message;
    }

    public String getAccountName() {
        return userName;
    }

    public void setRegionCode(String code) {
        this.regionCode = code;
    }

    /**
     * Returns the response last passed to applyLoginResult, or null before any call.
     */
    public UserInfo.LoginResponse getLoginResult() {
        return loginResponse;
    }

    public void setAreaCode(String code) {
        this.areaCode = code;
    }

    /**
     * Reads UserSession's passport info; this class has no setter for it.
     */
    public AuthConfig getSecurityInfo() {
        return UserSession.getInstance().getPassportInfo();
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    public String getThirdPartyCode() {
        return thirdPartyCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isPending() {
        return this.pending;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public LoginInfo2 getLoginInfo() {
        return UserSession.getInstance().getLoginInfo();
    }

    /**
     * Writes value as UserSession's phone number, which getRegisterSource returns and
     * isLoginEnabled checks, and keeps flag locally for isPhoneVerified; SnsLoginParser passes
     * server tokens here with true, and applyLoginResult passes null with true.
     */
    public void saveTokenWithFlag(String value, boolean flag) {
        UserSession.getInstance().setPhoneNumber(value);
        this.phoneVerified = flag;
    }

    public boolean isGlobalLogin() {
        return global;
    }

    public void setLoginTask(ThrottledTask helper) {
        UserSession.getInstance().setLoginTask(helper);
    }

    public boolean isHasPassword() {
        return this.hasPassword;
    }

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    public boolean isNeedVerify() {
        return this.needVerify;
    }

    public void setLoginPageName(String name) {
        UserSession.getInstance().setLoginPageName(name);
    }

    public boolean isAppLoginEnabled() {
        return this.appLoginEnabled;
    }

    /**
     * Writes UserSession's bind-required flag, which isPhoneBound reads back.
     */
    public void setRememberLogin(boolean remember) {
        UserSession.getInstance().setBindRequired(remember);
    }

    /**
     * Reads UserSession's verified flag, the one setRememberUser writes.
     */
    public boolean isSupportedLogin() {
        return UserSession.getInstance().isVerified();
    }

    public void setAutoSendSms(boolean autoSend) {
        this.autoSendSms = autoSend;
    }

    /**
     * With the low bit clear the status is unset and -1 comes back; otherwise the arithmetic right
     * shift restores the code, e.g. stored 7 (binary 111) gives 3. A stored code of -1 is packed
     * as -1 and also reads back as -1, the same as unset.
     */
    public int getLoginStatus() {
        if ((connectionStatus & 0x1) == 0) {
            return -1;
        }
        return connectionStatus >> 1;
    }

    public void setCardLogin(boolean enabled) {
        this.cardLogin = enabled;
    }

    public boolean isSmsCodeSent() {
        return this.smsCodeSent;
    }

    public void setLoginChannel(String channel) {
        this.loginChannel = channel;
    }

    public boolean isGuestLogin() {
        return this.guestLogin;
    }

    public void setKeepLogin(boolean flag) {
        this.keepLogin = flag;
    }

    public boolean isQrLoginMode() {
        return this.loginMode;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * True when UserSession holds a phone number, the value saveTokenWithFlag writes.
     */
    public boolean isLoginEnabled() {
        return UserSession.getInstance().hasPhoneNumber();
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Reads UserSession's access code, set by setAccessCode; getAuthCookie and setAuthCookie use a
     * separate local field.
     */
    public String getAccessCode() {
        return UserSession.getInstance().getAccessCode();
    }

    public boolean isPhoneBound() {
        return UserSession.getInstance().isBindRequired();
    }

    public void setLoginPlatform(int platform) {
        this.loginPlatform = platform;
    }

    /**
     * Returns UserSession's verify token, which setSessionTag writes.
     */
    public String getDeviceName() {
        return UserSession.getInstance().getVerifyToken();
    }

    public boolean isFaceLogin() {
        return this.faceLogin;
    }

    public void setS2(String s2) {
        UserSession.getInstance().setS2(s2);
    }

    public LoginCall getLoginListener() {
        return this.loginListener;
    }

    public boolean isAutoSendSms() {
        return this.autoSendSms;
    }

    public void setS3(String s3) {
        UserSession.getInstance().setS3(s3);
    }

    public AccountInfo getAccountInfo() {
        return this.accountInfo;
    }

    public boolean isCardLogin() {
        return this.cardLogin;
    }

    public void setS4(String s4) {
        UserSession.getInstance().setS4(s4);
    }

    /**
     * CTCC expiry, written by setCtccExpiresIn.
     */
    public int getCtccExpiresIn() {
        return UserSession.getInstance().getCtccExpiresIn();
    }

    public boolean isSmsLogin() {
        return this.smsLogin;
    }

    public void setUserInfo(LoginInfo info) {
        UserSession.getInstance().setBindInfo(info);
    }

    public int getCuccExpiresIn() {
        return UserSession.getInstance().getCuccExpiresIn();
    }

    public boolean isBindingMode() {
        return this.binding;
    }

    public void setSecurityPhone(String phone) {
        UserSession.getInstance().setSecurityPhone(phone);
    }

    public String getPageToken() {
        return this.pageToken;
    }

    /**
     * Reads UserSession's auto-login flag, written by setAutoSaveCookie.
     */
    public boolean isRemembered() {
        return UserSession.getInstance().isAutoLogin();
    }

    public void setSmsLogin(boolean smsLogin) {
        this.smsLogin = smsLogin;
    }

    public LoginCallback getLoginCallback() {
        return this.loginCallback;
    }

    public boolean isPhoneVerified() {
        return this.phoneVerified;
    }

    public void setLoginType(int type) {
        this.loginStep = type;
    }

    /**
     * Loads the source lazily from the LOGIN_FROM_PLUG preference through SpHelper, with "200" as
     * the default. Once a non-empty value is cached the preference is not read again, so later
     * changes written to it elsewhere are not seen here.
     */
    public String getLoginFrom() {
        if (TextUtils.isEmpty(loginFrom)) {
            loginFrom = SpHelper.getStringFrom("LOGIN_FROM_PLUG", "200", "com.iqiyi.passportsdk.SharedPreferences");
        }
        return loginFrom;
    }


    /**
     * Resets UserSession's login state first, then the local SMS flag, phone, area code,
     * verification flag, email, logged-in flag, error message and keep-login flag. Tokens,
     * cookies, callbacks, the other flow flags and the packed connection status keep their values.
     */
    public void clearLoginState() {
        UserSession.getInstance().clearLoginState();
        this.smsCodeSent = false;
        this.phone = null;
        this.areaCode = null;
        this.phoneVerified = false;
        this.email = null;
        this.loggedIn = false;
        this.errorMessage = null;
        this.keepLogin = false;
    }

    public void setBindingMode(boolean bindMode) {
        this.binding = bindMode;
    }

    public String getVerifyCode() {
        return this.verifyCode;
    }

    public void setAccessCode(String code) {
        UserSession.getInstance().setAccessCode(code);
    }

    public void setAccountName(String accountName) {
        this.userName = accountName;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setSessionTag(String tag) {
        UserSession.getInstance().setVerifyToken(tag);
    }

    /**
     * Records a successful login. saveTokenWithFlag clears UserSession's phone number and marks
     * the phone verified, the local phone and area code are dropped, and the response is kept for
     * getLoginResult.
     */
    public void applyLoginResult(UserInfo.LoginResponse response) {
        saveTokenWithFlag(null, true);
        setPhone(null);
        setAreaCode(null);
        this.loginResponse = response;
    }

    public String getPendingAccount() {
        return this.pendingAccount;
    }

    public void setLoginListener(LoginCall listener) {
        this.loginListener = listener;
    }

    public void setAutoSaveCookie(boolean session) {
        UserSession.getInstance().setAutoLogin(session);
    }

    public String getAuthCookie() {
        return this.authCookie;
    }

    public void setAccountInfo(AccountInfo info) {
        this.accountInfo = info;
    }

    public void setThirdPartyCode(String code) {
        this.thirdPartyCode = code;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setCtccExpiresIn(int expiresIn) {
        UserSession.getInstance().setCtccExpiresIn(expiresIn);
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public AuthModels.AuthState getAuthState() {
        return this.authState;
    }

    public void setCuccExpiresIn(int expiresIn) {
        UserSession.getInstance().setCuccExpiresIn(expiresIn);
    }

    public void setLoginInfo(LoginInfo2 info) {
        UserSession.getInstance().setLoginInfo(info);
    }

    public String getLoginToken() {
        return UserSession.getInstance().getTempToken();
    }

    public void setPageToken(String token) {
        this.pageToken = token;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setLoginCallback(LoginCallback callback) {
        this.loginCallback = callback;
    }

    public String getRegionCode() {
        return this.regionCode;
    }

    public void setHasPassword(boolean has) {
        this.hasPassword = has;
    }

    public String getAreaCode() {
        return this.areaCode;
    }

    public void setNeedVerify(boolean need) {
        this.needVerify = need;
    }

    public String getEmail() {
        return this.email;
    }

    public void setAppLoginEnabled(boolean enabled) {
        this.appLoginEnabled = enabled;
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * Writes UserSession's verified flag, which isSupportedLogin reads.
     */
    public void setRememberUser(boolean rememberLogin) {
        UserSession.getInstance().setVerified(rememberLogin);
    }

    public String getRegisterSource() {
        return UserSession.getInstance().getPhoneNumber();
    }

    /**
     * Packs the code above a low set bit, e.g. code 3 gives (3 << 1) | 1 = 7; false stores 0 and
     * discards the code. Only codes from -2^30 to 2^30-1 survive the shift and read back
     * unchanged.
     */
    public void setLoginStatusAndCode(boolean loginStatus, int code) {
        if (loginStatus) {
            this.connectionStatus = code << 1 | 0x1;
        } else {
            this.connectionStatus = 0;
        }
    }

    /**
     * Same helper object set by setLoginTask.
     */
    public ThrottledTask getLoginTask() {
        return UserSession.getInstance().getLoginTask();
    }

    public void setLoginFrom(String LoginFrom) {
        //如果为空则默认200
        LoginFrom = TextUtils.isEmpty(LoginFrom) ? "200" : LoginFrom;
        // Writes the preference only when the value differs from the cached field. A field still
        // null, because getLoginFrom has not run yet, counts as different, so the first call
        // always writes.
        if (!LoginFrom.equals(this.loginFrom)) {
            this.loginFrom = LoginFrom;
            SpHelper.putStringFrom("LOGIN_FROM_PLUG", LoginFrom, "com.iqiyi.passportsdk.SharedPreferences");
        }
    }

    public ResultCallback getResultCallback() {
        return this.resultCallback;
    }

    public void setGlobalLogin(boolean global) {
        this.global = global;
    }

    /**
     * UserSession's login page name, written by setLoginPageName.
     */
    public String getLoginPageName() {
        return UserSession.getInstance().getLoginPageName();
    }

    public void setVerifyCode(String code) {
        this.verifyCode = code;
    }

    public void setVipExpired(boolean vipExpired) {
        this.vipExpired = vipExpired;
    }

    public void setVerifyMsg(String msg, boolean fromSwitch) {
        this.verifyMsg = msg;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void setMobileArea(String mobileArea) {
        this.mobileArea = mobileArea;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setSwitchMsg(String switchMsg) {
        this.switchMsg = switchMsg;
    }

    public void setRegisterAuthCookie(String cookie) {
        this.registerAuthCookie = cookie;
    }

    public void setVerifyToken(String token, boolean fromServer) {
        this.verifyToken = token;
    }

    public void setVerifyPhone(String phone) {
        this.verifyPhone = phone;
    }

    public void setVerifyAreaCode(String areaCode) {
        this.verifyAreaCode = areaCode;
    }

    public void setResultData(String data) {
        this.resultData = data;
    }

    public String getCurrentPageName() {
        return currentPageName;
    }

    public void setCurrentPageName(String pageName) {
        this.currentPageName = pageName;
    }

    /**
     * Result hook kept through setLoginCallback: onSuccess receives one string value, and onError
     * receives an error code with its message.
     */
    public interface LoginCallback {
        void onSuccess(String value);
        void onError(String errorCode, String errorMessage);
    }


}
