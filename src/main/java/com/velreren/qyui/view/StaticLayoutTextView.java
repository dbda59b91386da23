/*
 * Lets callers read the text Layout a TextView draws; the constructors only pass through to
 * TextView.
 */
package com.velreren.qyui.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that exposes the text layout it draws.
 */
public class StaticLayoutTextView extends TextView {
    public StaticLayoutTextView(Context context) {
        super(context);
    }

    public StaticLayoutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticLayoutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TextView returns null here until its text has been laid out.
     */
    public Layout getTextLayout() {
        return getLayout();
    }
}
