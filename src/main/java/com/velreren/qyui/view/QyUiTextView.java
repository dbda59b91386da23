/*
 * Extends StaticLayoutTextView so that a click or long-click on a ClickableSpan is handled by that
 * span before normal view handling. onTouchEvent records the last touch point; performClick and
 * performLongClick map that point through the text layout to a character offset, take the first
 * ClickableSpan there, and dispatch to it. On API 17 to 23 with positive line spacing extra,
 * onMeasure trims the extra space below the last line using getBottomGap. Exceptions in these
 * paths are rethrown only when QyUiConfig.isDebugChecked() is true and are otherwise swallowed.
 */
package com.velreren.qyui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.SpannedString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velreren.qyui.config.QyUiConfig;

public class QyUiTextView extends StaticLayoutTextView {

    /**
     * Overwritten by each touch event, so the click handlers use the coordinates of the latest
     * event; it reads (0,0) before any touch.
     */
    private PointF lastTouchPoint = new PointF();
    private Rect textBounds = new Rect();

    public QyUiTextView(Context context) {
        this(context, null);
    }

    public QyUiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QyUiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Works only when the text is a SpannedString. View coordinates are shifted into layout
     * coordinates, for example touch x 120 with total left padding 20 and scrollX 0 gives 100; an
     * offset past the text length returns null.
     */
    private ClickableSpan findClickableSpan(PointF point) {
        if (point == null)
            return null;
        try {
            if (getText() instanceof SpannedString) {
                SpannedString text = (SpannedString) getText();
                int x = (int) point.x;
                int y = (int) point.y;
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
                x += getScrollX();
                y += getScrollY();
                Layout layout = getTextLayout();
                if (layout != null) {
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    if (getText() == null || off > getText().length())
                        return null;
                    ClickableSpan[] spans = text.getSpans(off, off, ClickableSpan.class);
                    if (spans.length != 0)
                        return spans[0];
                }
            }
        } catch (Exception e) {
            // Outside debug mode a failure simply means no span was found.
            if (QyUiConfig.isDebugChecked())
                throw e;
        }
        return null;
    }

    /**
     * A SpanClickListener's return value decides whether the click is consumed; false lets
     * performClick fall through to super. Any other span gets onClick and always consumes.
     */
    private boolean dispatchClick(TextView textView, ClickableSpan clickableSpan) {
        if (clickableSpan != null) {
            if (clickableSpan instanceof SpanClickListener)
                return ((SpanClickListener) clickableSpan).onSpanClick(textView);
            clickableSpan.onClick(textView);
            return true;
        }
        return false;
    }

    /**
     * A span without SpanLongClickListener receives onClick on a long press too.
     */
    private boolean dispatchLongClick(TextView textView, ClickableSpan clickableSpan) {
        if (clickableSpan != null) {
            if (clickableSpan instanceof SpanLongClickListener)
                return ((SpanLongClickListener) clickableSpan).onSpanLongClick(textView);
            clickableSpan.onClick(textView);
            return true;
        }
        return false;
    }

    /**
     * Returns the spacing below the last line's glyphs, from its line bounds bottom minus baseline
     * plus descent. Example: baseline 80 and descent 10 give 90; a bounds bottom of 98 gives 8. It
     * is nonzero only when the measured height equals the layout height.
     */
    public int getBottomGap() {
        textBounds.setEmpty();
        int lastLine = getLineCount() - 1;
        if (lastLine >= 0) {
            Layout layout = getTextLayout();
            if (layout == null)
                return 0;
            int bottomY = getLineBounds(lastLine, textBounds);
            if (getMeasuredHeight() == layout.getHeight()) {
                Paint.FontMetricsInt metricsInt = layout.getPaint().getFontMetricsInt();
                bottomY += metricsInt.descent;
                return textBounds.bottom - bottomY;
            }
        }
        return 0;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int sdkVersion = Build.VERSION.SDK_INT;
            // Limited to API 17 through 23, and only when extra line spacing is set.
            if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN && sdkVersion < Build.VERSION_CODES.N && getLineSpacingExtra() > 0) {
                int measuredHeight = getMeasuredHeight();
                int bottomGap = getBottomGap();
                if (bottomGap > 0) {
                    setMeasuredDimension(getMeasuredWidth(), measuredHeight - bottomGap);
                }
            }
        } catch (Exception e) {
            if (QyUiConfig.isDebugChecked())
                throw e;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded before super runs, so a click fired while super handles this event already sees
        // the new point.
        lastTouchPoint.set(event.getX(), event.getY());
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        ClickableSpan span = findClickableSpan(lastTouchPoint);
        if (dispatchClick(this, span))
            return true;
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
        // On a swallowed failure the stack trace is printed and the long click reports as not
        // handled.
        try {
            ClickableSpan span = findClickableSpan(lastTouchPoint);
            if (dispatchLongClick(this, span))
                return true;
            return super.performLongClick();
        } catch (Exception e) {
            if (QyUiConfig.isDebugChecked())
                throw e;
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Implemented by ClickableSpans that decide whether a tap is consumed; return false to fall
     * through to the view's normal click.
     */
    public interface SpanClickListener {
        boolean onSpanClick(View view);
    }

    public interface SpanLongClickListener {
        boolean onSpanLongClick(View view);
    }
}
