/*
 * Three-button question dialog whose builder supplies default cancel, neutral and confirm style
 * tokens and overrides none of the button setters.
 */
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * 三按钮询问框
 */
public class ExtendedQuestionDialog extends BaseDialog {

    public ExtendedQuestionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class ExtendedQuestionDialogBuilder extends BaseDialogBuilder<ExtendedQuestionDialog> {

        @Override
        protected void setDefaults() {
            negativeText2 = "base_view_alert_q3_cancel_black";
            neutralText2 = "base_view_alert_q3_neutral_black";
            positiveText2 = "base_view_alert_q3_confirm_black";
        }

        public ExtendedQuestionDialogBuilder(Activity context) {
            // Passes style resource 1 and true for canceledTouchOutside to the parent builder,
            // which then calls setDefaults.
            super(context, 1, true);
        }

        @Override
        ExtendedQuestionDialog createDialog(Activity context, int styleResId) {
            return new ExtendedQuestionDialog(context, styleResId);
        }

    }

}
