/*
 * Two-button alert dialog whose builder defaults the cancel and confirm style tokens and ignores
 * any neutral button setting.
 */
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 两按钮警告框
 */
public class TwoButtonDialog extends BaseDialog {
    public TwoButtonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class TwoButtonDialogBuilder extends BaseDialogBuilder<TwoButtonDialog> {
        @Override
        protected void setDefaults() {
            negativeText2 = "base_view_alert_n2_cancel_black";
            positiveText2 = "base_view_alert_n2_confirm_black";
        }

        public TwoButtonDialogBuilder(Activity context) {
            // Single-argument parent constructor, so the style resource is left to the parent
            // builder; setDefaults runs after it.
            super(context);
        }

        @Override
        TwoButtonDialog createDialog(Activity context, int styleResId) {
            return new TwoButtonDialog(context, styleResId);
        }

        @Override
        public TwoButtonDialog create() {
            // Narrowing override; tokens set on the builder are copied onto the dialog in
            // BaseDialogBuilder.create.
            return super.create();
        }

        // 此弹窗忽略该设置
        @Override
        public TwoButtonDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // Dropping the text and listener here is what keeps this dialog at two buttons.
            return this;
        }

        // 此弹窗忽略该设置
        @Override
        public TwoButtonDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return this;
        }
    }
}
