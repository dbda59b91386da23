package com.iqiyi.passportsdk.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.account.LoginConfig;
import com.iqiyi.passportsdk.theme.AppCredentials;
import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyContextCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUiCallback;

import org.velreren.video.module.icommunication.Callback;

/**
 * Contract the host supplies so the SDK can reach its activity, theme and state hooks. The two
 * nested interfaces group the account operations and the navigation callbacks.
 */
public interface PassportApi {

    /**
     * Account and session operations, reached through getOperations(). The theme getters return
     * ColorTheme, the same type the UserInfoFactoryKt factories build.
     */
    interface PassportOperations {
        void init();

        boolean isLoginPending();

        void showFragment(Fragment fragment);

        boolean isNetworkAvailable(Context context);

        boolean isPermissionGranted(Context context);

        void fetchData(Context context, int type, Callback callback);

        void queryData(int type, Callback callback);

        /**
         * The outcome arrives through the Callback rather than as a return value. sendEmailCode
         * follows the same shape.
         */
        void sendSmsCode(String phone, boolean isLogin, int type, Callback<String> callback);

        void sendEmailCode(String email, boolean isLogin, int type, Callback<String> callback);

        void scheduleTask(long delay, String action, Activity activity, Handler handler);

        ColorTheme getDarkTheme();

        AppCredentials getAppCredentials();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        boolean isLoggedIn();

        void logout();

        void refreshToken();

        boolean isVipUser();

        boolean isAutoLoginEnabled(Context context);

        void loginWithThirdParty(Context context, ThirdpartyUiCallback thirdpartyUiCallback, ThirdpartyContextCallback thirdpartyContextCallback);

        void bindThirdParty(Context context, ThirdpartyUiCallback thirdpartyUiCallback, ThirdpartyContextCallback thirdpartyContextCallback);

        ColorTheme getTransparentTheme();

        ColorTheme getDefaultTheme();

        ColorTheme getLightTheme();

        String getSessionId();

        boolean isSmsLoginEnabled();

        boolean isPhoneVerified();

        boolean isEmailVerified();

        boolean isRefreshNeeded();

        boolean isGuest();

        boolean isTrialMode();

        boolean isOverseas();

        boolean isBlocked();

        boolean isPrivacyAccepted();

        boolean isPassportSdkActive();

        boolean isAgreementAccepted();

        boolean isRegisterEnabled();

        boolean isTestMode();

        boolean isProductionEnv();

        boolean isCloudSynced();

        boolean isNotificationsEnabled();

        void clearSession();

        void notifyLogout();

        boolean isDeviceTrusted();

        /**
         * Told when a logout leaves youth mode: type 2 for a logout the user did not ask for,
         * 3 for one the user asked for.
         */
        default void onYouthModeLogout(int type, Callback<String> callback) {
        }

        default void clearVipInfo() {
        }

        default void clearLoginRecords() {
        }

        default void clearUserCache() {
        }
    }

    /**
     * Page lifecycle and permission callbacks, reached through getNavigation(). Each permission
     * callback takes a Context and the two flags PBActivity.PermissionCallback reported.
     */
    interface NavigationCallbacks {
        void onIntentReceived(Intent intent, String flags);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onBackPressed(Activity activity);

        void onExit();

        void onCameraPermissionRequested(Context context, boolean isOn, boolean authorizable);

        void onCameraPermissionResult(Context context, boolean isNeverShow, boolean shouldShow);

        void onStoragePermissionRequested(Context context, boolean isOn, boolean authorizable);

        void onStoragePermissionResult(Context context, boolean isNeverShow, boolean shouldShow);
    }

    void attachActivity(Activity activity);

    boolean isInitialized();

    PassportApi.NavigationCallbacks getNavigation();

    void logEvent(String name);

    void openPage(Activity activity, String itemId, int requestCode);

    void setTheme(int themeResId);

    void onDestroyActivity(Activity activity);

    void showDialog(Activity activity, String str);

    boolean isDebugMode();

    boolean isActive();

    /**
     * Unlike handleAction, this reports a boolean result for the bundle.
     */
    boolean restoreFromBundle(Bundle bundle);

    /**
     * Single entry point to the account operations.
     */
    PassportOperations getOperations();

    /**
     * The logged-in account was switched to another one of the user's accounts.
     */
    default boolean isAccountSwitched() {
        return false;
    }

    /**
     * The app runs as a secondary device of the account.
     */
    default boolean isSecondaryMode() {
        return false;
    }

    /**
     * The app is the light tablet edition.
     */
    default boolean isPadLite() {
        return false;
    }

    /**
     * The login ways that need the host's own SDK or consent (Baidu, Xiaomi, the sibling apps'
     * SSO): offered only when the host says so. None by default.
     */
    default boolean isBaiduLoginEnabled() {
        return false;
    }

    default boolean isXiaomiLoginEnabled() {
        return false;
    }

    default boolean isIqiyiSsoEnabled() {
        return false;
    }

    /**
     * The other-ways panel offers only the primary ways (finger, phone, password, WeChat, QQ).
     */
    default boolean isPrimaryLoginOnly() {
        return false;
    }

    /**
     * Told when a Facebook login through the host's SDK failed.
     */
    default void onFacebookLoginFailed() {
    }

    /**
     * Runs an action the passport pages ask the host for, such as opening a web page ("action"
     * "webview" with its "url" and "title").
     */
    void handleAction(Bundle bundle);

    /**
     * The login ways the host offers (all on unless the host turns one off).
     */
    default LoginConfig getLoginConfig() {
        return new LoginConfig();
    }

    /**
     * Opens the host's help centre (also the fallback of the appeal entries); a host without one
     * does nothing.
     */
    default void openHelpPage(Activity activity) {
    }

    /**
     * Opens the host's feedback page; a host without one does nothing.
     */
    default void openFeedback(Activity activity) {
    }

    /**
     * The host's VIP-festival offer after a registration that asked for it; a host without one
     * does nothing.
     */
    default void handleVipFestival(Activity activity) {
    }

    /**
     * The extra info of a message WeChat opened the app with.
     */
    default void handleWxMessageExt(Activity activity, String ext) {
    }

    /**
     * A WeChat result (mini-program return, or a "share" action); true when the host consumed it.
     */
    default boolean handleWxResult(Bundle bundle) {
        return false;
    }

    /**
     * The error code of a WeChat share, outside the main app.
     */
    default void onWxShareResult(int errCode) {
    }
}
