/*
 * Supplies the passport SDK with login state, feature switches, themes and credentials for this
 * app. It keeps no fields, so each answer is worked out again on every call. The login, session
 * and token actions are empty, so the state answers never change: the user reads as logged out,
 * not a guest, not VIP and with no session id. PassportCallback holds a single instance and
 * returns it from getOperations.
 */
package com.calrovel.android.vrapp.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.host.PassportApi;
import com.iqiyi.passportsdk.host.UserInfoFactoryKt;
import com.iqiyi.passportsdk.theme.AppCredentials;
import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyContextCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUiCallback;

import org.velreren.video.module.icommunication.Callback;

/**
 * Feature answers for the passport SDK. Most members return fixed values and the void hooks do
 * nothing. Four flags and three themes come from the static helpers in UserInfoFactoryKt, passing
 * this handler.
 */
public class PassportDefaultHandler implements PassportApi.PassportOperations {
    @Override
    public String getSessionId() {
        // Null means no session, and it stays null because logout, clearSession and refreshToken
        // below change no state.
        return null;
    }

    @Override
    public void init() {

    }

    @Override
    public boolean isLoginPending() {
        return false;
    }

    @Override
    public boolean isSmsLoginEnabled() {
        // SMS login and registration report enabled while isLoggedIn reports false, so the answers
        // describe a logged-out user with SMS login and registration switched on.
        return true;
    }

    @Override
    public boolean isPrivacyAccepted() {
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        // The Context argument is ignored here and in isAutoLoginEnabled and isNetworkAvailable:
        // permission and auto login always read false, and the network always reads available.
        return false;
    }

    @Override
    public boolean isVipUser() {
        return false;
    }

    @Override
    public boolean isPhoneVerified() {
        return false;
    }

    @Override
    public boolean isTrialMode() {
        // The answer comes from UserInfoFactoryKt given this instance, not from a value fixed here.
        // isDeviceTrusted, isBlocked and isNotificationsEnabled follow the same pattern.
        return UserInfoFactoryKt.isLegacyMode(this);
    }

    @Override
    public boolean isAgreementAccepted() {
        return true;
    }

    @Override
    public boolean isPassportSdkActive() {
        return true;
    }

    @Override
    public boolean isAutoLoginEnabled(Context context) {
        return false;
    }

    @Override
    public boolean isEmailVerified() {
        return false;
    }

    @Override
    public boolean isRegisterEnabled() {
        return true;
    }

    @Override
    public boolean isRefreshNeeded() {
        return false;
    }

    @Override
    public boolean isDeviceTrusted() {
        return UserInfoFactoryKt.isSafeMode(this);
    }

    @Override
    public boolean isNetworkAvailable(Context context) {
        return true;
    }

    @Override
    public boolean isGuest() {
        return false;
    }

    @Override
    public boolean isOverseas() {
        return false;
    }

    @Override
    public boolean isProductionEnv() {
        // Production is reported as true and test mode as false, matching isDebugMode in
        // PassportCallback, which also returns false.
        return true;
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public void logout() {

    }

    @Override
    public boolean isCloudSynced() {
        return false;
    }

    @Override
    public boolean isBlocked() {
        return UserInfoFactoryKt.isFeatureDisabled(this);
    }

    @Override
    public boolean isNotificationsEnabled() {
        return UserInfoFactoryKt.isAutoLoginAllowed(this);
    }

    @Override
    public void refreshToken() {

    }

    @Override
    public void clearSession() {

    }

    /**
     * The delay, action, activity and handler are all ignored, and nothing is posted to the
     * Handler, so no delayed work runs.
     */
    @Override
    public void scheduleTask(long delay, String action, Activity activity, Handler handler) {

    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    @Override
    public ColorTheme getDarkTheme() {
        // The dark, light and transparent themes come from UserInfoFactoryKt, while getDefaultTheme
        // and getAppCredentials build a new object on each call.
        return UserInfoFactoryKt.createDarkTheme(this);
    }

    @Override
    public ColorTheme getDefaultTheme() {
        // Unlike the other three theme getters, this one does not consult UserInfoFactoryKt and
        // returns a ColorTheme holding whatever its no-argument constructor sets.
        return new ColorTheme();
    }

    @Override
    public ColorTheme getLightTheme() {
        return UserInfoFactoryKt.createLightTheme(this);
    }

    @Override
    public ColorTheme getTransparentTheme() {
        return UserInfoFactoryKt.createTransparentTheme(this);
    }

    @Override
    public void notifyLogout() {

    }

    /**
     * The callback is never invoked, here or in sendEmailCode, fetchData and queryData.
     */
    @Override
    public void sendSmsCode(String phone, boolean isLogin, int type, Callback<String> callback) {

    }

    @Override
    public void sendEmailCode(String email, boolean isLogin, int type, Callback<String> callback) {

    }

    /**
     * loginWithThirdParty and bindThirdParty receive both third-party callbacks and call neither.
     */
    @Override
    public void loginWithThirdParty(Context context, ThirdpartyUiCallback uiCallback, ThirdpartyContextCallback contextCallback) {

    }

    @Override
    public void bindThirdParty(Context context, ThirdpartyUiCallback uiCallback, ThirdpartyContextCallback contextCallback) {

    }

    @Override
    public void fetchData(Context context, int type, Callback callback) {

    }

    @Override
    public void queryData(int type, Callback callback) {

    }

    @Override
    public AppCredentials getAppCredentials() {
        return new AppCredentials();
    }

    /**
     * Activity results are ignored for every request code and result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
