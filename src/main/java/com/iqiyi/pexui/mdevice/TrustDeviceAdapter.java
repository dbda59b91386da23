/*
 * RecyclerView adapter for choosing trusted devices from a DeviceListResponse. Each row shows an
 * icon, the name with a status in parentheses, the platform with its version, and a select mark.
 * Selection lives in a set of device ids: the constructor seeds it with the first maxSelectCount
 * devices, row taps toggle it within the maxSelectCount cap, and getSelectedDevices reads it back
 * in list order. Each change made by a tap is reported to an optional OnDeviceSelectListener.
 */
package com.iqiyi.pexui.mdevice;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.mdevice.model.DeviceListResponse;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import psdk.view.PDV;
import psdk.view.PRL;

public class TrustDeviceAdapter extends RecyclerView.Adapter<TrustDeviceAdapter.DeviceViewHolder> {
    private Context context;
    private DeviceListResponse deviceList;
    /**
     * Keyed by deviceId rather than position, so marks survive view recycling; devices that share
     * an id share one mark.
     */
    private Set<String> selectedIds;
    private OnDeviceSelectListener listener;

    /**
     * Reads deviceList.deviceList directly, so that list must be non-null here. Example:
     * maxSelectCount 2 with five devices preselects the first two, and with one device only that
     * one.
     */
    public TrustDeviceAdapter(Context context, DeviceListResponse deviceList) {
        this.context = context;
        this.deviceList = deviceList;
        selectedIds = new HashSet<>();
        for (int i = 0; (i < deviceList.maxSelectCount) && (i < deviceList.deviceList.size()); i++) {
            selectedIds.add(getDevice(i).deviceId);
        }

    }

    private DeviceListResponse.DeviceInfo getDevice(int position) {
        return deviceList.deviceList.get(position);
    }

    interface OnDeviceSelectListener {
        void onSelectChanged(boolean selected, DeviceListResponse.DeviceInfo deviceInfo);
    }

    /**
     * Does nothing until setOnDeviceSelectListener has supplied a listener.
     */
    private void notifySelectChanged(boolean selected, DeviceListResponse.DeviceInfo deviceInfo) {
        if (listener != null) {
            listener.onSelectChanged(selected, deviceInfo);
        }
    }

    /**
     * Primary status takes precedence over online, so a primary device that is also online gets
     * the primary label. Example: an online non-primary device named Tab gives Tab followed by the
     * online string in parentheses.
     */
    private String buildDeviceTitle(DeviceListResponse.DeviceInfo deviceInfo) {
        StringBuilder builder = new StringBuilder(deviceInfo.deviceName);
        builder.append("(");
        if (deviceInfo.primary == 1) {
            builder.append(context.getString(R.string.psdk_primary_device));
        } else if (deviceInfo.online == 1) {
            builder.append(context.getString(R.string.psdk_online));
        } else {
            builder.append(context.getString(R.string.psdk_offline));
        }
        builder.append(")");
        return builder.toString();
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        final DeviceListResponse.DeviceInfo deviceInfo = getDevice(position);
        // A null entry returns early and leaves the row's views as the recycled holder last had
        // them.
        if (deviceInfo == null)
            return;
        // An empty icon URL clears the image, so a recycled row does not keep another device's
        // icon.
        if (!StringUtils.isEmpty(deviceInfo.iconUrl))
            holder.platformIcon.setImageURI(Uri.parse(deviceInfo.iconUrl));
        else
            holder.platformIcon.setImageURI((Uri) null);
        holder.nameText.setText(buildDeviceTitle(deviceInfo));
        String platform = deviceInfo.platform + " " + deviceInfo.version;
        holder.platformText.setText(platform);
        // The mark is read from selectedIds, so rebinding a recycled holder restores the right
        // state.
        holder.selectIcon.setSelected(selectedIds.contains(deviceInfo.deviceId));
        // Each bind sets a new listener, which replaces the old one and captures this position's
        // device and holder.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Any nonzero primary value makes the row fixed: the tap is tracked but the
                // selection does not change.
                if (deviceInfo.primary != 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (holder.selectIcon.isSelected()) {
                    holder.selectIcon.setSelected(false);
                    selectedIds.remove(deviceInfo.deviceId);
                    notifySelectChanged(false, deviceInfo);
                } else if (selectedIds.size() < deviceList.maxSelectCount) {
                    holder.selectIcon.setSelected(true);
                    selectedIds.add(deviceInfo.deviceId);
                    notifySelectChanged(true, deviceInfo);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.psdk_add_trust_device_item_new, parent, false);
        return new DeviceViewHolder(item);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private PRL rootLayout;
        private PDV platformIcon;
        private ImageView selectIcon;
        private TextView nameText;
        private TextView platformText;

        DeviceViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_item_root);
            platformIcon = itemView.findViewById(R.id.iv_device_platform);
            selectIcon = itemView.findViewById(R.id.iv_select);
            nameText = itemView.findViewById(R.id.tv_device_name);
            platformText = itemView.findViewById(R.id.tv_device_platform);
            // In large mode the icon is resized to one of three dp sizes picked by EditTextStyler,
            // converted to pixels.
            if (EditTextStyler.isLargeMode()) {
                int size = StringUtils.dpToPx(EditTextStyler.pickSize(21f, 23f, 27f));
                platformIcon.getLayoutParams().width = size;
                platformIcon.getLayoutParams().height = size;
            }
        }
    }

    public void setOnDeviceSelectListener(OnDeviceSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A missing response or list gives zero rows instead of failing.
        if (deviceList == null || deviceList.deviceList == null) {
            return 0;
        }
        return deviceList.deviceList.size();
    }

    /**
     * Walks the list in display order and returns every device whose id is in the set, so devices
     * that share an id are all returned.
     */
    public List<DeviceListResponse.DeviceInfo> getSelectedDevices() {
        List<DeviceListResponse.DeviceInfo> selectedDevices = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (selectedIds.contains(getDevice(i).deviceId)) {
                selectedDevices.add(getDevice(i));
            }
        }
        return selectedDevices;
    }
}
