/*
 * Shows the account details passed to the page (nickname, avatar, VIP icon and a masked phone
 * number) and lets the user either bind the number to the logged-in account or go to phone
 * verification. The fields come from the page data, or after recreation from the saved state under
 * the same keys. Continue opens a warning dialog whose confirm button sends snatchBindPhone with
 * the auth cookie and snatch token. A success response then runs requestVerify, and every verify
 * outcome shows a success toast and closes the page with result 6007. Cancel dispatches result
 * 6008 with verification arguments, and back closes the page with 6007.
 */
package com.iqiyi.pexui.register;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.mdevice.Device;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.basecore.widget.QiyiDraweeView;

import psdk.view.PLL;
import psdk.view.PTV;

public class PhoneBindNewUserUI extends AccountBaseUIPage implements View.OnClickListener {
    private PLL continueButton;
    private PLL cancelButton;
    private QiyiDraweeView iconView;
    private QiyiDraweeView levelVipView;
    private PTV nickNameView;
    private PTV phoneTipsView;

    private String nickname;
    private String uid;
    private String iconUrl;
    private String snatchToken;
    private String phoneNumber;
    private String areaCode;
    private boolean isVip;

    /**
     * Returns silently when no user is logged in, before the loading indicator is shown, so there
     * is nothing to dismiss. Otherwise the loading indicator stays up until showSuccessAndExit or
     * showErrorToast dismisses it.
     */
    private void bindSnatchedPhone() {
        if (!PassportFacade.isLoggedIn()) {
            return;
        }

        activity.showLoading(R.string.psdk_loading_wait);

        HttpRequest<JSONObject> request = PassportFacade.getPbApi().snatchBindPhone(VipInfoUtils.getAuthCookie(), snatchToken);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject response) {
                // Only the code A00000 leads on to the verify step; any other code, and any
                // request failure, shows the same failure toast.
                if ("A00000".equals(response.optString("code"))) {
                    loginWithToken(activity);
                } else {
                    showErrorToast(R.string.psdk_account_changephone_setfail);
                }
            }

            @Override
            public void onFailure(Object data) {
                showErrorToast(R.string.psdk_account_changephone_setfail);
            }
        });
        // The callback is attached before the request is sent, so the response always has a
        // handler.
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    private void showUnbindConfirm() {
        // The confirm button starts the bind; the cancel button's listener only records the click.
        ConfirmDialog.showWarnDialog(activity,
                "确认解绑原有账号并继续？",
                "解绑后，您将无法使用该手机号登录原绑定账号，若该账号没有其他登录方式，则无法找回！",
                "确认",
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        bindSnatchedPhone();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                },
                "取消",
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
    }

    /**
     * These keys must match the ones written in onSaveInstanceState, or a recreated page loses the
     * values. A missing key gives false for is_vip and null for the strings.
     */
    private void readBundle(Bundle bundle) {
        isVip = bundle.getBoolean("is_vip");
        nickname = bundle.getString("nickname");
        uid = bundle.getString("uid");
        iconUrl = bundle.getString("icon");
        snatchToken = bundle.getString("snatch_token");
        phoneNumber = bundle.getString("phone_number");
        areaCode = bundle.getString("area_code");
    }

    /**
     * Page data that is not a Bundle, including null, leaves every field at its default.
     */
    private void loadArguments() {
        Object object = activity.getPageData();
        if (object instanceof Bundle) {
            readBundle((Bundle) object);
        }
    }

    /**
     * Sets the LoginRegisterManager device through Device.create(4) before dispatching. It then
     * passes the current user's phone, area code and email, with action values 12 and 2051, under
     * result 6008.
     */
    private void openPhoneVerify() {
        sendBindPageAction();

        Bundle args = new Bundle();
        args.putString("phoneNumber", VipInfoUtils.getUserPhoneNumber());
        args.putString("areaCode", VipInfoUtils.getUserAreaCode());
        args.putString("email", VipInfoUtils.getUserEmailAddress());
        args.putInt("page_action_vcode", 12);
        args.putInt("UI_ACTION", 2051);
        activity.dispatchResultCode(6008, true, true, args);
    }

    private void dismissPage() {
        activity.dispatchResultCode(6007, true, true, null);
    }

    /**
     * The verify outcome only decides whether the local user record is patched. On failure or
     * network error, the stored user gets the bind's area code and the phone masked by
     * maskWithAsterisk; on success it is left alone. In all three cases the success toast and exit
     * run, because the bind request has already succeeded by this point.
     */
    private void loginWithToken(final AccountBaseActivity activity) {
        PassportFacade.requestVerify(VipInfoUtils.getAuthCookie(), new LoginCallback() {
            @Override
            public void onFailure(String code, String message) {
                showSuccessAndExit(activity);

                updateUserInfo(areaCode, PbUiHelper.maskWithAsterisk(phoneNumber));
            }

            @Override
            public void onNetworkError() {
                showSuccessAndExit(activity);

                updateUserInfo(areaCode, PbUiHelper.maskWithAsterisk(phoneNumber));
            }

            @Override
            public void onSuccess() {
                showSuccessAndExit(activity);
            }
        });
    }

    private void sendBindPageAction() {
        LoginRegisterManager.getInstance().setDevice(Device.create(4));
    }

    /**
     * Posted through runOnUiThread so that dismissing the loading indicator, showing the toast and
     * dispatching the result run on the main thread, whichever thread delivers the callback.
     */
    private void showSuccessAndExit(final AccountBaseActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoading();

                ToastUtils.show(activity, R.string.psdk_account_changephone_setsuccuss);

                activity.dispatchResultCode(6007, true, true, null);
            }
        });
    }

    /**
     * Takes the user from copyCurrentUser, sets the area code and phone on its login response, and
     * stores it back through updateUserInfo.
     */
    private void updateUserInfo(String areaCode, String mobileNumber) {
        UserInfo user = PassportFacade.copyCurrentUser();
        user.getLoginResponse().areaCode = areaCode;
        user.getLoginResponse().phoneNumber = mobileNumber;
        PassportFacade.updateUserInfo(user);
    }

    private void showErrorToast(final int toastId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoading();
                ToastUtils.show(activity, toastId);
            }
        });
    }

    public void initViews() {
        phoneTipsView = contentView.findViewById(R.id.phone_user_info_tips);
        // The tip string takes the area code and the masked phone number as its two format
        // arguments.
        phoneTipsView.setText(getString(R.string.psdk_bind_info_phone, areaCode, PbUiHelper.maskWithDefault("", phoneNumber)));

        nickNameView = contentView.findViewById(R.id.phone_user_info_nick_name);
        nickNameView.setText(nickname);

        iconView = contentView.findViewById(R.id.phone_user_info_icon);
        // The avatar is hidden when there is no URL, rather than showing an empty image.
        if (StringUtils.isEmpty(iconUrl)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setTag(iconUrl);
            iconView.setImageURI(iconUrl);
        }

        levelVipView = contentView.findViewById(R.id.phone_user_info_level_vip);
        // The VIP icon appears only when isVip is set and PassportPrefs holds a non-empty VIP icon
        // URL; every other case hides it.
        if (isVip) {
            if (!StringUtils.isEmpty(PassportPrefs.getVipIconUrl())) {
                levelVipView.setVisibility(View.VISIBLE);
                levelVipView.setTag(PassportPrefs.getVipIconUrl());
                levelVipView.setImageURI(PassportPrefs.getVipIconUrl());
            } else {
                levelVipView.setVisibility(View.GONE);
            }
        } else {
            levelVipView.setVisibility(View.GONE);
        }

        continueButton = contentView.findViewById(R.id.phone_user_info_continue);
        // Both buttons are routed to this page's onClick, which tells them apart by view id.
        continueButton.setOnClickListener(this);
        cancelButton = contentView.findViewById(R.id.phone_user_info_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected String getPageTitle() {
        return "PhoneBindNewUserUI";
    }

    @Override
    protected String getPageCode() {
        return "bind_phone";
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and closes the page with the same result as
        // dismissPage; other keys fall through to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissPage();
            return true;
        }

        return super.onKeyEvent(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_phone_userinfo_change;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Cancel leads to phone verification rather than simply closing the page. Continue only
        // opens the confirmation dialog, and the bind starts from that dialog.
        if (id == R.id.phone_user_info_cancel) {
            openPhoneVerify();
        } else if (id == R.id.phone_user_info_continue) {
            showUnbindConfirm();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the seven fields under the exact keys that readBundle reads back.
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_vip", isVip);
        outState.putString("nickname", nickname);
        outState.putString("uid", uid);
        outState.putString("icon", iconUrl);
        outState.putString("snatch_token", snatchToken);
        outState.putString("phone_number", phoneNumber);
        outState.putString("area_code", areaCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state takes precedence over page data so that a recreated page keeps what it had.
        // contentView must be set before initViews, which looks up every view in it and reads the
        // fields just loaded.
        if (savedInstanceState != null) {
            readBundle(savedInstanceState);
        } else {
            loadArguments();
        }
        this.contentView = view;
        initViews();
    }
}
