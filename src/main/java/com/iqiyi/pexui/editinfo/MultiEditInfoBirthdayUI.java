/*
 * Lets the user pick a birthday in a themed date picker, shows the astrological sign for the
 * chosen month and day, and saves the date through the base class's saveInfo. saveBirthday refuses
 * any future date with a toast. If the date is valid, it formats the date as a string, converts it
 * to a timestamp and sends only that field. When the save succeeds, onInfoSaved sets the birthday
 * preference to false, shows the success toast and finishes the activity. The title bar's left
 * text finishes the activity the same way without saving.
 */
package com.iqiyi.pexui.editinfo;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.exui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Calendar;

import psdk.view.PDatePicker;
import psdk.view.PTB;

public class MultiEditInfoBirthdayUI extends MultiEditinfoFragment {

    private TextView astroText;
    private PDatePicker datePicker;

    /**
     * Checks year, then month, then day against today and stops at the first part that is later. A
     * later month is only checked when the year equals the current year, and a later day only when
     * year and month both match.
     */
    private void saveBirthday() {
        Calendar calendar = Calendar.getInstance();
        int year = datePicker.getYear();
        // The picker month is compared against Calendar.MONTH, which counts from zero, so it is
        // treated as zero-based here and in the date string below.
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        int currentYear = calendar.get(Calendar.YEAR);
        //先比较时间，不允许选将来时间
        if (year > currentYear) {
            ToastUtils.show(activity, R.string.psdk_half_info_year_cant_set_future);
            return;
        } else if (year == currentYear) {
            int currentMonth = calendar.get(Calendar.MONTH);
            if (month > currentMonth) {
                ToastUtils.show(activity, R.string.psdk_half_info_month_cant_set_future);
                return;
            } else if (month == currentMonth) {
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                if (day > currentDay) {
                    ToastUtils.show(activity, R.string.psdk_half_info_day_cant_set_future);
                    return;
                }
            }
        }
        // The month is turned from zero-based into calendar form and padded to two digits: month 2
        // gives "03" and month 10 gives "11". The day is not padded, so month 2 and day 5 give
        // "-03-5".
        String dateStr = String.valueOf(year) + "-" + (month < 9 ? "0" + (month + 1) : "" + (month + 1)) + "-" + day;
        long birthday = EditInfoUtils.convertDateToTimestamp(dateStr);
        // Nickname and gender are empty so the base class leaves them unchanged in the local user
        // copy.
        saveInfo("", String.valueOf(birthday), "");
    }

    @Override
    protected void onInfoSaved() {
        PassportPrefs.setBirthday(false);
        ToastUtils.show(activity, R.string.psdk_phone_my_account_reg_success);
        activity.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.psdk_multieditinfo_birthday, container, false);
        PTB ptb = root.findViewById(R.id.phoneTitleLayout);
        astroText = root.findViewById(R.id.tv_astro);
        // Only the picker layout is inflated through a cloned inflater with a Holo Light themed
        // context, so the picker takes that theme while the rest of the page keeps the fragment's.
        ContextThemeWrapper context = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light);
        View datePickerRoot = LayoutInflater.from(activity).cloneInContext(context)
                                            .inflate(R.layout.psdk_fragment_date, container, false);
        datePicker = datePickerRoot.findViewById(R.id.datePicker);
        // Stops the picker's child views from taking focus.
        datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        Calendar calendar = Calendar.getInstance();
        // The picker starts on today's date, which saveBirthday accepts.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        CalendarView calendarView = datePicker.getCalendarView();
        // Updates the sign whenever the calendar selection changes, using the listener's month and
        // day.
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                astroText.setText(EditInfoUtils.getAstroSign(activity, month, dayOfMonth));
            }
        });
        //刚开始显示的星座
        astroText.setText(EditInfoUtils.getAstroSign(activity, datePicker.getMonth(), datePicker.getDayOfMonth()));
        FrameLayout holder = (FrameLayout) root.findViewById(R.id.datePicker_holder);
        // The picker view was inflated without attaching, so it is placed into the holder here.
        holder.addView(datePickerRoot);
        root.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                saveBirthday();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The left title text skips this step: it shows the success toast and finishes the
        // activity without saving.
        ptb.getLeftTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ToastUtils.show(activity, R.string.psdk_phone_my_account_reg_success);
                activity.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return root;
    }

}
