/*
 * Binds each DeviceInfo of a DeviceListResponse into a RecyclerView row showing its platform, a
 * playing icon, last-visit and last-login lines, and either a logout action or a primary-device
 * label. The adapter keeps the response it was given and reads its deviceList on every count and
 * bind, so removeDevice edits that same list and then redraws all rows. A DetailActionListener set
 * through setListener receives logout taps and is told when the list becomes empty; with no
 * listener set, both events are dropped.
 */
package com.iqiyi.pexui.mdevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.mdevice.model.DeviceListResponse;
import com.iqiyi.passportsdk.mdevice.model.DeviceListResponse.DeviceInfo;
import com.iqiyi.psdk.exui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import psdk.view.PLV;
import psdk.view.PTV;

public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailAdapter.DetailViewHolder> {

    private DetailActionListener listener;
    private Context context;
    private DeviceListResponse devices;

    public DeviceDetailAdapter(Context context, DeviceListResponse devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        // A null response or a null list counts as zero rows, so the adapter can be built before
        // data arrives.
        if (devices != null && devices.deviceList != null) {
            return devices.deviceList.size();
        } else {
            return 0;
        }
    }

    /**
     * Removes the first entry equal to info through List.remove(Object); if nothing matches, the
     * list is unchanged but the full redraw still runs. onEmpty fires whenever the size is zero
     * afterwards, which also covers a call on an already empty list.
     */
    public void removeDevice(DeviceInfo info) {
        if (devices != null && devices.deviceList != null) {
            devices.deviceList.remove(info);
            notifyDataSetChanged();
            if (devices.deviceList.size() == 0) {
                if (listener != null) {
                    listener.onEmpty();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        // The response and list are dereferenced without checks, relying on getItemCount having
        // reported this position from a non-null list.
        final DeviceInfo device = devices.deviceList.get(position);
        if (device == null) {
            return;
        }

        // The line view is hidden only for the row at position 0 and shown for every later row.
        holder.detailLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.platformView.setText(device.platform);
        holder.playingIcon.setVisibility(device.playing == 1 ? View.VISIBLE : View.GONE);

        // Only primary == 1 gets the primary label; any other value, such as 0, gets a tappable
        // logout action. A listener set by an earlier non-primary bind stays on a recycled holder,
        // so setClickable(false) is what keeps a primary row from reacting to taps.
        if (device.primary == 1) {
            holder.loginOutView.setTextcolorLevel(1);
            holder.loginOutView.setText(context.getString(R.string.psdk_account_primarydevice_benji));
            holder.loginOutView.setClickable(false);
        } else {
            holder.loginOutView.setTextcolorLevel(4);
            holder.loginOutView.setText(context.getString(R.string.psdk_logout));
            holder.loginOutView.setClickable(true);

            // The listener captures the final device bound here, and each bind replaces it, so a
            // tap reports the entry the row currently shows.
            holder.loginOutView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLogoutClick(device);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // The resource string takes the time and then the place as its two format arguments.
        String lastVisit = context.getString(R.string.psdk_last_visit, device.lastVisitTime, device.lastVisitPlace);
        holder.lastVisitView.setText(lastVisit);

        String lastLogin = context.getString(R.string.psdk_last_login, device.lastLoginTime, device.lastLoginPlace);
        holder.lastLoginView.setText(lastLogin);
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.psdk_device_detail_item, parent, false);
        return new DetailViewHolder(view);
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {
        private PLV detailLine;
        private PTV loginOutView;
        private PTV platformView;
        private PTV lastVisitView;
        private PTV lastLoginView;
        private ImageView playingIcon;

        DetailViewHolder(View view) {
            super(view);

            loginOutView = view.findViewById(R.id.tv_login_out);
            platformView = view.findViewById(R.id.tv_platform);

            lastVisitView = view.findViewById(R.id.tv_last_visit);
            lastLoginView = view.findViewById(R.id.tv_last_login);
            playingIcon = view.findViewById(R.id.iv_playing);
            detailLine = view.findViewById(R.id.detail_line);
        }
    }

    /**
     * The listener is read when an event happens, not at bind time, so setting it later also
     * covers rows already bound.
     */
    public void setListener(DetailActionListener listener) {
        this.listener = listener;
    }

    interface DetailActionListener {
        void onEmpty();
        void onLogoutClick(DeviceInfo info);
    }
}
