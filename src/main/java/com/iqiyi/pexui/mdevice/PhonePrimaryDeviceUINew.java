/*
 * Page fragment where a logged-in user manages the account's primary device and the device lock
 * with its trusted-device list. Every refresh goes through loadDeviceInfo, which fetches the
 * status through MdeviceApiNew, stores it in deviceInfo and calls refreshView. refreshView first
 * restores the default layout with resetViews, then applies one of three layouts chosen by the
 * login state. Taps on the page's own controls go through onClick, and state-changing actions pass
 * through confirmation dialogs or VerifyCodeDialog, whose success reloads the page. The fields
 * deviceInfo, selectedTrustDevice and verifyCodeType carry state between network callbacks and
 * dialogs, and each network callback returns early once the fragment is no longer added.
 */
package com.iqiyi.pexui.mdevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.mdevice.OpenDeviceProtectCallback;
import com.iqiyi.passportsdk.mdevice.model.DeviceListResponse;
import com.iqiyi.passportsdk.mdevice.model.DeviceStatus;
import com.iqiyi.passportsdk.mdevice.parser.OnlineDeviceListParser;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.PUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;

import account.ui.helper.PbUiHelper;
import app.ui.viewtree.ViewTreeApplier;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.base.PUIPageActivity;

import psdk.view.PLL;

/**
 * Serves as the click listener for its own views and as the trusted-device adapter's listener, so
 * delete taps come back through onDeleteClick.
 */
public class PhonePrimaryDeviceUINew extends PUIPage implements View.OnClickListener, TrustDeviceAdapter2.TrustDeviceListener {

    /**
     * Checked in onActivityResult, where a RESULT_OK result reopens the verify-code dialog for the
     * pending verifyCodeType with the returned token.
     */
    private static final int REQUEST_CODE_SET_PRIMARY_DEVICE = 9494;

    private TextView detailText;
    private TextView primaryDeviceTips;
    private TextView needOpenTips;
    private ImageView switchIcon;
    //设置为当前设置的主设备
    private LinearLayout setPrimaryDeviceLayout;
    /**
     * refreshView sets this label's text and click listener only in login states 2, 3 and 4, and a
     * tap on it starts verification type 25.
     */
    private TextView setPrimaryDeviceText;
    /**
     * resetViews dims and disables this link, and only login state 1 enables it again through
     * updateLockButtons(false).
     */
    private TextView onlineDeviceText;
    // 设备数量超限
    private LinearLayout overLimitWarnLayout;
    /**
     * The switch row, whose tap action depends on whether deviceInfo has loaded and on its login
     * state.
     */
    private LinearLayout primaryDeviceSwitchLayout;
    /**
     * The tap action of this row is chosen by deviceLockText's selected flag, not by deviceInfo.
     */
    private LinearLayout deviceLockLayout;

    private TextView deviceLockText;
    private TextView openDeviceLockTip;

    /**
     * The trusted-list title, recycler and add row are visible only when refreshTrustDeviceList
     * finds protectStatus equal to 1.
     */
    private TextView trustListTitle;
    private RecyclerView protectDeviceRecycler;
    private LinearLayout addProtectDeviceLayout;

    /**
     * resetViews shows line2 and hides line1; state 1 shows line1 and hides line2 when the device
     * count is over the limit; states 3 and 4 hide both.
     */
    private PLL line1;
    private PLL line2;

    /**
     * Created on the first successful trusted-list load and then reused, with its data swapped
     * through setDevices.
     */
    private TrustDeviceAdapter2 trustDeviceAdapter;

    /**
     * The last successful getMdeviceInfo result, null until one arrives; while it is null,
     * refreshView leaves only the reset layout on screen.
     */
    private DeviceStatus deviceInfo;
    /**
     * Starts as an empty DeviceInfo rather than null, so the verify dialog can read a deviceId
     * before any device was picked for deletion.
     */
    private DeviceListResponse.DeviceInfo selectedTrustDevice = new DeviceListResponse.DeviceInfo();

    /**
     * onViewCreated already loads the data, so the first onResume skips the reload and later
     * resumes refresh the page.
     */
    private boolean firstResume = true;
    /**
     * Holds the most recently created dialog; it is dismissed in onHiddenChanged and handed to
     * deleteDevice so the dialog can close once the result arrives.
     */
    private VerifyCodeDialog verifyCodeDialog;
    /**
     * Read back by onActivityResult to reopen the dialog with the same type.
     */
    private int verifyCodeType; //当前正在校验的验证码类型

    /**
     * Set in onViewCreated before initViews runs, because every findViewById call goes through it.
     */
    private View rootView;

    /**
     * Shows the page only when checkPhoneBindAllowed passes; otherwise the dialog it opens is the
     * only outcome.
     */
    public static void openPrimaryDevicePage(PUIPageActivity activity) {
        if (checkPhoneBindAllowed(activity)) {
            activity.showPage(AccountPageType.PRIMARYDEVICE.ordinal());
        }
    }

    /**
     * Returns false and shows a dialog when the device is rooted or when no phone is bound
     * (getUserPhoneNumber is empty). Callers continue only on true. The second dialog can lead on to the
     * safe-verify page.
     */
    private static boolean checkPhoneBindAllowed(final PUIPageActivity activity) {
        // root check
        if (NetworkUtils.isRooted()) {
            // Rooted device: an OK-only dialog with no action, and the caller stops.
            ConfirmDialog.showOkDialog(activity, activity.getString(R.string.psdk_account_phonenumber_root), null, "");
            return false;
        }

        // 没绑定手机 就去绑定
        if (StringUtils.isEmpty(VipInfoUtils.getUserPhoneNumber())) {
            // The cancel button has no listener and only closes the dialog; the other button opens
            // the safe-verify page.
            ConfirmDialog.createTwoButtonDialog(activity, activity.getString(R.string.psdk_phone_my_account_primarydevice_onlybind),
                    activity.getString(R.string.psdk_btn_cancel), null, activity.getString(R.string.psdk_phone_my_account_primarydevice_bindbtn),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openSafeVerifyPage(activity);
                        }
                    });
            return false;
        }

        return true;
    }

    private static void openSafeVerifyPage(PUIPageActivity activity) {
        // The bundle carries the user's email, page_action_vcode set to 2 and the
        // isSetPrimaryDeviceToBind flag to the inspect-safe page.
        Bundle bundle = new Bundle();
        bundle.putString("email", VipInfoUtils.getUserEmailAddress());
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("isSetPrimaryDeviceToBind", true);
        activity.showPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    private void requestAddProtectDevice() {
        // Loads the devices that can be added as trusted. On "A00000" the list opens the add
        // dialog with isInit false, so a later success only sends the add-confirm pingback and
        // refreshes the list.
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        MdeviceApiNew.getOnlineTrust(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();

                String code = jsonObject.optString("code");
                if ("A00000".equals(code)) {
                    DeviceListResponse deviceList = new OnlineDeviceListParser().parse(jsonObject);
                    showAddTrustDeviceDialog(deviceList, false);
                } else {
                    // Two specific codes each send their own pingback first; any other failing
                    // code only logs and shows the server message.
                    if ("P00920".equals(code)) {
                        Pingback2.sendSimplePingback("devlock-addcnf-hglim");
                    } else if("P00917".equals(code)) {
                        Pingback2.sendSimplePingback("devlock-addcnf-nool");
                    }

                    LogUtils2.logInfo("PhonePrimaryDeviceUI", "getOnlineTrust code is " + code);

                    // Unlike deleteDevice, there is no local fallback text here, so the server msg
                    // is shown as it is.
                    String msg = jsonObject.optString("msg");
                    ToastUtils.showToast(activity, msg);
                }
            }

            @Override
            public void onFailure(Object o) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    private void resetViews() {
        // Puts every view back into the default layout before refreshView applies state-specific
        // changes, so no state leaks from the previous refresh.
        detailText.setVisibility(View.VISIBLE);
        primaryDeviceTips.setVisibility(View.VISIBLE);
        needOpenTips.setVisibility(View.VISIBLE);
        switchIcon.setVisibility(View.VISIBLE);
        openDeviceLockTip.setVisibility(View.VISIBLE);
        onlineDeviceText.setVisibility(View.VISIBLE);

        deviceLockLayout.setVisibility(View.VISIBLE);

        line2.setVisibility(View.VISIBLE);
        line1.setVisibility(View.GONE);

        setPrimaryDeviceLayout.setVisibility(View.GONE);
        protectDeviceRecycler.setVisibility(View.GONE);
        trustListTitle.setVisibility(View.GONE);
        addProtectDeviceLayout.setVisibility(View.GONE);
        overLimitWarnLayout.setVisibility(View.GONE);

        // Listeners are registered again on each refresh, while setPrimaryDeviceText gets its
        // listener only in states 2 to 4.
        primaryDeviceSwitchLayout.setOnClickListener(this);

        onlineDeviceText.setOnClickListener(this);
        deviceLockLayout.setOnClickListener(this);
        addProtectDeviceLayout.setOnClickListener(this);

        // Dims and disables the online-device and lock rows by default; only state 1 turns them
        // back on.
        updateLockButtons(true);

        detailText.setText("");

        // A layout manager is attached on every reset, so the recycler already has one when
        // setupTrustDeviceList sets the adapter.
        protectDeviceRecycler.setLayoutManager(new LinearLayoutManager(activity));

        switchIcon.setSelected(false);
        deviceLockText.setSelected(false);
    }

    /**
     * 获取主设备信息并刷新页面
     */
    private void loadDeviceInfo() {
        // 重置cookie
        LoginRegisterManager.getInstance().setAuthCookie("");
        PbUiHelper.hideKeyboard(activity);
        // Without a login, the host activity is closed and no request is sent; the auth cookie was
        // already cleared above, and only state 1 in refreshView sets it to "1" again.
        if (!PassportFacade.isLoggedIn()) {
            activity.finish();
            return;
        }

        fetchMdeviceInfo();
    }

    private void fetchMdeviceInfo() {
        // The loading indicator shown here is dismissed on every path that reaches the UI below.
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        MdeviceApiNew.getMdeviceInfo(new ResponseCallback<DeviceStatus>() {
            @Override
            public void onSuccess2(DeviceStatus deviceStatus) {
                if (!isAdded()) {
                    return;
                }
                // A null result is sent to onFailure, so it shares the dismiss, refresh and
                // network-error toast.
                if (deviceStatus == null) {
                    onFailure(null);
                    return;
                }

                // A non-success code shows the server message and keeps the previous deviceInfo
                // and layout, without a refresh.
                if (!"A00000".equals(deviceStatus.code)) {
                    ToastUtils.showToast(activity, deviceStatus.message);
                    activity.dismissLoading();
                    return;
                }

                // The shared cache is written before the second isAdded check, so it is updated
                // even when the page has detached in between.
                MdeviceCache.getInstance().setMdeviceInfo(deviceStatus);
                if (!isAdded()) {
                    return;
                }
                // The field is assigned before refreshView because refreshView reads it.
                deviceInfo = deviceStatus;
                refreshView();
                activity.dismissLoading();
            }

            @Override
            public void onFailure(Object o) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                // Refreshes with whatever deviceInfo already held, which on the first load is null
                // and leaves only the reset layout.
                refreshView();
                ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    /**
     * 根据设备信息刷新页面
     */
    private void refreshView() {
        // Each state starts from the same reset defaults. A login state outside 1 to 4 keeps the
        // reset layout. Example: state 3 hides the switch, shows the set-as-primary row with the
        // device name, and hides the online, lock, tip and divider views.
        resetViews();
        if (deviceInfo == null) {
            LogUtils2.logInfo("PhonePrimaryDeviceUI", "refreshView: mDeviceInfo is null");
            return;
        }
        int loginState = deviceInfo.getLoginState();
        LogUtils2.logInfo("PhonePrimaryDeviceUI", "refreshView: device type is " + loginState);
        switch (loginState) {
            //当前设备就是主设备
            case 1:
                // Only this state writes "1" into the auth cookie that loadDeviceInfo clears.
                LoginRegisterManager.getInstance().setAuthCookie("1");

                switchIcon.setSelected(true);
                detailText.setText(getString(R.string.psdk_primary_device_is_current));
                updateLockButtons(false);

                primaryDeviceTips.setVisibility(View.GONE);
                needOpenTips.setVisibility(View.GONE);
                line1.setVisibility(View.VISIBLE);

                // The over-limit warning shows only when onlineLimit exists and isOverLimit equals
                // 1, and line2 is hidden to make room.
                if (deviceInfo.onlineLimit != null && deviceInfo.onlineLimit.isOverLimit == 1) {
                    overLimitWarnLayout.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.GONE);
                }

                // Only state 1 loads the trusted list; the other states keep it hidden from
                // resetViews.
                refreshTrustDeviceList();

                break;
            //主设备被其它账号占用
            case 2:
                // In state 2 the lock and online rows stay visible but disabled from the reset,
                // and the detail text names the occupying user.
                switchIcon.setVisibility(View.GONE);
                setPrimaryDeviceLayout.setVisibility(View.VISIBLE);
                setPrimaryDeviceText.setOnClickListener(this);
                setPrimaryDeviceText.setText(getString(R.string.psdk_account_as_primary_device));
                String occupiedText = getString(R.string.psdk_this_by_account_occupy, deviceInfo.getUserName());
                detailText.setText(occupiedText);
                break;
            //主设备被其它设备占用
            case 3:
            // States 3 and 4 share one layout that names the primary device.
            case 4:
                switchIcon.setVisibility(View.GONE);
                setPrimaryDeviceLayout.setVisibility(View.VISIBLE);
                setPrimaryDeviceText.setOnClickListener(this);
                setPrimaryDeviceText.setText(getString(R.string.psdk_device_as_primary_device));
                String detailTextAsPrimary = getString(R.string.psdk_primary_device_is, deviceInfo.getDeviceName());
                detailText.setText(detailTextAsPrimary);

                // Unlike state 2, this branch also hides the online, lock, tip and divider views.
                onlineDeviceText.setVisibility(View.GONE);
                deviceLockLayout.setVisibility(View.GONE);
                needOpenTips.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                break;
        }
    }

    private void refreshTrustDeviceList() {
        // When protection is not on, or protectStatus is missing, the page shows the lock as off,
        // hides the list views and sends no request.
        if (deviceInfo == null || deviceInfo.protectStatus == null || deviceInfo.protectStatus.protectStatus != 1) {
            deviceLockText.setSelected(false);
            trustListTitle.setVisibility(View.GONE);
            protectDeviceRecycler.setVisibility(View.GONE);
            addProtectDeviceLayout.setVisibility(View.GONE);
            openDeviceLockTip.setVisibility(View.VISIBLE);
            return;
        }

        // The selected flag set here is what onClick reads to choose between closing and opening
        // the lock, and it is set before the fetch returns.
        deviceLockText.setSelected(true);
        trustListTitle.setVisibility(View.VISIBLE);
        protectDeviceRecycler.setVisibility(View.VISIBLE);
        addProtectDeviceLayout.setVisibility(View.VISIBLE);
        openDeviceLockTip.setVisibility(View.GONE);
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        MdeviceApiNew.getTrustDevice(new ResponseCallback<DeviceListResponse>() {

            @Override
            public void onSuccess2(DeviceListResponse deviceListResponse) {
                if (!isAdded()) {
                    return;
                }
                // A non-success code only shows the message, so the list keeps its previous
                // content.
                if ("A00000".equals(deviceListResponse.code)) {
                    setupTrustDeviceList(deviceListResponse);
                } else {
                    ToastUtils.showToast(activity, deviceListResponse.message);
                }
                activity.dismissLoading();
            }

            @Override
            public void onFailure(Object o) {
                LogUtils2.logInfo("PhonePrimaryDeviceUI", "getTrustDevice failed: " + o);
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                activity.dismissLoading();
            }
        });
    }

    private void setupTrustDeviceList(DeviceListResponse deviceListResponse) {
        // The first call creates the adapter and registers this page for delete taps; later calls
        // swap the data and redraw the list.
        if (trustDeviceAdapter == null) {
            trustDeviceAdapter = new TrustDeviceAdapter2(activity, deviceListResponse);
            trustDeviceAdapter.setListener(this);
            protectDeviceRecycler.setAdapter(trustDeviceAdapter);
        } else {
            trustDeviceAdapter.setDevices(deviceListResponse);
            trustDeviceAdapter.notifyDataSetChanged();
        }
    }

    private void updateLockButtons(boolean isOther) {
        // With isOther true the rows use alpha 0.3 and are disabled; with false they use full
        // opacity and are enabled. line2 is only faded.
        onlineDeviceText.setAlpha(isOther ? 0.3f : 1f);
        deviceLockLayout.setAlpha(isOther ? 0.3f : 1f);
        line2.setAlpha(isOther ? 0.3f : 1f);
        onlineDeviceText.setEnabled(!isOther);
        deviceLockLayout.setEnabled(!isOther);
    }

    @Override
    public void onDeleteClick(final DeviceListResponse.DeviceInfo info) {

        // The dialog names the device, and the confirm action stores it in selectedTrustDevice
        // before the first delete attempt.
        ConfirmDialog.showTwoButtonConfirmDialog(activity, getString(R.string.psdk_delete_device),
                getString(R.string.psdk_delete_device_warn, info.deviceName),
                getString(R.string.psdk_phone_my_account_cancel),
                null, getString(R.string.psdk_delete_device_continue), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedTrustDevice = info;
                        // The first attempt sends no verification data; verification is asked for
                        // only when the server answers P00159.
                        deleteDevice(null, null, null, null);
                    }
                }, null);
    }

    private void deleteDevice(String verifyCode, String phoneNum, String mobile, final VerifyCodeDialog dialog) {
        // The request uses selectedTrustDevice.deviceId, so that field must already point at the
        // target. dialog is null on the first attempt and is the VerifyCodeDialog on a verified
        // retry.
        activity.showLoadingDefault(getString(R.string.psdk_loading_wait));
        MdeviceApiNew.deleteDevice(selectedTrustDevice.deviceId, verifyCode, phoneNum, mobile,
                new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess2(JSONObject jsonObject) {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoading();
                        String code = jsonObject.optString("code");
                        if ("A00000".equals(code)) {
                            // The device is removed from the adapter locally instead of fetching
                            // the list again.
                            trustDeviceAdapter.removeDevice(selectedTrustDevice);
                            Pingback2.sendSimplePingback("devlock-deltsus");
                            ToastUtils.showToast(activity, R.string.psdk_delete_device_success);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } else if ("P00159".equals(code)) {
                            // Example: the first call returns P00159, verify type 29 opens, and
                            // the user submits "123456". onCodeSubmitted then calls
                            // deleteDevice("123456", phone, area code, dialog), with the area code
                            // passed as the mobile argument.
                            showVerifyCodeDialog(VipInfoUtils.getUserPhoneNumber(), 29);
                        } else {
                            LogUtils2.logInfo("PhonePrimaryDeviceUI", "deleteDevice code is " + code);

                            String msg = jsonObject.optString("msg");
                            // Falls back to the local failure text when the server sends no msg.
                            if (!StringUtils.isEmpty(msg)) {
                                ToastUtils.showToast(activity, msg);
                            } else {
                                ToastUtils.showToast(activity, R.string.psdk_delete_device_fail);
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object o) {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoading();
                        ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    private void showAddTrustDeviceDialog(DeviceListResponse deviceListResponse, final boolean isInit) {
        // isInit is true when the dialog comes from openDeviceLock and false when it comes from
        // requestAddProtectDevice. It reaches the dialog as the "init" argument, together with the
        // device list as "info".
        final AddTrustDeviceDialog dialog = new AddTrustDeviceDialog();
        dialog.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                String code = jsonObject.optString("code");
                if ("A00000".equals(code)) {
                    if (!isInit) {
                        Pingback2.sendSimplePingback("devlock-addcnfsus");
                    } else {
                        // The local copy is updated before refreshTrustDeviceList, which reads
                        // deviceInfo.protectStatus to decide whether to show and fetch the list.
                        if (deviceInfo != null) {
                            deviceInfo.setProtectStatus(true);
                        }
                        Pingback2.sendPassportPingback("devlock-addsus", getPingbackTag());
                    }

                    refreshTrustDeviceList();
                } else {
                    LogUtils2.logInfo("PhonePrimaryDeviceUI", "AddTrustDeviceDialog callback code is " + code);

                    String msg = jsonObject.optString("msg");
                    ToastUtils.showToast(activity, msg);
                }
                // The dialog closes after any answer, whether success or failure.
                dialog.dismiss();
            }

            @Override
            public void onFailure(Object o) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                dialog.dismiss();
            }
        });

        Bundle bundle = new Bundle();
        bundle.putBoolean("init", isInit);
        bundle.putParcelable("info", deviceListResponse);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "AddTrustDeviceDialog");
    }

    private void openDeviceLock() {
        // Four outcomes are possible: an error message, a device list for the init-mode add
        // dialog, a network failure, or onSuspended. Every outcome dismisses the loading
        // indicator.
        Pingback2.sendPingback("devlock-op", "Passport", getPingbackTag());
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        MdeviceApiNew.openDeviceProtect(new OpenDeviceProtectCallback() {
            @Override
            public void onError(String msg) {
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(activity, msg);
                activity.dismissLoading();
            }

            @Override
            public void onSuccess(DeviceListResponse deviceInfo) {
                if (!isAdded()) {
                    return;
                }
                // Protection is marked on only after the add dialog's own request succeeds, not at
                // this point.
                showAddTrustDeviceDialog(deviceInfo, true);
                activity.dismissLoading();
            }

            @Override
            public void onNetworkFailure() {
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                activity.dismissLoading();
            }

            @Override
            public void onSuspended() {
                if (!isAdded()) {
                    return;
                }

                // Here deviceInfo is the page field, whereas in onSuccess above a parameter of the
                // same name hides it. This path marks protection on and refreshes the list without
                // any dialog.
                if (deviceInfo != null) {
                    deviceInfo.setProtectStatus(true);
                }

                Pingback2.sendSimplePingback("devlock-addsus");
                refreshTrustDeviceList();
                activity.dismissLoading();
            }
        });
    }

    private void confirmCloseDeviceLock() {
        // Only the continue button acts; the keep-on button has no listener and just closes the
        // dialog.
        ConfirmDialog.createTitledDialog(activity, getString(R.string.psdk_phone_my_account_mustchangepsw0),
                getString(R.string.psdk_protect_close_warn),
                getString(R.string.psdk_continue_close),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeDeviceLock();
                    }
                }
                , getString(R.string.psdk_keep_on), null);
    }


    private void closeDeviceLock() {
        // On success the protection is marked off locally, so refreshTrustDeviceList hides the
        // list and clears the selection without a request.
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        MdeviceApiNew.closeDeviceProtect(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                String code = jsonObject.optString("code");
                if ("A00000".equals(code)) {
                    if (deviceInfo != null) {
                        deviceInfo.setProtectStatus(false);
                    }
                    refreshTrustDeviceList();
                    Pingback2.sendSimplePingback("devlock-clssus");
                    ToastUtils.showToast(activity, R.string.psdk_protect_closed);
                } else {
                    LogUtils2.logInfo("PhonePrimaryDeviceUI", "closeDeviceProtect code is " + code);

                    // The failure toast is fixed text, and the server message is not used here.
                    ToastUtils.showToast(activity, R.string.psdk_protect_close_failed);
                }
            }

            @Override
            public void onFailure(Object o) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    private void openOnlineDeviceWebPage(String url) {
        // Used only on pads or in landscape; the account manager receives a "webview" action
        // carrying the title and url.
        Bundle bundle = new Bundle();
        bundle.putString("action", "webview");
        bundle.putString("title", activity.getString(R.string.psdk_onlie_device));
        bundle.putString("url", url);
        PassportFacade.getAccountManager().handleAction(bundle);
    }

    /**
     * 当前设备不是主设备，点击开关，校验验证码后设为主设备
     */
    private void startPrimaryDeviceClose() {
        // The pingback is sent on every tap, even when checkPhoneBindAllowed then stops the flow.
        Pingback2.sendPingback("devmng-mainop", "Passport", getPingbackTag());
        if (checkPhoneBindAllowed(activity)) {
            // Type 24 is not 52, so on success the listener takes the else branch, marks the
            // master state true and reloads.
            showVerifyCodeDialog(VipInfoUtils.getUserPhoneNumber(), 24);
        }
    }

    /**
     * 当前设备是主设备，点击开关，弹框提示 确定要关闭主设备吗？
     */
    private void confirmClosePrimaryDevice() {
        // Unlike types 24 and 25, this path runs no root or phone-bind check before verification
        // type 52.
        Pingback2.sendPingback("devmng-maincls", "Passport", getPingbackTag());
        ConfirmDialog.showTwoButtonConfirmDialog(activity, getString(R.string.psdk_phone_my_account_mustchangepsw0), getString(R.string.psdk_primarydevice_close_warn),
                getString(R.string.psdk_continue_close), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 关闭主设备
                        showVerifyCodeDialog(VipInfoUtils.getUserPhoneNumber(), 52);
                    }
                }, getString(R.string.psdk_keep_on), null,
                "devmng-maincls-pop");
    }

    private void showVerifyCodeDialog(final String phoneNum, int type) {
        // Used for a new verification, where no token exists yet.
        showVerifyCodeDialogWithToken(phoneNum, type, null);
    }

    private void showVerifyCodeDialogWithToken(final String phoneNum, int type, String token) {
        // Each call replaces the dialog field and records the type for onActivityResult. The
        // bundle carries the phone, the type and the id of the selected device.
        verifyCodeDialog = new VerifyCodeDialog();
        verifyCodeType = type;
        Bundle bundle = new Bundle();
        bundle.putString("phone", phoneNum);
        bundle.putInt("type", type);
        if (selectedTrustDevice != null) {
            bundle.putString("key_to_delete_id", selectedTrustDevice.deviceId);
        }
        verifyCodeDialog.setArguments(bundle);
        verifyCodeDialog.setVerifyResultListener(new VerifyCodeDialog.VerifyResultListener() {
            @Override
            public void onCodeSubmitted(String code) {
                // Only type 29 uses the submitted code here; for other types this callback does
                // nothing in this page.
                if (type == 29) {
                    deleteDevice(code, phoneNum, VipInfoUtils.getUserAreaCode(), verifyCodeDialog);
                }
            }

            @Override
            public void onSuccess() {
                // Type 52 marks the master state false, and any other type marks it true. Example:
                // type 25 from the set-primary label marks it true and shows the opened toast.
                if (type == 52) {
                    deviceInfo.setMasterState(false);
                    Pingback2.sendSimplePingback("devmng-maincls-scs");
                    ToastUtils.showToast(activity,
                            getString(R.string.psdk_primarydevice_closed));
                } else {
                    deviceInfo.setMasterState(true);
                    Pingback2.sendSimplePingback("devmng-mainop-scs");
                    ToastUtils.showToast(activity,
                            getString(R.string.psdk_primarydevice_opened));
                }

                // The page reloads from the server after the local update, so it shows the
                // server's state.
                loadDeviceInfo();
            }
        });
        // Falls back to "" when selectedTrustDevice is null.
        String deviceId = selectedTrustDevice != null ? selectedTrustDevice.deviceId : "";
        verifyCodeDialog.showVerifyCode(type, phoneNum, activity, this, token, deviceId);
    }

    private void initViews() {
        // rootView must already be set. Surface and ripple styles are applied as each view is
        // found.
        primaryDeviceSwitchLayout = (LinearLayout) rootView.findViewById(R.id.ll_primary_device_switch);
        detailText = (TextView) rootView.findViewById(R.id.tv_primary_device_detail_text);

        switchIcon = (ImageView) rootView.findViewById(R.id.iv_primary_device_switch);
        primaryDeviceTips = (TextView) rootView.findViewById(R.id.tv_psdk_primary_device_tips);
        PbUiHelper.setSurfaceBackground(primaryDeviceTips);
        needOpenTips = (TextView) rootView.findViewById(R.id.tv_need_open_tips);
        setPrimaryDeviceText = (TextView) rootView.findViewById(R.id.tv_set_primary_device);
        setPrimaryDeviceLayout = (LinearLayout) rootView.findViewById(R.id.ll_set_primary_device);
        onlineDeviceText = (TextView) rootView.findViewById(R.id.tv_online_device);
        PbUiHelper.setRippleButtonStyle(onlineDeviceText);
        overLimitWarnLayout = (LinearLayout) rootView.findViewById(R.id.ll_device_overlimit_warn);
        deviceLockText = (TextView) rootView.findViewById(R.id.tv_device_lock);
        openDeviceLockTip = (TextView) rootView.findViewById(R.id.tv_open_device_lock_tip);
        deviceLockLayout = (LinearLayout) rootView.findViewById(R.id.ll_device_lock);
        trustListTitle = (TextView) rootView.findViewById(R.id.tv_trust_list_title);
        protectDeviceRecycler = (RecyclerView) rootView.findViewById(R.id.rcv_protect_device);
        PbUiHelper.setSurfaceBackground(protectDeviceRecycler);
        addProtectDeviceLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_protect_device);
        line1 = (PLL) rootView.findViewById(R.id.line1);
        line2 = (PLL) rootView.findViewById(R.id.line2);

        ImageView addProtectDeviceIcon = (ImageView) rootView.findViewById(R.id.iv_add_protect_device);
        if (EditTextStyler.isLargeMode()) {
            // In large mode one of three dp sizes is converted to pixels and used for both width
            // and height, so the icon stays square.
            int px = StringUtils.dpToPx(EditTextStyler.pickSize(21.0f, 23.0f, 27.0f));
            addProtectDeviceIcon.getLayoutParams().width = px;
            addProtectDeviceIcon.getLayoutParams().height = px;
        }
    }

    private String getPingbackTag() {
        // The fixed page tag for pingbacks, also sent alone when the view is created.
        return "devmng";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code with RESULT_OK acts. The token stays null when no data comes
        // back, and the dialog reopens with the stored verifyCodeType.
        if (requestCode == REQUEST_CODE_SET_PRIMARY_DEVICE) {
            if (resultCode == Activity.RESULT_OK) {
                String token = null;
                if (data != null) {
                    token = data.getStringExtra("token");
                }
                showVerifyCodeDialogWithToken(VipInfoUtils.getUserPhoneNumber(), verifyCodeType, token);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Example: with deviceInfo loaded and login state 2, a tap on the switch starts type 24;
        // with state 1 it asks to close (type 52); with nothing loaded it only reloads.
        int id = view.getId();
        if (id == R.id.ll_primary_device_switch) {
            if (deviceInfo != null && deviceInfo.getLoginState() != 1) {
                startPrimaryDeviceClose();
            } else if (deviceInfo != null) {
                confirmClosePrimaryDevice();
            } else {
                loadDeviceInfo();
            }
        } else if (id == R.id.tv_online_device) {
            // Pads and landscape screens open the web page, while other devices open the native
            // online-device page.
            if (StringUtils.isPadDevice(activity) || StringUtils.isLandscape(activity)) {
                openOnlineDeviceWebPage("https://www.videoportal.example/mobile/online-devices.html");
            } else {
                activity.showPage(AccountPageType.ONLINE_DEVICE.ordinal());
            }
        } else if (id == R.id.tv_set_primary_device) {
            // The set-primary label runs the same root and phone-bind check before verification
            // type 25.
            if (checkPhoneBindAllowed(activity)) {
                showVerifyCodeDialog(VipInfoUtils.getUserPhoneNumber(), 25);
            }
        } else if (id == R.id.ll_device_lock) {
            // The on or off state comes from the view flag set by refreshTrustDeviceList.
            if (deviceLockText.isSelected()) {
                Pingback2.sendPingback("devlock-cls", "Passport", getPingbackTag());
                confirmCloseDeviceLock();
            } else {
                openDeviceLock();
            }
        } else if (id == R.id.ll_add_protect_device) {
            Pingback2.sendPingback("devlock-addcnf", "Passport", getPingbackTag());
            requestAddProtectDevice();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads when the page becomes visible again, and on any hidden change dismisses a verify
        // dialog that is still open.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadDeviceInfo();
        }
        if (verifyCodeDialog != null && verifyCodeDialog.isAdded()) {
            verifyCodeDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Uses firstResume so the initial resume does not repeat the load started in
        // onViewCreated.
        super.onResume();
        if (!firstResume) {
            loadDeviceInfo();
        }
        firstResume = false;
    }

    @Override
    protected int getLayoutId() {
        // The layout inflated for this page, whose view ids initViews looks up.
        return R.layout.psdk_primarydevice_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: rootView is stored, views are found, the default layout is set, and
        // only then does the load start, because refreshView needs every view already bound.
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initViews();
        resetViews();
        Pingback2.sendSimplePingback(getPingbackTag());
        loadDeviceInfo();

        ViewTreeApplier.applyToActivity(activity);
        PbUiHelper.setCardBackground(rootView);
    }
}
