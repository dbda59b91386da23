/*
 * Shows each DeviceInfo of a DeviceListResponse as a tappable RecyclerView row with a platform
 * icon, the device name and, unless the device is on a web platform, a platform-and-version line.
 * The list is read from the held response on every count and bind and is never changed here. Taps
 * on a row's root layout go to the OnlineDeviceListener set through setListener, carrying that
 * row's DeviceInfo; with no listener set, they only reach the click tracking.
 */
package com.iqiyi.pexui.mdevice;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.mdevice.model.DeviceListResponse;
import com.iqiyi.passportsdk.mdevice.model.DeviceListResponse.DeviceInfo;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import psdk.view.PDV;
import psdk.view.PLV;
import psdk.view.PRL;

public class OnlineDeviceAdapter extends RecyclerView.Adapter<OnlineDeviceAdapter.OnlineDeviceViewHolder> {

    private Context context;
    private DeviceListResponse devices;
    private OnlineDeviceListener listener;

    public OnlineDeviceAdapter(Context context, DeviceListResponse devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        // A null response or a null list yields zero rows.
        if (devices != null && devices.deviceList != null) {
            return devices.deviceList.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(OnlineDeviceViewHolder holder, int position) {
        final DeviceInfo device = devices.deviceList.get(position);
        if (device == null) {
            return;
        }

        // The line view is hidden for the first row and shown for every other row.
        holder.lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        // An empty URL sets a null URI so that a recycled holder does not keep the icon of the
        // device it showed before.
        if (!StringUtils.isEmpty(device.iconUrl)) {
            holder.platformIcon.setImageURI(Uri.parse(device.iconUrl));
        } else {
            holder.platformIcon.setImageURI((Uri) null);
        }
        holder.nameView.setText(device.deviceName);
        // Built as platform, a space, then version; for example, "Android" and "11" give "Android
        // 11". It is only shown when the platform line is visible.
        String platform = device.platform + " " + device.version;

        // Both branches set visibility because a recycled holder may arrive with the line hidden
        // by a web device it showed earlier.
        if (VipInfoUtils.isWebPlatform(device.platformCode)) {
            holder.platformView.setVisibility(View.GONE);
        } else {
            holder.platformView.setVisibility(View.VISIBLE);
            holder.platformView.setText(platform);
        }

        // A new listener replaces the old one on every bind, so the holder always reports the
        // device it currently displays.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(device);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public OnlineDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.psdk_online_device_item_new, parent, false);
        return new OnlineDeviceViewHolder(view);
    }

    class OnlineDeviceViewHolder extends RecyclerView.ViewHolder {
        private PRL rootLayout;
        private PDV platformIcon;
        private TextView nameView;
        private TextView platformView;
        private PLV lineView;

        OnlineDeviceViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.root_layout);
            platformIcon = view.findViewById(R.id.iv_device_platform);
            nameView = view.findViewById(R.id.tv_device_name);
            platformView = view.findViewById(R.id.tv_device_platform);
            lineView = view.findViewById(R.id.device_line);
        }
    }

    /**
     * The listener is looked up at tap time, so a later call also applies to rows already on
     * screen.
     */
    public void setListener(OnlineDeviceListener listener) {
        this.listener = listener;
    }

    interface OnlineDeviceListener {
        void onItemClick(DeviceInfo info);
    }
}
