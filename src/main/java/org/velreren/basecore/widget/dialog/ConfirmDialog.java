/*
 * Single-button alert dialog whose builder sets only a default positive style token and turns the
 * negative and neutral button setters into no-ops that return the builder.
 */
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 单个按钮的警告框
 */
public class ConfirmDialog extends BaseDialog {
    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class ConfirmDialogBuilder extends BaseDialogBuilder<ConfirmDialog> {
        @Override
        protected void setDefaults() {
            // Default token for the confirm button; setPositiveText on the builder replaces it
            // before create().
            positiveText2 = "base_view_alert_n1_confirm_black";
        }

        public ConfirmDialogBuilder(Activity context) {
            super(context);
        }

        @Override
        protected ConfirmDialog createDialog(Activity context, int styleResId) {
            return new ConfirmDialog(context, styleResId);
        }

        @Override
        public ConfirmDialog create() {
            // Narrows the return type to ConfirmDialog; the copying is done in
            // BaseDialogBuilder.create.
            return super.create();
        }

        // 此弹窗忽略该设置
        @Override
        public ConfirmDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // Text and listener are dropped, but returning this keeps call chains working.
            return this;
        }

        // 此弹窗忽略该设置
        @Override
        public ConfirmDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return this;
        }

        // 此弹窗忽略该设置
        @Override
        public ConfirmDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return this;
        }

        // 此弹窗忽略该设置
        @Override
        public ConfirmDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return this;
        }
    }
}
