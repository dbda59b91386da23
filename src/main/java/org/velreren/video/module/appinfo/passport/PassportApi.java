/*
 * Declares the full account and login surface: SDK setup, synchronous getters and flags for the
 * user, token, cookie and session, login and registration flows that open dialogs or pages, and
 * many asynchronous requests. Each method that takes the module's Callback returns void, so its
 * result reaches the caller only through that callback. The callback is parameterised by the
 * result shape (String, JSONObject, ModuleMessage, Integer, Boolean, Void or a nested passport
 * user type), and a few methods use it raw. The interface itself imposes no call order.
 */
package org.velreren.video.module.appinfo.passport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.iqiyi.passportsdk.account.LoginConfig;
import com.iqiyi.passportsdk.account.ModuleMessage;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.LifecycleListener;
import com.iqiyi.passportsdk.host.PassportSdkConfig;
import com.iqiyi.passportsdk.host.request.HttpRequest;

import java.util.LinkedList;
import java.util.TreeMap;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

public interface PassportApi {
    void initSdk(Context context);
    void saveCredential(String key, String value);
    String getPassportId();
    String getUserId();
    boolean isGuestUser();
    String getUserToken();
    boolean isAccountLocked(String s);
    /**
     * Overloaded by requestNickname(Callback) further down; this form also takes an id, and both
     * deliver a String to the callback.
     */
    void requestNickname(String id, Callback<String> callback);
    String getNickname();
    void refreshLoginStatus();
    boolean isAccountSwitchable();
    /**
     * final on an interface parameter does not bind implementations, which may drop it.
     */
    void requestAvatar(final Callback<String> callback);
    String getAvatarUrl();
    void resetLoginState();
    void requestAgreement(Context context, Callback<String> callback);
    boolean isAgreementAccepted();
    /**
     * Returns the same UserInfo type that setUserModel accepts, so a value read here can be passed
     * straight back there.
     */
    UserInfo getCurrentUser();
    void showAccountDialog(Activity activity);
    void openAccountPage(Activity activity);
    void showLoginDialog(Context context, int pageType, String clickArgs, String extra);
    /**
     * isNeedRefresh and loginResult are Strings, not booleans, so their accepted values are a
     * convention shared with the implementation; callbackEvent is the only int.
     */
    void reportLoginEvent(Context mContext, String isNeedRefresh, String loginResult,
                          int callbackEvent, String clickArgs);
    void addLoginListener(Context context, PassportSdkConfig passportSdkConfig, LifecycleListener loginCallback);
    void logoutSilently();
    void requestServerTime(Context context, Callback<String> callback);

    /**
     * The callback comes before historyLen here, unlike most methods in this interface where it is
     * the last parameter.
     */
    void fetchLoginHistory(Callback<String> callback, int historyLen);
    /**
     * Returns the concrete LinkedList type, so implementations must produce exactly that class or
     * a subclass, not any List.
     */
    LinkedList<String> getHistoryAccounts();

    void logoutAll(Callback<Void> callback);

    boolean isLoginPending();

    void setLoginType(int loginType);
    void setLoginCallback(LifecycleListener listener);
    /**
     * Removal takes the listener instance itself rather than an id, so pass the same
     * LifecycleListener object given to setLoginCallback.
     */
    void removeLoginCallback(LifecycleListener listener);
    boolean isLoggingIn();

    void updateUserField(String name, String value);

    /**
     * Callback is used raw here and in processLoginResult, so the result type is unchecked and
     * call sites get unchecked-conversion warnings.
     */
    void startRegister(Context context, Bundle bundle, Callback callback);

    String signRequest(String data);

    void clearSession();

    String getAccountType();

    void processLoginResult(Context mContext, Bundle b, Callback lt);

    boolean isLogoutPending();

    void requestRegisterInfo(Context context, Callback<String> callback);

    boolean isLoginEnabled();

    void requestLoginResult(Bundle requestParams, Callback<ModuleMessage> callback);

    void requestUserInfoByBundle(Bundle requestParams, Callback<ModuleMessage> callback);

    @Deprecated
    void clearLegacyCache();

    /**
     * Five String parameters in a row; swapped arguments compile silently, so keep the order
     * userId, nickname, sex, birthday, userIcon.
     */
    void saveAccountProfile(String userId, String nickname, String sex, String birthday, String userIcon);

    /**
     * Reports through Callback<String>, while PassportBasicApi.changePhone uses Callback<Void>;
     * both erase to the same signature, so one class cannot implement both interfaces.
     */
    void changePhone(String oldPhone, Callback<String> phoneSet);

    void changeNickname(String nickname, Callback<Void> callback);

    /**
     * 展示登录页面
     */
    void showLoginPage();

    /**
     * 清空用户信息
     */
    void clearAccountCache();

    /**
     * 获取 Passport 对应的 cookie 信息
     * @return Passport Cookie 信息
     */
    String getPassportCookie();

    @Deprecated
    void clearLegacyLogin();

    /**
     * 统一登录接口
     *
     * @param requestParams 登录参数
     * @param callback      结果回调
     */
    void requestLoginByBundle(Bundle requestParams, Callback<String> callback);

    /**
     * 根据请求参数 获取对应 Token
     *
     * @param requestParams 登录参数
     * @param callback      结果回调
     */
    void requestTokenByBundle(Bundle requestParams, Callback<String> callback);

    /**
     * The asynchronous form takes a key and delivers a JSONObject, while getUserConfig returns a
     * JSONObject at once and takes no key.
     */
    void queryUserConfig(String key, Callback<JSONObject> callback);

    String getUserPhone();

    JSONObject getUserConfig();

    JSONObject getAccountJson();

    int getResultCode();

    /**
     * Request Login user id
     */
    void requestUserId(Callback<String> callback);
    boolean isLogoutOptimizeEnable();
    /**
     * Both parameters are Strings, so the order matters: uid first, then bduss.
     */
    void storeTokenPair(String uid, String bduss);
    String getRefreshToken();

    String getSdkVersion();

    /**
     * 获取换ID token
     */
    String getLoginToken(boolean isLogin);

    String getDisplayName(String userId);

    void requestAccountByName(String id, Callback<ModuleMessage> callback);

    void setAccountName(String accountName);

    String getPhoneNumber();

    boolean isLoginRequired();

    int getLoginType();

    void requestUserProfile(Callback<ModuleMessage> callback);

    void requestModuleMessage(Callback<ModuleMessage> callback);

    /**
     * Request User Avatar
     */
    void requestProfileImage(Callback<String> callback);

    /**
     * 刷新当前Cookie
     */
    void refreshAuthCookie();

    String getDeviceModel();

    void requestAuthCode(String appId, Callback<String> callback);

    boolean isUserSwitched();

    String getUserName();

    void logoutAsync(Callback<Void> callback);

    /**
     * Deprecated like clearOldToken below; both remain required in every implementation.
     */
    @Deprecated
    void saveLegacyToken(String userToken);

    @Deprecated
    void clearOldToken();

    boolean isSameAccount(String userLoginID);

    void requestSignature(Callback<String> callback);

    void requestQrLoginToken(Callback<String> callback);

    /** get dialog prompt text */
    String getNotifyMessage();
    boolean isPhoneLogin();
    String getLoginSource();
    void dismissLoginDialog();
    boolean isSessionValid();

    String getCurrentAccountName();
    boolean isPasswordExpired();

    /**
     *  图片验证码获取
     *
     * @param callback 获取结果回调
     */
    void requestCaptcha(Context context, String phone, int type, Callback<String> callback);

    /**
     * 注册验证码获取
     */
    void requestRegisterCode(Context context, Callback callback, String rpage);

    /**
     * 注册验证验证码
     */
    void requestRegisterCode(String requestParams, Callback<String> callback);

    /**
     * 查询设备是否绑定了账号
     */
    void queryDeviceBind(Callback<String> callback);

    /**
     * 根据用户名查询信息
     */
    void requestCheckPhone(String requestParams, Callback<String> callback);

    /**
     * 短信登录快捷登录 验证码获取
     */
    void requestSendCode(int requestParams, Callback<String> callback);

    /**
     * 短信登录
     */
    void requestCodeLogin(Context context, int accountDialogStartPage, Callback<String> callback);

    void setSmsLoginEnabled(boolean enable);

    /**
     * 注册邮箱
     */
    void bindEmail(String email, Callback<Void> callback);

    /**
     * 设置 Passport SDK 的日志打印开关
     */
    void setDebugMode(boolean debug);

    void requestUserJson(Callback<String> callback);

    String getRegisterTime();

    void loadAccountSettings(Context context, Callback<JSONObject> callback);

    String getUserAgent();

    void uploadUserInfo(ModuleMessage user, Callback<Void> callback);

    boolean isWeChatInstalled();

    boolean isPhoneRegistered(String phone);

    /**
     * 获取登录用户信息
     */
    UserInfo getUserModel();

    /**
     * Takes an HttpRequest, not a LifecycleListener as setLoginCallback does, despite the similar
     * name.
     */
    void setLoginListener(HttpRequest httpRequest);

    long getSessionStartTime();

    /**
     * The unnamed boolean b is not described by the signature, and getCountryCode takes one the
     * same way; check the implementation before passing true or false.
     */
    String getPhoneHint(boolean b);

    void refreshQrCode(Callback<Void> callback);

    boolean isRememberMe();

    String getUserIcon();

    String getMaskedUserName(String pwd);

    void setRememberMe(boolean remember);

    String getLoginUrl();

    void requestGlobalConfig(Callback<JSONObject> callback);

    /**
     * The encrypt flag selects a variant of the returned cookie String; both variants come back as
     * a plain String.
     */
    String buildCookieString(boolean encrypt);

    void showAgreementDialog(Context context, String content, String rpage);

    void setUserModel(UserInfo userModel);

    void refreshUserInfo();

    void requestUserStatus(Callback<String> callback);

    void verifyCode(String code, Callback<String> callback);

    boolean isPasswordSet();

    String parseCookie(String cookie);

    boolean isPhoneBound();

    boolean isValidPhone(String phone);

    /**
     * Both this and queryLoginStatus deliver a boxed Integer, so a callback that unboxes it must
     * handle a possible null.
     */
    void queryLoginCount(Callback<Integer> callback);

    void queryLoginStatus(Callback<Integer> callback);

    boolean isDeviceLocked();

    /**
     * The callback is typed by the nested UserInfo.LoginResponse, unlike the String or JSONObject
     * results used by most other requests.
     */
    void requestAccountDetail(String deviceID, Callback<UserInfo.LoginResponse> callback);

    boolean isRegistered();

    boolean checkAuthCookieValid();


    boolean isSmsVerified();

    int getFailCount();

    boolean isRiskCheckNeeded();

    String getCountryCode(boolean b);

    void loadAccountDetail(Context context, Callback<JSONObject> callback);

    int getUserLevel();

    boolean isLoginSuccess();

    boolean isSmsEnabled();

    String getCountryName();

    void bindThirdParty(String platform, String accessToken, String expiredTime, String thirdPartyInfo);

    /**
     * 清除Cookie
     */
    void clearAuthCookie();

    /**
     * The parameter carries a field-style m prefix; it is an ordinary argument and the name does
     * not affect callers.
     */
    boolean isAccountValid(String mInputPhoneNumber);

    String getAuthType();

    /**
     * Returns UserInfo.VipListBean, the same nested type as getLoginState, so callers of both
     * handle one shape.
     */
    UserInfo.VipListBean getThirdPartyInfo(String deviceId);

    long getLastLoginTime();

    String getSessionId();

    void checkVerifyCode(Callback<Void> callback);

    boolean isBindComplete();

    boolean isOnlineAccount();

    boolean isDeviceRegistered();

    boolean isShowingLoginPage();

    void sendVerifyCode(String phone, Callback<String> callback);

    void requestOauthToken(ModuleMessage message, Callback<String> callback);

    UserInfo.VipListBean getLoginState();

    String getDeviceId();

    boolean isVip();

    boolean isProfileComplete();

    String getRegion();

    String getUserExtraInfo();

    boolean isAutoLoginEnabled();

    boolean isSessionActive();

    boolean isCookieValid();

    void setNickname(String nickname);

    void setUserPhone(String phoneNumber);

    String getThirdPartyToken(String deviceId);

    boolean isLoggedIn();

    boolean isBackgroundLogin();

    void setLocale(String locale);

    boolean isEmailVerified();

    void requestUserInfo(Callback<String> callback);

    boolean isFirstLogin();

    boolean isThirdPartyBound(String deviceId);

    void bindPhone(String requestParams, Callback<String> callback);

    void requestSecurityInfo(Callback<JSONObject> callback);

    void unbindThirdParty();

    String getAppKey();

    boolean isUnreadMessageAvailable();

    boolean isWebLogin();

    void onLoginFinished();

    void cancelLogin(Callback<Void> callback);

    void requestUserSession(Callback<String> callback);

    boolean isForceLogin();

    void resetSession();

    boolean isPasswordLogin();

    boolean isLocalAccount();

    boolean isEmailBound();

    void queryLoginConfig(Callback<LoginConfig> callback);

    void requestNickname(Callback<String> callback);
    void logoutLocal();

    /**
     * sex is an int here, while saveAccountProfile and updateGender take it as a String, so
     * callers convert between the two forms.
     */
    void reportAccountEvent(int code, String nickname, int age, int sex);

    String getSecurityToken();

    String getAccountName();

    void clearSecurityState();

    Bundle getLoginExtras();

    boolean isTokenValid();

    boolean isVerifyPending();

    boolean isLoginGuideEnabled();

    String getAccountInfo(String key);

    int getAccountStatus();

    /**
     * Returns the expiry as a long with no unit in the signature; compare it only with values
     * known to use the same unit.
     */
    long getTokenExpireTime();

    void openLoginPage(Context context, Bundle params);

    /**
     * Takes a TreeMap and returns nothing, so parameters can only be handed back by putting them
     * into the map passed in; a TreeMap keeps its keys in sorted order, so later iteration stays
     * key-sorted.
     */
    void addCommonParams(TreeMap<String, String> params);

    void setAutoLoginEnabled(boolean enabled, Callback<Void> callback);

    void syncUserInfo(Callback<Void> callback);

    void renewToken(Callback<Void> callback);

    void requestAccountConfig(Callback<JSONObject> callback);

    /**
     * Delivers a boxed Boolean, which may be null, so unboxing it in the callback without a check
     * can throw NullPointerException.
     */
    void checkLoginStatus(Callback<Boolean> callback);

    void updateAvatar(String avatar, Callback<Void> callback);

    void updateGender(String gender, Callback<Void> callback);

    void requestPasswordLogin(String account, String password, Callback<String> callback);

    /**
     * This is one of five logout variants; only logoutAll, logoutAsync and this one take a
     * Callback, so logoutSilently and logoutLocal give the caller no completion signal.
     */
    void logout(Context context, Callback<Void> callback);
}
