/*
 * Implements AccountUi by passing each UI hook on to account helpers, device-management APIs or
 * dialogs. Several methods branch on whether LoginRegisterManager's auth cookie equals "1":
 * postRequest picks request type 25 or 24, and both success dialogs pick the "_edit" strings.
 * requestSmsVerify and handleRequestResult share one mapping of actions 18 to 21 onto platforms 50
 * and 51. The class keeps no fields, so all shared state is read from singletons at call time.
 */
package app.account.flow;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import account.ui.helper.PbUiHelper;
import account.ui.helper2.PhoneAccountHelper;
import account.ui.helper2.SelfInfoShowHelper;
import app.account.login.AccountUi;
import com.iqiyi.passportsdk.bean.VerifyScene;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.login2.AuthResultCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.mdevice.MdeviceCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceChecker;
import com.iqiyi.passportsdk.mdevice.MdeviceHelper;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pexui.editinfo.EditInfoUtils;
import com.iqiyi.pexui.info.dialog.LiteSingeAvatarUI;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.verify.PhoneUpSmsDirectActivity;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.editinfo.MultiEditInfoActivity;
import org.velreren.android.video.ui.account.extraapi.AccountApi;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class MdeviceBridgeImpl implements AccountUi {
    @Override
    public boolean isAccountSwitchAllowed() {
        // True only when the register-guide flag, the restricted account type,
        // EditInfoUtils.isEnabled, and either UI support or enabled registration all hold.
        return PassportPrefs.isGuideEditUserinfoAfterRegister() && EditInfoUtils.isRestrictedAccountType()
                && EditInfoUtils.isEnabled()
                && (PassportFacade.getUiConfig().isSupported()
                || PassportFacade.getAccountManager().getOperations().isRegisterEnabled());
    }

    @Override
    public boolean isGuestLoginAllowed() {
        return MdeviceChecker.canChangePhone();
    }

    @Override
    public void requestSmsVerify(int action, final String type, final String areaCode, final String phoneNum, final ResponseCallback<Void> callback) {
        // Worked mapping: action 18 gives cmd 29, PRIMARY, platform 50. Action 19 gives cmd 4,
        // PRIMARY, 50. Action 20 gives cmd 29, SECONDARY, 51. Any other action, 21 included, gives
        // cmd 4, SECONDARY, 51.
        int cmd = (action == 18 || action == 20) ? 29 : 4;
        String strType;
        int platform;
        if (action == 18 || action == 19) {
            strType = VerifyScene.PRIMARY;
            platform = 50;
        } else {
            strType = VerifyScene.SECONDARY;
            platform = 51;
        }
        AccountApi.requestVerify(cmd, platform, strType, type, areaCode, phoneNum, callback);
    }

    @Override
    public void showMessageDialog(String message, LoginCallback loginCallback) {
        MdeviceHelper.showMessageDialog(message, loginCallback);
    }

    @Override
    public void postRequest(String action, String userId, String cookie, ResponseCallback<JSONObject> callback) {
        // A cookie of "1" selects 25, and any other value selects 24. Calling equals on the
        // literal means a null cookie also gives 24.
        MdeviceApiNew.setMdevice("1".equals(LoginRegisterManager.getInstance().getAuthCookie()) ? 25 : 24, userId, action, cookie, callback);
    }

    @Override
    public void showLiteLoginPage(LiteAccountActivity monitor) {
        LiteSingeAvatarUI.startWithOption(monitor, "", true);
    }

    @Override
    public void hideLiteLoginPage(LiteAccountActivity llu) {
        SelfInfoShowHelper.showNicknameDialog(llu);
    }

    @Override
    public void showPageView(PUIPageActivity pageActivity) {
        // Hides the keyboard, opens MultiEditInfoActivity, and then finishes the calling page
        // activity.
        PbUiHelper.hideKeyboard(pageActivity);
        Intent intent = new Intent(pageActivity, MultiEditInfoActivity.class);
        pageActivity.startActivity(intent);
        pageActivity.finish();
    }

    @Override
    public void showAuthResult(boolean success, String msg, String inputCookie, String reason, AuthResultCallback callback) {
        MdeviceHelper.showAuthResult(success, msg, inputCookie, reason, callback);
    }

    @Override
    public void onLiteAccountReady(LiteAccountActivity llu) {
        SelfInfoShowHelper.handleSelfInfoEntry(llu);
    }

    @Override
    public void showPageDialog(final PUIPageActivity pageActivity, final String areaCode, final String phoneNumber) {
        String title;
        String message;
        // Uses the same title and message choice as showSuccessDialog. On dismiss it jumps to
        // PRIMARYDEVICE, passing the area code and phone number in a bundle.
        if ("1".equals(LoginRegisterManager.getInstance().getAuthCookie())) {
            title = pageActivity.getString(R.string.psdk_account_primarydevice_setsuccuss_edit);
            message = pageActivity.getString(R.string.psdk_account_primarydevice_setsuccusstext_edit);
        } else {
            title = pageActivity.getString(R.string.psdk_account_primarydevice_setsuccuss);
            message = pageActivity.getString(R.string.psdk_account_primarydevice_setsuccusstext);
        }
        ConfirmDialog.showTitledOkDialog(pageActivity, title, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Bundle bundle = new Bundle();
                bundle.putString("areaCode", areaCode);
                bundle.putString("phoneNumber", phoneNumber);
                pageActivity.jumpToPageWithData(AccountPageType.PRIMARYDEVICE.ordinal(), true, bundle);
            }
        });
    }

    @Override
    public void onLiteAccountPause(LiteAccountActivity llu) {
        SelfInfoShowHelper.routeEditInfoUI(llu);
    }

    @Override
    public void onLiteAccountResume(LiteAccountActivity llu) {
        SelfInfoShowHelper.showTransparentInfo(llu);
    }

    @Override
    public void setPageLoading(boolean isLoading) {
        // Passes isLoading straight to EditInfoUtils.setEnabled, the flag that
        // isAccountSwitchAllowed checks.
        EditInfoUtils.setEnabled(isLoading);
    }

    @Override
    public void requestServerData(String uid, String authCookie, String phoneNumber, ResponseCallback<JSONObject> callback) {
        // Uses a fixed value of 52, and passes authCookie before uid, in the order unbindMdevice
        // takes them.
        MdeviceApiNew.unbindMdevice(52, authCookie, uid, phoneNumber, callback);
    }

    @Override
    public boolean isPageVisible() {
        // Differs from isAccountSwitchAllowed only in skipping EditInfoUtils.isEnabled, so it can
        // be true while that method returns false.
        return PassportPrefs.isGuideEditUserinfoAfterRegister()
                && EditInfoUtils.isRestrictedAccountType()
                && (PassportFacade.getUiConfig().isSupported()
                || PassportFacade.getAccountManager().getOperations().isRegisterEnabled());
    }

    @Override
    public boolean handleRequestResult(PBActivity pageActivity, int action, String code) {
        // Maps codes to platform and action pairs: 3474 to 50 and 18, 3475 to 50 and 19, 3476 to
        // 51 and 20, 3477 to 51 and 21. These match the pairs requestSmsVerify derives. Every case
        // uses the stored phone number and "setting_account", and an unknown code returns false.
        switch (action) {
            case 3474:
                PhoneAccountHelper.requestVerifyCode(pageActivity, VipInfoUtils.getUserPhoneNumber(), code, 50, 18, "setting_account");
                return true;
            case 3475:
                PhoneAccountHelper.requestVerifyCode(pageActivity, VipInfoUtils.getUserPhoneNumber(), code, 50, 19, "setting_account");
                return true;
            case 3476:
                PhoneAccountHelper.requestVerifyCode(pageActivity, VipInfoUtils.getUserPhoneNumber(), code, 51, 20, "setting_account");
                return true;
            case 3477:
                PhoneAccountHelper.requestVerifyCode(pageActivity, VipInfoUtils.getUserPhoneNumber(), code, 51, 21, "setting_account");
                return true;
            default:
                return false;
        }
    }

    @Override
    public void showAccountDialog(AccountBaseActivity accountBaseActivity, final String phoneNumber, final String areaCode) {
        MdeviceBridgeImpl.showSuccessDialog(accountBaseActivity, phoneNumber, areaCode);
    }

    /**
     * Chooses the "_edit" strings when the auth cookie is "1". On dismiss, a registered
     * MdeviceCallback gets onSuccess("0") and the activity finishes; with no callback registered,
     * the flow moves on to gotoPhoneVerify.
     */
    private static void showSuccessDialog(final AccountBaseActivity accountBaseActivity, final String phoneNumber, final String areaCode) {
        String title;
        String message;
        if ("1".equals(LoginRegisterManager.getInstance().getAuthCookie())) {
            title = accountBaseActivity.getString(R.string.psdk_account_primarydevice_setsuccuss_edit);
            message = accountBaseActivity.getString(R.string.psdk_account_primarydevice_setsuccusstext_edit);
        } else {
            title = accountBaseActivity.getString(R.string.psdk_account_primarydevice_setsuccuss);
            message = accountBaseActivity.getString(R.string.psdk_account_primarydevice_setsuccusstext);
        }
        ConfirmDialog.showTitledOkDialog(accountBaseActivity, title, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MdeviceCallback callback = MdeviceManager.getInstance().getCallback();
                if (callback != null) {
                    callback.onSuccess("0");
                    accountBaseActivity.finish();
                } else {
                    gotoPhoneVerify(accountBaseActivity, phoneNumber, areaCode);
                }
            }
        });
    }

    private static void gotoPhoneVerify(final AccountBaseActivity pbActivity, final String phoneNumber, final String areaCode) {
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", areaCode);
        bundle.putString("phoneNumber", phoneNumber);
        // Dispatches result code 6009 with the area code and phone number; both true flags are
        // passed through unchanged.
        pbActivity.dispatchResultCode(6009, true, true, bundle);
    }

    @Override
    public void showPhoneDialog(final PBActivity pbActivity, final String authCookie, final String routeType, final String phoneNumber, final String userId) {
        // Loading shows before the delete request and is dismissed first in both the success and
        // the failure callback.
        pbActivity.showLoadingDefault(null);
        MdeviceApiNew.deleteDevice(authCookie, routeType,
                userId, phoneNumber, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess2(JSONObject jsonObject) {
                        pbActivity.dismissLoading();

                        String code = JsonUtils.readString(jsonObject, "code");
                        String message = JsonUtils.readString(jsonObject, "msg");
                        // Only "A00000" counts as success. Any other code, a missing one included,
                        // toasts the server's msg instead.
                        if ("A00000".equals(code)) {
                            pbActivity.onPage6009(true, true, null);

                        } else {
                            ToastUtils.toastMessage(PassportFacade.getContext(), message);
                            // On a failed code or a network failure, only a
                            // PhoneUpSmsDirectActivity host is finished; other hosts stay open
                            // after the toast.
                            if (pbActivity instanceof PhoneUpSmsDirectActivity) {
                                pbActivity.finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        pbActivity.dismissLoading();
                        if (pbActivity instanceof PhoneUpSmsDirectActivity) {
                            pbActivity.finish();
                        }
                        ToastUtils.toastResource(PassportFacade.getContext(), R.string.psdk_net_err);
                    }
                });
    }

    @Override
    public boolean isLiteEnabled() {
        return MdeviceHelper.isLiteEnabled();
    }

}
