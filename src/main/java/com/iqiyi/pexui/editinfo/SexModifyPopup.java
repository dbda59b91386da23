/*
 * Full-screen popup built from one inflated layout, holding two radio buttons plus cancel and
 * confirm text views. Tapping the root layout dismisses it. The popup exposes the buttons only
 * through getters, so callers attach the selection and confirm behaviour themselves.
 */
package com.iqiyi.pexui.editinfo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import account.ui.helper.PbUiHelper;

import com.iqiyi.psdk.exui.R;

/**
 *
 * 性别修改窗口
 */

public class SexModifyPopup extends PopupWindow {
    private View contentView;
    private RadioButton girlButton;
    private RadioButton boyButton;
    private TextView cancelButton;
    private TextView okButton;

    public SexModifyPopup(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.psdk_sex_modify_popup_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView = getContentView();

        // Focusable so that the popup receives input while shown; since it fills the screen, taps
        // on its background land on root_layout, which dismisses it.
        setOutsideTouchable(false);
        setFocusable(true);

        initViews();
    }

    private void initViews() {
        girlButton = contentView.findViewById(R.id.girl);
        PbUiHelper.setRadioButtonStyle(girlButton, false);

        boyButton = contentView.findViewById(R.id.boy);
        PbUiHelper.setRadioButtonStyle(boyButton, true);

        cancelButton = contentView.findViewById(R.id.tv_cancel);
        okButton = contentView.findViewById(R.id.tv_sexy_ok);
        contentView.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Package-private getters let classes in this package read or set the selected option.
     */
    RadioButton getBoyButton() {
        return boyButton;
    }

    RadioButton getGirlButton() {
        return girlButton;
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    public TextView getOkButton() {
        return okButton;
    }
}
