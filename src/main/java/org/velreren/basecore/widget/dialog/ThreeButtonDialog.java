/*
 * Three-button alert dialog; its builder fills all three button style tokens by default and leaves
 * the inherited button setters unchanged.
 */
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * 三按钮警告框
 */
public class ThreeButtonDialog extends BaseDialog {
    public ThreeButtonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class ThreeButtonDialogBuilder extends BaseDialogBuilder<ThreeButtonDialog> {

        @Override
        protected void setDefaults() {
            negativeText2 = "base_view_alert_n3_cancel_black";
            neutralText2 = "base_view_alert_n3_neutral_black";
            positiveText2 = "base_view_alert_n3_confirm_black";
        }

        public ThreeButtonDialogBuilder(Activity context) {
            // Uses the two-argument parent constructor with style resource 1, so setDefaults still
            // runs.
            super(context, 1);
        }

        @Override
        ThreeButtonDialog createDialog(Activity context, int styleResId) {
            return new ThreeButtonDialog(context, styleResId);
        }

        @Override
        public ThreeButtonDialog create() {
            // Only narrows the return type; the fields are copied in BaseDialogBuilder.create.
            return super.create();
        }

    }

}
