/*
 * A dialog subclass whose builder differs from BaseDialogBuilder only in which dialog it creates.
 * createDialog builds a OneButtonDialog from the builder's Activity and style resource, and create
 * returns super.create() unchanged.
 */
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * 单按钮提示框
 */
public class OneButtonDialog extends BaseDialog {
    public OneButtonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * No style tokens are preset; the one button is whatever setPositiveButton gives.
     */
    public static class OneButtonDialogBuilder extends BaseDialogBuilder<OneButtonDialog> {

        public OneButtonDialogBuilder(Activity context) {
            super(context);
        }

        @Override
        OneButtonDialog createDialog(Activity context, int styleResId) {
            return new OneButtonDialog(context, styleResId);
        }

        @Override
        public OneButtonDialog create() {
            return super.create();
        }
    }
}
