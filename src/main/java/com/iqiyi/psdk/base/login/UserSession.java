/*
 * Keeps one process-wide object of loosely related login and binding state, reached only through
 * getInstance, with plain getters and setters over fields that start at their declared defaults.
 * Most state lives only in memory. setNewUser and setSecurityPhone also write to the
 * default_sharePreference store through SpHelper, and getSecurityPhone reads that store back when
 * its field is empty. The Activity is held through a WeakReference, and lifecycle listeners sit in
 * a list built on the first add. resetCounters, resetFlags and clearLoginState each reset a
 * different fixed set of fields, so a flow must call whichever covers what it needs cleared.
 */
package com.iqiyi.psdk.base.login;

import android.app.Activity;
import android.text.TextUtils;

import com.iqiyi.passportsdk.bean.AuthConfig;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.bean.LoginInfo2;
import com.iqiyi.passportsdk.bean.SportMergeBean;
import com.iqiyi.passportsdk.host.LifecycleListener;
import com.iqiyi.passportsdk.login.ThrottledTask;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.velreren.video.module.icommunication.Callback;

/**
 * Singleton holding shared login state.
 */
public class UserSession {
    /**
     * Returns the same object on every call. Holder's static field is set once, when Holder is
     * first initialized on the first call, and Java class initialization ensures that happens only
     * once even across threads.
     */
    public static UserSession getInstance() {
        return Holder.instance;
    }

    /**
     * Starts as "" rather than null, but setLoginPageName stores whatever it is given, including null.
     */
    private String loginPageName = "";
    private boolean verified;
    private boolean sportsAccount = false;
    private String accessCode;
    /**
     * Starts at this literal until setPackageName replaces it; the setter accepts any value,
     * including null.
     */
    private String packageName = "com.velreren.video";
    /**
     * Starts as "", while tempToken and verifyToken start as null, so callers of the three getters
     * must handle different empty values.
     */
    private String authToken = "";
    private String tempToken;
    private String verifyToken;
    private LoginInfo2 loginInfo;
    private LoginInfo bindInfo;
    private SportMergeBean mergeBean;
    private ThrottledTask loginTask;
    /**
     * Created eagerly and never replaced, since there is no setter, so getPassportInfo hands out
     * this same instance on every call.
     */
    private AuthConfig passportInfo = new AuthConfig();
    private boolean newUser;
    private boolean registered = false;
    private boolean agreed = false;
    private boolean bindRequired = false;
    private boolean bindChecked = false;
    private boolean phoneBound = false;
    private String s2;
    private String s3;
    private String s4;
    private String phoneNumber;
    private String loginMessage = "";
    private boolean sending;
    /**
     * Both expiry counters default to 0 and go back to 0 in resetCounters.
     */
    private int cuccExpiresIn;
    private int ctccExpiresIn;
    /**
     * supportSmsLogin, which defaults to true and is read through isSupportSmsLogin, is a separate
     * field from isSmsEnabled below, which defaults to false; changing one does not touch the
     * other.
     */
    private boolean supportSmsLogin = true;
    private boolean autoLogin = false;
    private String reasonText = "";
    private Callback<String> callback = null;
    private String accountName;
    private String accountId;
    private String securityPhone;
    private boolean forceLogout = false;
    private boolean needVerify = false;
    /**
     * Written by setBindPending and cleared by resetFlags; no getter here reads it.
     */
    private boolean bindPending = false;
    private String bindToken = "";
    private String thirdToken;
    private boolean showTips = true;
    /**
     * The weak reference keeps this long-lived singleton from holding the Activity alive once the
     * system drops it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Stays null until the first addListener call and goes back to null after clearListeners.
     */
    private List<LifecycleListener> listeners;
    private boolean fromThirdParty = false;
    private boolean isSmsEnabled = false;
    private boolean readOnly = false;
    private boolean callbackHandled = false;

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isSmsEnabled() {
        return isSmsEnabled;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        isSmsEnabled = smsEnabled;
    }

    public boolean isFromThirdParty() {
        return fromThirdParty;
    }

    public void setFromThirdParty(boolean fromThirdParty) {
        this.fromThirdParty = fromThirdParty;
    }

    public int getCuccExpiresIn() {
        return cuccExpiresIn;
    }

    public int getCtccExpiresIn() {
        return ctccExpiresIn;
    }

    /**
     * Also clears thirdToken, so a stale token is not kept once the counters start over.
     */
    public void resetCounters() {
        // Zeroes both carrier expiries before dropping the third token; the order does not matter,
        // since each call writes one field.
        setCuccExpiresIn(0);
        setCtccExpiresIn(0);
        setThirdToken(null);
    }

    public void setCuccExpiresIn(int cuccExpiresIn) {
        this.cuccExpiresIn = cuccExpiresIn;
    }

    public void setCtccExpiresIn(int ctccExpiresIn) {
        this.ctccExpiresIn = ctccExpiresIn;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    public String getThirdToken() {
        return thirdToken;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public boolean isNeedVerify() {
        return needVerify;
    }

    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isPhoneBound() {
        return phoneBound;
    }

    public void setPhoneBound(boolean phoneBound) {
        this.phoneBound = phoneBound;
    }

    public boolean isForceLogout() {
        return forceLogout;
    }

    /** Only takes effect in debug mode. */
    public void setForceLogout(boolean forceLogout) {
        // Outside debug mode the call is ignored, so forceLogout keeps its initial false and
        // isForceLogout returns false for the whole process.
        if (org.velreren.basecore.utils.DebugLog.isDebug()) {
            this.forceLogout = forceLogout;
        }
    }

    public boolean isBindChecked() {
        return bindChecked;
    }

    public void setBindChecked(boolean bindChecked) {
        this.bindChecked = bindChecked;
    }

    public void setBindPending(boolean bindPending) {
        this.bindPending = bindPending;
    }

    /** The throttled login task of the last flow has been told of its result. */
    public boolean isCallbackHandled() {
        return callbackHandled;
    }

    public void setCallbackHandled(boolean callbackHandled) {
        this.callbackHandled = callbackHandled;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setCallback(Callback<String> callback) {
        this.callback = callback;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isSportsAccount() {
        return sportsAccount;
    }

    public void setSportsAccount(boolean sportsAccount) {
        this.sportsAccount = sportsAccount;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getLoginMessage() {
        return loginMessage;
    }

    public void setLoginMessage(String loginMessage) {
        this.loginMessage = loginMessage;
    }

    public ThrottledTask getLoginTask() {
        return loginTask;
    }

    public void setLoginTask(ThrottledTask loginTask) {
        this.loginTask = loginTask;
    }

    public boolean isSending() {
        return sending;
    }

    public SportMergeBean getMergeBean() {
        return mergeBean;
    }

    public void setMergeBean(SportMergeBean mergeBean) {
        this.mergeBean = mergeBean;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * Clears only these three flags; the carrier expiries are left for resetCounters.
     */
    public void resetFlags() {
        sending = false;
        bindChecked = false;
        bindPending = false;
    }

    public void clearLoginState() {
        // Clears only these three fields; bindInfo, authToken, verifyToken and the other flags
        // stay as they were. Because phoneNumber becomes null, hasPhoneNumber returns false
        // afterwards.
        loginInfo = null;
        tempToken = null;
        phoneNumber = null;
    }

    public String getBindToken() {
        return bindToken;
    }

    public void setBindToken(String bindToken) {
        this.bindToken = bindToken;
    }

    public LoginInfo getBindInfo() {
        return bindInfo;
    }

    public void setBindInfo(LoginInfo bindInfo) {
        this.bindInfo = bindInfo;
    }

    public void setSmsSupported(boolean smsSupported) {
        supportSmsLogin = smsSupported;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
        // Stores the value under psdk_is_new_user in default_sharePreference as well as in the
        // field; no getter in this class reads either back.
        SpHelper.putBoolean("psdk_is_new_user", newUser, "default_sharePreference");
    }

    public boolean isSupportSmsLogin() {
        return supportSmsLogin;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    public String getTempToken() {
        return tempToken;
    }

    public LoginInfo2 getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo2 loginInfo) {
        this.loginInfo = loginInfo;
    }

    public String getReasonText() {
        return reasonText;
    }

    public void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public AuthConfig getPassportInfo() {
        return passportInfo;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setSecurityPhone(String securityPhone) {
        this.securityPhone = securityPhone;
        // Writing to the store as well lets getSecurityPhone recover the value when the field is
        // empty, for example in a new process where the field starts as null.
        SpHelper.putStringFrom("securityphone_key", securityPhone, "default_sharePreference");
    }

    public String getLoginPageName() {
        return loginPageName;
    }

    public void setLoginPageName(String name) {
        loginPageName = name;
    }

    /** Falls back to the stored value when none is held in memory. */
    public String getSecurityPhone() {
        // Example: after setSecurityPhone("123") in an earlier process, the field here is null, so
        // this returns "123" from the store. An empty string passed to the setter is stored too,
        // so the fallback then returns "".
        if (StringUtils.isEmpty(securityPhone)) {
            return SpHelper.getStringFrom("securityphone_key", "", "default_sharePreference");
        }
        return securityPhone;
    }

    public boolean isBindRequired() {
        return bindRequired;
    }

    public void setBindRequired(boolean bindRequired) {
        this.bindRequired = bindRequired;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public Activity getActivity() {
        // Null before the first setActivity call; afterwards get() may still return null once the
        // Activity has been collected.
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    public Callback<String> getCallback() {
        return callback;
    }

    public void setActivity(Activity activity) {
        // A fresh reference is wrapped on each call, and setActivity(null) makes getActivity
        // return null.
        this.activityRef = new WeakReference<>(activity);
    }

    public boolean hasPhoneNumber() {
        // Uses StringUtils.isEmpty, so an empty string counts as no number, just like null.
        return !StringUtils.isEmpty(phoneNumber);
    }

    public void removeListener(LifecycleListener listener) {
        // Does nothing for a null listener or when no list exists yet; otherwise List.remove drops
        // only the first equal entry.
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    public void addListener(LifecycleListener listener) {
        // Null listeners are ignored, but duplicates are not: adding the same listener twice
        // stores it twice and takes two removeListener calls to drop.
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public List<LifecycleListener> getListeners() {
        // Returns the live list, not a copy, or null when no listener has been added since
        // creation or the last clearListeners.
        return listeners;
    }

    public void clearListeners() {
        if (listeners == null) {
            return;
        }
        // Clearing before dropping the reference empties any list a caller got earlier from
        // getListeners; the next addListener then builds a new list.
        listeners.clear();
        listeners = null;
    }

    public void setS2(String s2) {
        this.s2 = s2;
    }

    public void setS3(String s3) {
        this.s3 = s3;
    }

    public void setS4(String s4) {
        this.s4 = s4;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getS2() {
        // Never returns null; null and empty both become "". The s3 and s4 getters
        // follow the same rule, but getPhoneNumber may return null.
        return TextUtils.isEmpty(s2) ? "" : s2;
    }

    public String getS3() {
        return TextUtils.isEmpty(s3) ? "" : s3;
    }

    public String getS4() {
        return TextUtils.isEmpty(s4) ? "" : s4;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Private, so the only instance is the one Holder creates.
     */
    private UserSession() {
    }

    private static class Holder {
        private static UserSession instance = new UserSession();
    }
}
