/*
 * Bottom-anchored, full-width dialog that lists problem strings and has an exit control that
 * closes it. The dialog is built in the constructor but appears only on show(). The items list is
 * shared with the adapter: setProblems replaces its contents in place and notifies the adapter.
 * Row clicks go to whatever listener the caller passes to setOnItemClickListener.
 */
package com.iqiyi.pui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Arrays;

import account.ui.helper.PbUiHelper;
import org.velreren.android.video.ui.account.R;

public class ProblemsDialog {

    private Dialog dialog;
    private ArrayAdapter<String> adapter;
    /**
     * This is the same list instance the adapter was created with, so it is changed in place
     * rather than reassigned; otherwise the adapter would keep the old list.
     */
    private ArrayList<String> items = new ArrayList<>();
    private ListView listView;

    public ProblemsDialog(final Activity activity) {
        View view = View.inflate(activity, R.layout.psdk_dialog_problems, null);
        view.findViewById(R.id.phone_my_account_region_choice_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // This uses the dialog field, which is assigned later in the constructor; a click
                // can only happen once the dialog is shown, and by then the field is set.
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        listView = view.findViewById(R.id.lv_problems);
        // Resource id 0 is passed because getView inflates its own row layout and never falls back
        // to the adapter's default.
        adapter = new ArrayAdapter<String>(activity, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when no recycled view is given; a reused row just gets
                // new text. The bottom line is hidden on every row.
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.psdk_dialog_problems_item, null);
                }
                String item = items.get(position);
                TextView textView = convertView.findViewById(R.id.tv_problem);
                textView.setText(item);
                View line = convertView.findViewById(R.id.psdk_bootom_dialog_line);
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        PbUiHelper.applyButtonStyle(view, 5);
        dialog = new Dialog(activity, R.style.psdk_passport_bottom_dialog);
        dialog.setContentView(view);
        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        // Bottom gravity with MATCH_PARENT width makes the dialog a full-width bottom sheet, and
        // the transparent window background lets the layout's own background show.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Called with no arguments, this empties the list.
     */
    public void setProblems(String... problems) {
        items.clear();
        items.addAll(Arrays.asList(problems));
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        listView.setOnItemClickListener(onItemClickListener);
    }

    public void show() {
        dialog.show();
    }
}
