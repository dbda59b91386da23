/*
 * Routes login requests that come from other apps, or from a "/login" link, into the account
 * activity. parseResultCode handles intents that InterflowRequest can parse. parseErrorCode
 * handles "/login" URIs that carry a cburl. Each acts at once when a user is logged in, and
 * otherwise stores a ThrottledTask on LoginManager as its login task. On the link path,
 * AuthorizationActivity is started for a result, and onActivityResult reads the LoginCall kept on
 * LoginManager to open the callback URL in a webview. parseErrorCode sets finishRequested, which
 * onCreate reads, and onResume fills the activity's page-type table.
 */
package app.account.flow;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.login.AccountPageHandler;
import com.iqiyi.passportsdk.interflow.core.InterflowRequest;
import com.iqiyi.passportsdk.login.LoginCall;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.ThrottledTask;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.pexui.editinfo.PhoneEditPersonalInfoUI;
import com.iqiyi.pexui.editinfo.PhoneEditRealInfoPage;
import com.iqiyi.pexui.mdevice.PhoneNumberUI;
import com.iqiyi.pexui.mdevice.PhoneOnlineDetailUI;
import com.iqiyi.pexui.mdevice.PhoneOnlineDeviceUI;
import com.iqiyi.pexui.mdevice.PhonePrimaryDeviceUINew;
import com.iqiyi.pexui.mdevice.PhoneSecurityCenterPage;
import com.iqiyi.pexui.mdevice.PhoneUnderLoginUI;
import com.iqiyi.pexui.register.PhoneBindNewUserUI;
import com.iqiyi.pexui.register.PhoneNumberChangeUI;
import com.iqiyi.pexui.verify.PhoneVerifyPhoneNum;
import com.iqiyi.pexui.youth.PsdkYouthAppealPage;
import com.iqiyi.pexui.youth.PsdkYouthIdentityVerifyPage;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.interflow.AuthorizationActivity;

/**
 * 互通登录分发
 * ======================================================
 */
public class LoginInterflowHandler extends AccountPageHandler {

    /**
     * Keeps the host in the inherited activity field, which every method below uses to start
     * pages, finish, or read task state.
     */
    public LoginInterflowHandler(PhoneAccountActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCreate() {
        // After a "/login" link, scans at most 99 running tasks for this activity's task. It acts
        // only if this activity is the task's sole activity, and then launches the in-app URI as a
        // new task limited to this package. The loop stops at the first match.
        if (finishRequested) {
            ActivityManager m = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti_li = m.getRunningTasks(99);
            for (ActivityManager.RunningTaskInfo i : rti_li) {
                if (i.id == activity.getTaskId() && i.numActivities == 1) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("qiyimobile://self/res.madeindexpage"));
                    intent.setPackage(activity.getPackageName());
                    activity.startActivity(intent);
                    break;
                }
            }
        }

        // Clears the device-management callback on every create, whether or not the branch above
        // ran.
        MdeviceManager.getInstance().setCallback(null);
    }

    @Override
    public int parseResultCode(Intent intent) {
        // An intent that InterflowRequest cannot parse gives resultUnknown and leaves login state
        // untouched.
        if (InterflowRequest.getInstance().parse(intent)) {
            AuthorizationLoginCallback logCallback = new AuthorizationLoginCallback();
            // When logged in, the callback runs now, starting AuthorizationActivity with loginType
            // 3. This activity then closes with no animation and the method reports actionLogin.
            if (PassportFacade.isLoggedIn()) {
                logCallback.run();
                activity.finishWithAnim(0, 0);
                return actionLogin;
            } else {
                // When not logged in, the callback becomes LoginManager's login task and the
                // method falls through to actionRegister.
                LoginManager.getInstance().setLoginTask(logCallback);
            }
        } else {
            return resultUnknown;
        }

        return actionRegister;
    }

    @Override
    public int parseErrorCode(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) return resultUnknown;

        String all = uri.getPath();
        // Only the exact path "/login" passes; "/login/" or a URI with no path returns
        // resultUnknown.
        if (!"/login".equals(all)) {
            return resultUnknown;
        }

        // This is set before the cburl check, so a "/login" link without cburl still marks
        // finishRequested even though it returns resultUnknown.
        finishRequested = true;
        String url = uri.getQueryParameter("cburl");
        if (!TextUtils.isEmpty(url)) {

            // Example: for a link ending in "/login?cburl=X" while logged in, a LoginCall with
            // loginType 1 and target X is built, and AuthorizationActivity starts with
            // requestCodeLogin.
            if (PassportFacade.isLoggedIn()) {
                LoginCall logCall = new LoginCall();
                logCall.loginType = 1;
                logCall.target = url;
                // The LoginCall is also kept on LoginManager, because onActivityResult reads it
                // back from there and not from the result intent.
                LoginManager.getInstance().setLoginListener(logCall);
                Intent i = new Intent(activity, AuthorizationActivity.class);
                i.putExtra("INTENT_LOGINCALL", logCall);
                activity.startActivityForResult(i, requestCodeLogin);
                return AccountPageHandler.actionLogin;
            } else {
                // When not logged in, the cburl is stored in a WebLoginCallback login task, and
                // the method reports actionRegister.
                LoginManager.getInstance().setLoginTask(new WebLoginCallback(url));
            }
        } else {
            return resultUnknown;
        }
        return AccountPageHandler.actionRegister;
    }

    @Override
    public void onResume() {
        // Maps each AccountPageType ordinal to the class that renders it. EDIT_NICKNAME_INFO_PAGE
        // and EDIT_SELFINTRO_PAGE both map to PhoneEditRealInfoPage.
        activity.registerPage(AccountPageType.UNDERLOGIN.ordinal(), PhoneUnderLoginUI.class);
        activity.registerPage(AccountPageType.PRIMARYDEVICE.ordinal(), PhonePrimaryDeviceUINew.class);
        activity.registerPage(AccountPageType.PHONENUMBER.ordinal(), PhoneNumberUI.class);
        activity.registerPage(AccountPageType.EDIT_PERSONAL_INFO.ordinal(), PhoneEditPersonalInfoUI.class);
        activity.registerPage(AccountPageType.EDIT_NICKNAME_INFO_PAGE.ordinal(), PhoneEditRealInfoPage.class);
        activity.registerPage(AccountPageType.EDIT_SELFINTRO_PAGE.ordinal(), PhoneEditRealInfoPage.class);
        activity.registerPage(AccountPageType.CHANGE_PHONE.ordinal(), PhoneNumberChangeUI.class);
        activity.registerPage(AccountPageType.ONLINE_DEVICE.ordinal(), PhoneOnlineDeviceUI.class);
        activity.registerPage(AccountPageType.ONLINE_DETAIL.ordinal(), PhoneOnlineDetailUI.class);
        activity.registerPage(AccountPageType.VERIFY_PHONE_NUM.ordinal(), PhoneVerifyPhoneNum.class);
        activity.registerPage(AccountPageType.YOUTH_APPEAL_PAGE.ordinal(), PsdkYouthAppealPage.class);
        activity.registerPage(AccountPageType.YOUTH_VERIFY_PAGE.ordinal(), PsdkYouthIdentityVerifyPage.class);
        activity.registerPage(AccountPageType.SECURITY_CENTER.ordinal(), PhoneSecurityCenterPage.class);
        activity.registerPage(AccountPageType.CHANGE_BIND_PHONE_PAGE.ordinal(), PhoneBindNewUserUI.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for requestCodeLogin is handled; any other result leaves the listener
        // and the activity as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeLogin) {
            LoginCall login = LoginManager.getInstance().getLoginListener();
            // loginType 1 marks a call built by parseErrorCode. Its target is the cburl, which
            // opens in a webview with a null title through the account manager.
            if (login != null && login.loginType == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "webview");
                bundle.putString("title", null);
                bundle.putString("url", login.target);
                PassportFacade.getAccountManager().handleAction(bundle);
            }
            // Cleared whatever the loginType, so a later result cannot pick up this LoginCall.
            LoginManager.getInstance().setLoginListener(null);
            activity.finishWithAnim(0, 0);
        }
    }

    /**
     * Login task for the link path. When run, it opens the stored cburl in a webview, using the
     * same bundle shape as onActivityResult.
     */
    private static class WebLoginCallback extends ThrottledTask {
        private String url;

        public WebLoginCallback(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("action", "webview");
            bundle.putString("title", null);
            bundle.putString("url", url);
            PassportFacade.getAccountManager().handleAction(bundle);
        }
    }

    /**
     * Login task for the inter-app path. It reads target, param and extraParam from the
     * InterflowRequest singleton when it runs, not when it is built, so it carries whatever the
     * latest parse stored.
     */
    private static class AuthorizationLoginCallback extends ThrottledTask {
        @Override
        public void run() {
            LoginCall loginInfo = new LoginCall();
            loginInfo.loginType = 3;
            loginInfo.target = InterflowRequest.getInstance().target;
            loginInfo.sessionKey = InterflowRequest.getInstance().param;
            loginInfo.sourceKey = InterflowRequest.getInstance().extraParam;
            Intent intent = new Intent();
            intent.setClassName(PassportFacade.getContext().getPackageName(), AuthorizationActivity.class.getName());
            intent.putExtra("INTENT_LOGINCALL", loginInfo);
            // NEW_TASK lets startActivity work when the context from PassportFacade is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PassportFacade.getContext().startActivity(intent);
        }
    }

    @Override
    public void openDevicePage() {
        // The weak reference is read back at once while the field still holds the activity, so the
        // primary-device page gets the same instance.
        WeakReference<PUIPageActivity> pageActivityWeakReference = new WeakReference<>(activity);
        PUIPageActivity puiPageActivity = pageActivityWeakReference.get();
        PhonePrimaryDeviceUINew.openPrimaryDevicePage(puiPageActivity);
    }

    @Override
    public void openExtraPage() {
        // Prefills INSPECT_SAFE_PAGE with the user's phone number, area code and email from
        // VipInfoUtils, plus a page_action_vcode of 7.
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", VipInfoUtils.getUserPhoneNumber());
        bundle.putString("areaCode", VipInfoUtils.getUserAreaCode());
        bundle.putString("email", VipInfoUtils.getUserEmailAddress());
        bundle.putInt("page_action_vcode", 7);
        activity.showPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }
}
