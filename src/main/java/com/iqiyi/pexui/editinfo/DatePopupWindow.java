/*
 * Shows a full-screen date picker popup that starts at the caller's year, month and day and allows
 * no date later than the moment it opens. Confirm hands the picker's current values to the
 * caller's OnDateSetListener, closes the popup, and then reports true to the page if the page
 * implements DatePopupCallback. Cancel reports false before closing. A tap on the root layout
 * closes the popup without any report.
 */
package com.iqiyi.pexui.editinfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.PUIPage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import psdk.view.PDatePicker;

public class DatePopupWindow extends PopupWindow {
    private DatePopupCallback callback;

    public interface DatePopupCallback {
        void onDatePopupResult(boolean isConfirm);
    }

    public DatePopupWindow(Activity activity, PUIPage page, DatePickerDialog.OnDateSetListener dateListener, int year, int month, int day) {
        // Keeps the default confirm label.
        this(activity, page, dateListener, year, month, day, false);
    }

    /**
     * isConfirm only swaps the confirm label for the save string; the popup otherwise behaves the
     * same.
     */
    public DatePopupWindow(Activity activity, PUIPage page, DatePickerDialog.OnDateSetListener dateListener, int year, int month, int day, boolean isConfirm) {
        super(activity.getLayoutInflater().inflate(R.layout.psdk_date_modify_popup, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setFocusable(true);

        if(page instanceof DatePopupCallback){
            callback = (DatePopupCallback)page;
        }

        final LinearLayout datePickerLayout = getContentView().findViewById(R.id.ll_picker);

        final TextView cancelView = getContentView().findViewById(R.id.tv_cancel);
        final TextView confirmView = getContentView().findViewById(R.id.tv_sexy_ok);
        if(isConfirm){
            confirmView.setText(activity.getString(R.string.psdk_phone_my_account_save));
        }

        // The picker layout is inflated through a cloned inflater wrapped in the Holo Light theme,
        // so the picker's views take that theme and not the activity's.
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light);
        View dateView = LayoutInflater.from(activity).cloneInContext(ctw).inflate(R.layout.psdk_fragment_date, null, false);
        final PDatePicker datePicker = dateView.findViewById(R.id.datePicker);
        // Blocks focus on the picker's child views, so their fields cannot take keyboard focus.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker.updateDate(year, month, day);
        // Caps the selectable range at the current moment, so no future date can be chosen.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePickerLayout.addView(dateView);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(callback != null){
                    callback.onDatePopupResult(false);
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // dateListener is called with no null check, so it must be non-null; it gets the
                // values shown in the picker at the moment confirm is pressed.
                dateListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                dismiss();
                if(callback != null){
                    callback.onDatePopupResult(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        getContentView().findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
