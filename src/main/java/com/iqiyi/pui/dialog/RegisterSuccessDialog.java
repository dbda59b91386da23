/*
 * Shows a centred, untitled registration-success dialog whose icon is loaded from the DialogImages
 * primary image URL; tapping the confirm text dismisses it. The dialog is fully built in the
 * constructor and appears only on show().
 */
package com.iqiyi.pui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.QiyiDraweeView;
import org.velreren.basecore.widget.dialog.DialogImages;

public class RegisterSuccessDialog {

    private Dialog dialog;

    public RegisterSuccessDialog(Context context) {
        View view = View.inflate(context, R.layout.psdk_register_success_dialog, null);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        QiyiDraweeView dialog_icon = view.findViewById(R.id.dialog_icon);
        dialog_icon.setImageURI(DialogImages.getPrimaryImageUrl(context));
        dialog = new Dialog(context);
        // requestFeature must run before setContentView, because Android rejects window feature
        // requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // The transparent window background means only the inflated layout's own shape is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }


}
