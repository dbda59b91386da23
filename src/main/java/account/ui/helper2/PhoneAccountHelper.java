/*
 * Binds or unbinds a social account (type 4) or a phone number (type 29) on the signed-in account,
 * and runs SMS verification when the bind call returns false. All four public bind and unbind
 * methods share a callback from createBindCallback. Its pageActionVcode chooses bind wording (18,
 * 19) or unbind wording (20, 21), and its actionType (50 for bind, 51 for unbind) becomes the
 * verification action. Verification requests report back through SmsCodeCallback, which opens the
 * code-entry page, a slider check, or an over-limit dialog. Each callback ends the activity's
 * loading state first and returns at once if the activity is null.
 */
package account.ui.helper2;

import android.os.Bundle;
import android.view.View;

import com.iqiyi.pexui.mdevice.PhoneUnderLoginUI;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.bean.SnsBindInfo;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;

import account.ui.helper.PbUiHelper;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.extraapi.AccountApi;

public class PhoneAccountHelper {

    public static void bindSocialAccount(JSONObject json, PUIPageActivity activity, PhoneUnderLoginUI phoneUnderLoginUI) {
        // Reads uid, access_token and expires_in from the JSON; the phone number argument is empty
        // for a social bind.
        AccountApi.bindAccount(4, JsonUtils.readString(json, "uid"), JsonUtils.readString(json, "access_token"),
                JsonUtils.readString(json, "expires_in"), "", createBindCallback(activity, phoneUnderLoginUI, 4, 50, 19));
    }

    public static void bindPhone(String mPhoneNumber, PUIPageActivity activity, PhoneUnderLoginUI phoneUnderLoginUI) {
        // A phone bind sends empty strings for uid, token and expiry, and passes only the number.
        AccountApi.bindAccount(29, "", "", "", mPhoneNumber, createBindCallback(activity, phoneUnderLoginUI, 29, 50, 18));
    }

    /**
     * When the result is true, it shows a toast, records in SnsBindInfo whether the type is now
     * bound (actionType 50 gives true, 51 gives false), and refreshes the page only if its
     * fragment is still added. When the result is false, it requests SMS verification, passing
     * actionType as the verify action and pageActionVcode as the action of the next page.
     */
    private static ResponseCallback<Boolean> createBindCallback(PUIPageActivity activity,
            PhoneUnderLoginUI phoneUnderLoginUI, int bindType, int actionType, int pageActionVcode) {
        return new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess2(Boolean obj) {
                if (activity == null) {
                    return;
                }
                activity.dismissLoading();
                if (obj) {
                    if (pageActionVcode != 18 && pageActionVcode != 19) {
                        ToastUtils.showToast(activity, R.string.psdk_phone_my_account_unbind_success);
                    } else {
                        ToastUtils.showToast(activity, R.string.psdk_phone_my_account_bind_success);
                    }
                    SnsBindInfo.update(bindType, actionType == 50);
                    if (phoneUnderLoginUI != null && phoneUnderLoginUI.isAdded()) {
                        phoneUnderLoginUI.bindSnsAccounts();
                    }
                } else {
                    requestSmsVerify(actionType, pageActionVcode, activity);
                }
            }

            @Override
            public void onFailure(Object obj) {
                if (activity == null) {
                    return;
                }
                activity.dismissLoading();
                // A String failure is treated as the server's message and shown in a dialog titled
                // with the bind or unbind failure text. Any other failure shows the network toast.
                if (obj instanceof String) {
                    String title = (pageActionVcode == 18 || pageActionVcode == 19)
                            ? activity.getString(R.string.psdk_phone_my_account_bind_fail)
                            : activity.getString(R.string.psdk_phone_my_account_unbind_fail);

                    ConfirmDialog.showTitledOkDialog(activity, title, (String) obj, null);
                } else {
                    ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        };
    }

    /**
     * Sends the code to the account's own phone number and area code. pageVcodeAction becomes both
     * the verify action and the callback's sourceType, and pageAction is the action given to the
     * code-entry page.
     */
    public static void requestSmsVerify(int pageVcodeAction, int pageAction, final PUIPageActivity activity) {
        String verifyPhoneNumber = VipInfoUtils.getUserPhoneNumber();
        String areaCode = VipInfoUtils.getUserAreaCode();
        LoginRegisterManager.getInstance().requestFingerVerify(pageVcodeAction, verifyPhoneNumber, areaCode, new SmsCodeCallback(activity,
                verifyPhoneNumber, areaCode, pageVcodeAction, pageAction, "setting_account"));
    }

    /**
     * Token-carrying variant. isOversea goes both into the request and into the callback's
     * sourceType, while pageVcodeAction becomes the callback's pageAction.
     */
    public static void requestVerifyCode(final PBActivity activity, final String verifyPhoneNumber, String token, int isOversea, int pageVcodeAction, String requestTagRr) {
        String areaCode = VipInfoUtils.getUserAreaCode();
        LoginRegisterManager.getInstance().requestFingerVerifyWithExtra(isOversea, verifyPhoneNumber, areaCode, token, new SmsCodeCallback(activity, verifyPhoneNumber,
                areaCode, isOversea, pageVcodeAction, requestTagRr));
    }

    /**
     * Used by both verification requests. It holds the values needed to open the next page;
     * statisticsTag is sent as the pingback source when the limit is reached.
     */
    private static class SmsCodeCallback implements com.iqiyi.passportsdk.login2.SmsCodeCallback {
        PBActivity activity;
        String phoneNumber;
        String areaCode;
        String statisticsTag;
        int sourceType;
        int pageAction;

        private SmsCodeCallback(PBActivity activity, String phoneNumber, String areaCode, int isOversea,
                                int pageAction, String requestTagRr) {
            this.activity = activity;
            this.phoneNumber = phoneNumber;
            this.areaCode = areaCode;
            this.sourceType = isOversea;
            this.pageAction = pageAction;
            this.statisticsTag = requestTagRr;
        }

        @Override
        public void onSuccess() {
            if (activity == null) {
                return;
            }
            activity.dismissLoading();
            ToastUtils.showToast(activity, R.string.psdk_phone_email_register_vcodesuccess);
            PbUiHelper.hideKeyboard(activity);
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("areaCode", areaCode);
            // Page 36 reads the phone number, area code and page action from this bundle.
            bundle.putInt("page_action_vcode", pageAction);
            activity.launchPage36(activity, 36, true, bundle);
        }

        @Override
        public void onNetworkError(Object obj) {
            if (activity == null) {
                return;
            }
            activity.dismissLoading();
            ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
        }

        @Override
        public void onFailure(String code, String msg) {
            if (activity == null) {
                return;
            }
            activity.dismissLoading();
            LoginInfo loginInfo = UserSession.getInstance().getBindInfo();
            // Code "P00223" opens a slider check unless the verify level is 3. The request code is
            // pageAction plus 3456, so a phone bind that falls back to verification (pageAction
            // 18) uses 3474. Every other failure shows the server's message.
            if ("P00223".equals(code) && loginInfo.getVerifyLevel() != 3) {
                PbUiHelper.startSlideSecureDetect(activity, null,
                        pageAction + 3456,
                        loginInfo.getVerifyToken(), sourceType);
            } else {
                ToastUtils.showToastText(activity, msg);
            }
        }

        @Override
        public void onOverLimit(String code, String msg) {
            if (activity == null) {
                return;
            }
            activity.dismissLoading();
            Pingback2.sendPassportPingback("psprt_P00174", statisticsTag);
            // A page code the activity accepts gets the three-button dialog. Otherwise only a
            // toast is shown, using the default over-limit text when msg is empty.
            if (activity.isValidPageCode(pageAction)) {
                showSmsOverLimitDialog(activity, false, phoneNumber, areaCode, pageAction, msg);
            } else {
                msg = StringUtils.isEmpty(msg) ?
                        activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_over_limit_tips) : msg;

                ToastUtils.showToastText(activity, msg);
            }

        }
    }

    /**
     * Does nothing if the activity is no longer alive. isLogin chooses the third button's label
     * (quit or cancel) and is passed to the pages the buttons launch; from onOverLimit it is
     * always false.
     */
    private static void showSmsOverLimitDialog(final PBActivity activity, final boolean isLogin,
                                               final String phoneNumber, final String areaCode,
                                               final int pageAction, String msg) {
        if (!StringUtils.isActivityAlive(activity)) {
            return;
        }

        msg = StringUtils.isEmpty(msg) ?
                activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_over_limit_tips) : msg;
        String quitMsg = isLogin ? activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_quit) :
                activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_btn_cancel);
        Pingback2.sendSimplePingback("sxdx_dxsx");

        // The first button launches phone verification. The second enables SMS and launches phone
        // inspection. Both buttons turn off auto-login first; the third button has no listener.
        DialogHelper.showThreeButtonDialog(activity,
                "", activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_title_tip), msg,
                activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_use_up),
                activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_other_phone_up), quitMsg,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserSession.getInstance().setAutoLogin(false);
                        activity.launchPhoneVerify(isLogin, phoneNumber, areaCode, pageAction);
                        UserSession.getInstance().setActivity(activity);
                        Pingback2.sendPassportPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserSession.getInstance().setAutoLogin(false);
                        UserSession.getInstance().setSmsEnabled(true);
                        activity.launchPhoneInspect(isLogin, phoneNumber, areaCode, pageAction);
                        Pingback2.sendPassportPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
                    }
                }, null);

    }

    public static void unbindSocialAccount(PUIPageActivity activity, PhoneUnderLoginUI phoneUnderLoginUI) {
        // Unbinding uses actionType 51, so a successful result records the type as no longer
        // bound.
        AccountApi.unbindAccount(4, createBindCallback(activity, phoneUnderLoginUI, 4, 51, 21));
    }

    public static void unbindPhone(PUIPageActivity activity, PhoneUnderLoginUI phoneUnderLoginUI) {
        AccountApi.unbindAccount(29, createBindCallback(activity, phoneUnderLoginUI, 29, 51, 20));
    }
}
