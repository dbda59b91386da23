/*
 * Base for alert dialogs whose views are styled from named style tokens. A subclass builder fills
 * default tokens in setDefaults, callers may replace some, and create() copies the builder's
 * strings and autoStyle flag onto the new dialog. When onCreate runs with autoStyle on, applyTexts
 * hands each nonempty token to applyTextStyle, which styles a visible view through ViewStyleHelper
 * and switches to a temporary default-theme style when darkMode is set.
 */
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import com.velreren.qyui.style.theme.ThemeStyleStore;
import org.velreren.basecore.widget.ViewStyleHelper;

/**
 * Dialog实现基类
 */
public class BaseDialog extends CommonAlertDialog {
    /**
     * When false, onCreate skips applyTexts and no view gets a token style.
     */
    protected boolean autoStyle = true;
    /**
     * Each of these strings is passed to ViewStyleHelper as a style token; null or empty leaves
     * that view unstyled.
     */
    protected String title;
    protected String message;
    protected String extraText;
    protected String negativeText;
    protected String neutralText;
    protected String positiveText;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Returns -1 when there are no resources or the name is empty, while getIdentifier itself
     * returns 0 for an unknown name, so callers must treat both as not found.
     */
    private static int getResourceId(Context context, String resourceName,
                                     String type) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        if (resources != null && !TextUtils.isEmpty(resourceName)) {
            return resources.getIdentifier(resourceName, type, packageName);
        } else {
            return -1;
        }
    }

    private void applyTextStyle(View view, String styleToken) {
        if (view.getVisibility() == View.VISIBLE) {
            int ignoreResetTag = getResourceId(view.getContext(), "view_tag_ignore_reset_font_family", "id");
            // The tag is set only when the id resolved, since -1 and 0 are both not-found results.
            if (ignoreResetTag != -1 && ignoreResetTag != 0) {
                view.setTag(ignoreResetTag, "1");
            }
            // In dark mode the token is applied temporarily against ThemeStyleStore.defaultTheme;
            // otherwise the plain applyStyle call is used.
            if (darkMode) {
                ViewStyleHelper.applyStyleTemporarily(getContext(), view, styleToken, ThemeStyleStore.defaultTheme);
            } else {
                ViewStyleHelper.applyStyle(getContext(), view, styleToken);
            }
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // create() sets autoStyle before returning the dialog, so the builder's flag is the one
        // read here.
        if (autoStyle) {
            applyTexts();
        }
    }

    /**
     * Each token is checked on its own, so any subset of the six may be set and an empty one
     * leaves its view untouched.
     */
    protected void applyTexts() {
        if (!TextUtils.isEmpty(title)) {
            applyTextStyle(icon, title);
        }
        if (!TextUtils.isEmpty(message)) {
            applyTextStyle(titleView, message);
        }
        if (!TextUtils.isEmpty(extraText)) {
            applyTextStyle(messageView, extraText);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            applyTextStyle(confirmButton, positiveText);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            applyTextStyle(cancelButton, negativeText);
        }
        if (!TextUtils.isEmpty(neutralText)) {
            applyTextStyle(neutralButton, neutralText);
        }
    }

    public void setTitle2(String title) {
        this.title = title;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setNeutralText(String neutralText) {
        this.neutralText = neutralText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    /**
     * The three constructors call setDefaults after the parent builder is set up, so values passed
     * to the setters afterwards replace the defaults.
     */
    public static abstract class BaseDialogBuilder<T extends BaseDialog>
            extends Builder<T, BaseDialogBuilder<T>> {

        protected boolean autoStyle = true;
        protected String title2;
        protected String extraText;
        protected String message2;
        protected String negativeText2;
        protected String neutralText2;
        protected String positiveText2;

        public BaseDialogBuilder(Activity context) {
            super(context);
            setDefaults();
        }

        public BaseDialogBuilder(Activity context, int styleResId) {
            super(context, styleResId);
            setDefaults();
        }

        public BaseDialogBuilder(Activity context, int styleResId,
                                 boolean canceledTouchOutside) {
            super(context, styleResId, canceledTouchOutside);
            setDefaults();
        }

        @Override
        abstract T createDialog(Activity context, int styleResId);

        @Override
        public T create() {
            // The copy runs after super.create(), so a default token from setDefaults that was
            // never replaced still reaches the dialog here.
            T dialog = super.create();
            dialog.setTitle2(title2);
            dialog.setMessage(message2);
            dialog.setExtraText(extraText);
            dialog.setPositiveText(positiveText2);
            dialog.setNegativeText(negativeText2);
            dialog.setNeutralText(neutralText2);
            dialog.autoStyle = autoStyle;
            return dialog;
        }

        /**
         * Empty here, so a builder without an override leaves every token null and no view is
         * styled.
         */
        protected void setDefaults() {
        }

        public BaseDialogBuilder<T> setExtraText(String extraText) {
            this.extraText = extraText;
            return this;
        }

        public BaseDialogBuilder<T> setNegativeText(String negativeText) {
            negativeText2 = negativeText;
            return this;
        }

        public BaseDialogBuilder<T> setPositiveText(String positiveText) {
            positiveText2 = positiveText;
            return this;
        }
    }
}
