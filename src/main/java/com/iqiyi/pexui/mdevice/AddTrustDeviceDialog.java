/*
 * Shows a bottom-sheet dialog that lists the devices in the "info" argument, lets the user tick
 * some of them and submits the chosen ones as trusted devices. The result goes to the callback set
 * through setCallback. onAttach stores the hosting activity, and onCreateDialog then reads the
 * arguments, inflates the layout and calls initViews to wire the buttons, the drag listener and
 * the list adapter. Ticking a device in the adapter calls onSelectChanged, which keeps
 * selectedDevices current and turns the add button on or off. Dragging the sheet moves it down and
 * fades the dim; settleDrag then snaps it back or closes it.
 */
package com.iqiyi.pexui.mdevice;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.mdevice.model.DeviceListResponse;
import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;

/**
 * 添加信任设备弹窗
 */

public class AddTrustDeviceDialog extends DialogFragment implements View.OnClickListener, TrustDeviceAdapter.OnDeviceSelectListener {
    /**
     * The dragged sheet, which is the inflated root view; its translationY is the drag offset that
     * the touch handler, the clamp and settleDrag all read and write.
     */
    private View contentView;

    private PBActivity activity;
    /**
     * During a move this holds the current raw Y, not the press position; lastRawY keeps the
     * previous event's value so each move adds only its own step.
     */
    private float downRawY;
    private float lastRawY;
    /**
     * Drag distance, in pixels, at which releasing the sheet closes the dialog; 230dp is 690px at
     * a density of 3.0. Read from the application context: the dialog has none of its own yet.
     */
    private final int dismissThreshold = StringUtils.dpToPxInContext(PassportFacade.getContext(), 230.0F);
    /**
     * Parsed from the "info" argument; initViews reads its phoneNumber and hands it to the
     * adapter, so onCreateDialog needs the argument to be present.
     */
    private DeviceListResponse deviceInfo;
    /**
     * Starts as the list returned by the adapter and is then updated by onSelectChanged; both
     * submit paths read it through buildDeviceParams.
     */
    private List<DeviceListResponse.DeviceInfo> selectedDevices;
    private TextView addButton;
    private Window window;
    /**
     * Read from the "init" argument; when true, the add button calls initTrustDevice with ids only
     * instead of addTrustDevice with ids and names.
     */
    private boolean isInitMode;
    /**
     * Receives the submit result; it must be set before the add button is tapped, because the
     * dialog itself does not close the loading view or handle the response.
     */
    private ResponseCallback<JSONObject> callback;

    /**
     * Sends the ids and the names as two parallel comma-joined strings, so the n-th name belongs
     * to the n-th id.
     */
    private void submitTrustDevice() {
        String deviceIds = buildDeviceParams(true);
        String deviceNames = buildDeviceParams(false);
        MdeviceApiNew.addTrustDevice(deviceIds, deviceNames, callback);
    }

    /**
     * Keeps the offset between 0 (sheet fully shown) and the sheet's height (sheet fully pushed
     * below its resting place).
     */
    private float clampTranslation(float translation) {
        if (translation > getContentHeight()) {
            translation = getContentHeight();
        } else if (translation < 0) {
            translation = 0;
        }
        return translation;
    }

    /**
     * Joins either ids or names of the selected devices with commas, for example ids d1 and d2
     * give "d1,d2". An empty or null selection gives "". A null name is written as the text
     * "null", both for the first element through + "" and for later ones through append.
     */
    private String buildDeviceParams(boolean deviceId) {
        if (selectedDevices == null || selectedDevices.size() == 0) {
            return "";
        }
        StringBuilder deviceParams;
        // 这里处理第一个设备的时候不需要添加分隔符
        if (deviceId) {
            deviceParams = new StringBuilder(selectedDevices.get(0).deviceId);
        } else {
            deviceParams = new StringBuilder(selectedDevices.get(0).deviceName + "");
        }
        for (int i = 1; i < selectedDevices.size(); i++) {
            if (deviceId) {
                deviceParams.append(",").append(selectedDevices.get(i).deviceId);
            } else {
                deviceParams.append(",").append(selectedDevices.get(i).deviceName);
            }
        }
        return deviceParams.toString();
    }

    /**
     * Returns 0 before a view is attached, so settleDrag treats the sheet as not dragged.
     */
    private float getContentTranslationY() {
        if (contentView != null) {
            return contentView.getTranslationY();
        }
        return 0f;
    }

    private float getContentHeight() {
        return contentView.getHeight();
    }

    private void submitInitTrustDevice() {
        String deviceIds = buildDeviceParams(true);
        MdeviceApiNew.initTrustDevice(deviceIds, callback);
    }

    /**
     * Also sets contentView, and setupDragListener depends on it, so it must be assigned before
     * the drag listener is installed.
     */
    private void initViews(View rootView) {
        contentView = rootView;
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        addButton = rootView.findViewById(R.id.tv_add);
        addButton.setOnClickListener(this);
        setupDragListener();
        TextView hintView = rootView.findViewById(R.id.tv_hint);
        // Wraps the number in a green font tag; Html.fromHtml renders it once the resource string
        // has been formatted.
        String phoneNumberText = "<font color='#00cc36'>"+ deviceInfo.phoneNumber +"</font>";
        hintView.setText(Html.fromHtml(getString(R.string.psdk_add_verify_device_tips, phoneNumberText)));
        RecyclerView deviceRecyclerView = rootView.findViewById(R.id.rcv_add_trust);
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        TrustDeviceAdapter trustDeviceAdapter = new TrustDeviceAdapter(activity, deviceInfo);
        // Takes the adapter's list so that devices the adapter starts with as selected count as
        // selected before any tap.
        selectedDevices = trustDeviceAdapter.getSelectedDevices();
        trustDeviceAdapter.setOnDeviceSelectListener(this);
        deviceRecyclerView.setAdapter(trustDeviceAdapter);
    }

    /**
     * Sets the enabled state and colours the text with the theme's primary colour when enabled or
     * its divider colour when disabled.
     */
    private void updateAddButton(boolean enable) {
        if (addButton != null) {
            // 更新按钮状态
            addButton.setEnabled(enable);
        }
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String enableThemeColor = theme.primaryColor;
        String disableThemeColor = theme.dividerColor;
        addButton.setTextColor(StringUtils.parseColorOrZero(enable ? enableThemeColor : disableThemeColor));
    }

    /**
     * Changes only dimAmount on the window's current attributes and sets them back, so the
     * dialog's gravity and size stay as they are.
     */
    private void setDimAmount(float amount) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = amount;
        window.setAttributes(layoutParams);
    }

    /**
     * Clamps the offset, moves the sheet and sets the dim to 0.5 × (1 − offset / height). For a
     * 1200px sheet dragged 600px the dim is 0.25, and fully hidden it is 0.
     */
    private void setContentTranslation(float translation) {
        float clampedTranslation = clampTranslation(translation);
        if (contentView != null) {
            contentView.setTranslationY(clampedTranslation);
            // 计算遮罩透明度
            float progress = 1.0f - (clampedTranslation / getContentHeight());
            setDimAmount(0.5f * progress);
        }
    }

    /**
     * Returning true consumes every event, including the first ACTION_DOWN, so this view keeps
     * receiving MOVE and UP. The 1.2 factor makes the sheet move faster than the finger: a 50px
     * finger move shifts it by 60px.
     */
    private void setupDragListener() {
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawY = event.getRawY();
                        lastRawY = downRawY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        downRawY = event.getRawY();
                        float diffY = (downRawY - lastRawY) * 1.2f;
                        float newTranslation = getContentTranslationY() + diffY;
                        setContentTranslation(newTranslation);
                        lastRawY = downRawY;
                        break;
                    case MotionEvent.ACTION_UP:
                        settleDrag();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Adds a device only if it is not already in the list and removes it on deselect, so repeated
     * callbacks leave no duplicates. The button is enabled only while at least one device is
     * selected.
     */
    @Override
    public void onSelectChanged(boolean selected, DeviceListResponse.DeviceInfo deviceInfo) {
        if (selectedDevices == null) {
            selectedDevices = new ArrayList<>();
        }
        if (selected && !selectedDevices.contains(deviceInfo)) {
            selectedDevices.add(deviceInfo);
        }
        if (!selected) {
            selectedDevices.remove(deviceInfo);
        }
        updateAddButton(selectedDevices.size() > 0);
    }

    /**
     * The sheet closes when it has been dragged at least dismissThreshold. It then animates over
     * 250ms either to its full height or back to 0. Each frame goes through setContentTranslation,
     * so the dim follows, and dismiss runs only after the animation ends and only when the
     * threshold was reached.
     */
    public void settleDrag() {
        boolean dismiss = Math.abs(getContentTranslationY()) >= dismissThreshold;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(getContentTranslationY(), dismiss ? getContentHeight() : 0).setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setContentTranslation(value);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                if (dismiss) {
                    dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        valueAnimator.start();
    }

    public void setCallback(ResponseCallback<JSONObject> callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be a PBActivity; onClick and the layout helpers use it for
        // the loading view and as a Context.
        activity = (PBActivity) context;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Close and cancel only dismiss the dialog. Add shows a loading view that the caller's
        // callback is expected to hide, and it does not dismiss the dialog.
        int id = v.getId();
        if (id == R.id.iv_close || id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_add) {
            activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
            if (isInitMode) {
                submitInitTrustDevice();
            } else {
                submitTrustDevice();
            }
        }
        // Reports the click to the Sensors Data auto-tracker after the action runs, for every view
        // id.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Runs after onAttach, so activity is already set when it is used as the dialog's Context.
        Dialog dialog = new Dialog(activity, com.iqiyi.psdk.baseui.R.style.psdk_add_trust_dialog);
        View rootView = View.inflate(activity, R.layout.psdk_add_trust_device_dialog, null);
        dialog.setContentView(rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceInfo = bundle.getParcelable("info");
            isInitMode = bundle.getBoolean("init");
            LogUtils2.log("AddTrustDeviceDialog", "init:" + isInitMode);
        }
        initViews(rootView);
        // Anchors the window to the bottom at full width with a 520dp height and a transparent
        // background, then starts the dim at 0.5, the value a sheet at offset 0 gets from
        // setContentTranslation.
        if (dialog.getWindow() != null) {
            window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = StringUtils.dpToPx(520.0F);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setDimAmount(0.5f);
        }
        return dialog;
    }

    /**
     * This override and the lifecycle overrides below call super first and then report the event
     * to the Sensors Data fragment tracker.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
