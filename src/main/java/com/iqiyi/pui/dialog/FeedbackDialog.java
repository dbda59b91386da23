/*
 * Shows a login-problem feedback prompt with a single text field. Submit reads the field and, only
 * for non-empty text, closes the dialog and passes the text with the activity to
 * LogViewer.showLogs; Cancel just closes. The input field is set by showFeedbackDialog, so
 * getInputText only works after that call.
 */
package com.iqiyi.pui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.passportsdk.debug.LogViewer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.dialog.TwoButtonDialog;

public class FeedbackDialog {
    /**
     * Holds the text box from the most recent showFeedbackDialog call and stays null until then.
     */
    private EditText input;

    private String getInputText(){
        return this.input.getText().toString();
    }

    /**
     * The description goes to LogViewer.showLogs together with the context, not anywhere else.
     */
    private void submitFeedback(Context context, String description) {
         LogViewer.getInstance().showLogs(context, description);
     }

    public void showFeedbackDialog(final Activity activity) {
        View content = LayoutInflater.from(activity).inflate(R.layout.psdk_feedback_dialog, null);
        // Stored in the field because the Submit callback reads it later through getInputText.
        input = content.findViewById(R.id.psdk_et_phone_num);


        TwoButtonDialog.TwoButtonDialogBuilder builder = new TwoButtonDialog.TwoButtonDialogBuilder(activity);
        builder.setTitle(R.string.psdk_phone_my_account_login_problem_title)
                .setCustomView(content)
                .setNegativeButton(R.string.psdk_phone_my_account_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setPositiveButton(R.string.psdk_phone_my_account_login_problem_submit, new DialogInterface.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // With empty text the click neither dismisses nor submits; only the
                        // tracking call runs.
                        String description = getInputText();
                        if (description.length() != 0) {
                            dialog.dismiss();
                            submitFeedback(activity, description);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setSafeDismiss(false)
                .setCanceledOnTouchOutside(false)
                .show();

    }
}
