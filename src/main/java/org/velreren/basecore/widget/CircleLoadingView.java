/*
 * Shows a LoadingDrawable as its image and ties the animation to the view's state. The animation
 * starts when the view is attached while visible, or when it is made visible, and stops when the
 * view is detached or hidden.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.velreren.basecore.widget.loading.LoadingDrawable;

/**
 * A view that shows the spinning LoadingDrawable while it is visible.
 */
public class CircleLoadingView extends ImageView {

    private final LoadingDrawable drawable = new LoadingDrawable();

    public CircleLoadingView(Context context) {
        this(context, null);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets a 3dp stroke: a density of 2.0 gives a 6px stroke.
        drawable.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        setImageDrawable(drawable);
    }

    public void setLoadingColor(int color) {
        // Only index 0, the arc and mark color, is set; the track keeps its default color.
        drawable.setLoadingColor(0, color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            drawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        drawable.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // A call made from a superclass constructor would arrive before the field initializer
        // assigns drawable, so drawable may still be null here.
        if (drawable == null) {
            return;
        }
        if (visibility == VISIBLE) {
            drawable.start();
        } else {
            drawable.stop();
        }
    }
}
