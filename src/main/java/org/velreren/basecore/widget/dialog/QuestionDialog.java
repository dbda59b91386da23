/*
 * Two-button question dialog: its builder sets default cancel and confirm style tokens, and its
 * neutral button setters do nothing, so only the negative and positive buttons can be configured.
 */
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 两按钮询问框
 */
public class QuestionDialog extends BaseDialog {

    public QuestionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class QuestionDialogBuilder
            extends BaseDialogBuilder<QuestionDialog> {

        @Override
        protected void setDefaults() {
            negativeText2 = "base_view_alert_q2_cancel_black";
            positiveText2 = "base_view_alert_q2_confirm_green";
        }

        public QuestionDialogBuilder(Activity context) {
            // Uses style resource 0 and canceledTouchOutside true; setDefaults runs inside this
            // super call.
            super(context, 0, true);
        }

        @Override
        QuestionDialog createDialog(Activity context, int styleResId) {
            return new QuestionDialog(context, styleResId);
        }

        // 此弹窗忽略该设置
        @Override
        public QuestionDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // Returning this without storing anything keeps builder chains working.
            return this;
        }

        // 此弹窗忽略该设置
        @Override
        public QuestionDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return this;
        }
    }

}
