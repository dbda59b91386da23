/*
 * Shows the account's online devices in a list and opens a detail page for a tapped device. When
 * the view is created, and again each time the page is unhidden, it binds the RecyclerView and
 * requests the device list. The response callback builds an OnlineDeviceAdapter whose item clicks
 * call openDeviceDetail. A loading indicator is shown before the request and dismissed on every
 * reply that arrives while the page is still added.
 */
package com.iqiyi.pexui.mdevice;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.mdevice.model.DeviceListResponse;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.PUIPage;

import org.velreren.android.video.ui.account.AccountPageType;

import account.ui.helper.PbUiHelper;

public class PhoneOnlineDeviceUI extends PUIPage {
    private View rootView = null;
    protected RecyclerView recyclerView;

    /**
     * Puts the device name and id in one bundle, which is both set as the activity's page data and
     * passed to showPageWithData; the detail page is chosen by its enum ordinal.
     */
    private void openDeviceDetail(DeviceListResponse.DeviceInfo deviceInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", deviceInfo.deviceName);
        bundle.putString("deviceId", deviceInfo.deviceId);
        activity.setPageData(bundle);
        activity.showPageWithData(AccountPageType.ONLINE_DETAIL.ordinal(), bundle);
    }

    private String getPageName() {
        return "devonline";
    }

    /**
     * Reads rootView, so onViewCreated must store it first; each call installs a fresh
     * LinearLayoutManager on the list.
     */
    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.rcv_online_device);
        PbUiHelper.setCardBackground(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    protected void loadOnlineDevices() {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        MdeviceApiNew.getOnlineDevice(new ResponseCallback<DeviceListResponse>() {
            @Override
            public void onSuccess2(DeviceListResponse response) {
                // The reply can arrive after the page is detached, and in that case the activity
                // and views are not touched.
                if (!isAdded()) {
                    return;
                }
                // Any code other than A00000 shows the server message and leaves the list as it
                // was.
                if (!"A00000".equals(response.code)) {
                    ToastUtils.showToast(activity, response.message);
                    activity.dismissLoading();
                    return;
                }
                // A new adapter replaces any previous one, so a reload after unhiding rebuilds the
                // whole list.
                OnlineDeviceAdapter adapter = new OnlineDeviceAdapter(activity, response);
                adapter.setListener(new OnlineDeviceAdapter.OnlineDeviceListener() {
                    @Override
                    public void onItemClick(DeviceListResponse.DeviceInfo deviceInfo) {
                        openDeviceDetail(deviceInfo);
                    }
                });
                recyclerView.setAdapter(adapter);
                activity.dismissLoading();
            }

            @Override
            public void onFailure(Object object) {
                // This is logged before the isAdded check, so failures are recorded even when the
                // page is gone.
                LogUtils2.log("PhoneOnlineDeviceUI", "getOnlineDevice failed: " + object);
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                activity.dismissLoading();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The list is rebuilt and fetched again only when the page becomes visible; hiding it does
        // nothing extra.
        if (!hidden) {
            initRecyclerView();
            loadOnlineDevices();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before initRecyclerView, which looks the list up through rootView.
        rootView = view;
        initRecyclerView();
        Pingback2.sendSimplePingback(getPageName());
        loadOnlineDevices();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_online_device;
    }
}
