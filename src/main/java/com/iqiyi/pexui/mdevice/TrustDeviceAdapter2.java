/*
 * Lists each DeviceInfo of a DeviceListResponse as a RecyclerView row with an icon, a name, a
 * platform-and-version text and a trailing action that is either a delete control or a
 * primary-device label. Non-primary rows pass their DeviceInfo to the TrustDeviceListener on tap.
 * The adapter removes an entry only when removeDevice is called, so the caller decides when a
 * deletion has actually taken place. setDevices swaps in another response, and the row holder
 * enlarges the icon on tablet layouts.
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
import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import psdk.view.PDV;

public class TrustDeviceAdapter2 extends RecyclerView.Adapter<TrustDeviceAdapter2.TrustDeviceViewHolder> {

    private Context context;
    private DeviceListResponse devices;
    private TrustDeviceListener listener;

    public TrustDeviceAdapter2(Context context, DeviceListResponse devices) {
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

    /**
     * Removes the first entry equal to info and redraws all rows; an info that matches nothing
     * leaves the list as it is but still triggers the redraw.
     */
    public void removeDevice(DeviceInfo info) {
        if (devices != null && devices.deviceList != null) {
            devices.deviceList.remove(info);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(TrustDeviceViewHolder holder, int position) {
        final DeviceInfo device = devices.deviceList.get(position);
        if (device == null) {
            return;
        }

        // An empty URL sets a null URI so that a recycled holder drops the previous device's icon.
        if (!StringUtils.isEmpty(device.iconUrl)) {
            holder.platformIcon.setImageURI(Uri.parse(device.iconUrl));
        } else {
            holder.platformIcon.setImageURI((Uri) null);
        }
        holder.nameView.setText(device.deviceName);
        // For example, platform "Android" and version "11" produce "Android 11".
        String platform = device.platform + " " + device.version;
        holder.platformView.setText(platform);

        // Only primary == 0 is deletable; any other value shows the primary label with no tap
        // action.
        if (device.primary == 0) {
            holder.deleteView.setText(context.getString(R.string.psdk_delete));
            final ColorTheme colorTheme = ThemeManager.getInstance().getTheme();
            // The color comes from the current theme's errorColor through
            // StringUtils.parseColorOrZero. The theme is read on every bind, so a theme change
            // shows up the next time a row is bound.
            holder.deleteView.setTextColor(StringUtils.parseColorOrZero(colorTheme.errorColor));

            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(device);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            holder.deleteView.setText(context.getString(R.string.psdk_account_primarydevice_benji));

            final ColorTheme colorTheme = ThemeManager.getInstance().getTheme();
            int primaryTextColor = StringUtils.parseColorOrZero(colorTheme.primaryTextColor);
            holder.deleteView.setTextColor(primaryTextColor);

            // Clearing the listener matters because a recycled holder may still carry the delete
            // listener of a non-primary row it showed before.
            holder.deleteView.setOnClickListener(null);
        }
    }

    @Override
    public TrustDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.psdk_trust_device_item, parent, false);
        return new TrustDeviceViewHolder(view);
    }

    class TrustDeviceViewHolder extends RecyclerView.ViewHolder {
        private PDV platformIcon;
        private TextView deleteView;
        private TextView nameView;
        private TextView platformView;

        TrustDeviceViewHolder(View view) {
            super(view);
            platformIcon = view.findViewById(R.id.iv_device_platform);
            deleteView = view.findViewById(R.id.tv_delete);
            nameView = view.findViewById(R.id.tv_device_name);
            platformView = view.findViewById(R.id.tv_device_platform);

            // On tablet layouts the icon is made square at one of three dp sizes chosen by
            // EditTextStyler.pickByScreen and converted to pixels. The layout params are changed
            // in place once per holder, before the holder is first laid out.
            if (EditTextStyler.isTabletLayout()) {
                int iconSize = StringUtils.dpToPx(EditTextStyler.pickByScreen(21.0F, 23.0F, 27.0F));
                platformIcon.getLayoutParams().width = iconSize;
                platformIcon.getLayoutParams().height = iconSize;
            }
        }
    }

    public void setListener(TrustDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * This method does not notify the adapter, so the caller has to call notifyDataSetChanged
     * afterwards for the rows to show the new list.
     */
    public void setDevices(DeviceListResponse devices) {
        this.devices = devices;
    }

    interface TrustDeviceListener {
        void onDeleteClick(DeviceInfo info);
    }

}
