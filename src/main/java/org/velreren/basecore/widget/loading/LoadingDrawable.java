/*
 * Drives its own animation by posting itself as a Runnable on a main-looper Handler every 16 ms
 * while running. In state 0 each frame turns a 90-degree arc by 12 degrees over a full track
 * circle. Any other state draws a full circle plus a mark, records when the mark began, and stops
 * the loop after 400 ms. start and stop only toggle running and add or remove the posted callback.
 * The frame loop and setLoadState therefore share the running, loadState and markStart fields.
 */
package org.velreren.basecore.widget.loading;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A spinning arc that can end in a result mark. setLoadState(1) turns it into a tick (success),
 * setLoadState(2) into a cross (failure); the dismiss listener then hears (loadState, 1, true)
 * when the mark starts and (loadState, 2, true) once it is drawn.
 */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {

    /**
     * Told where the result mark stands: onDismiss(type, state, success) with state 1 when it
     * starts, 2 when it is drawn.
     */
    public interface ToastDismissListener
            extends org.velreren.basecore.widget.dialog.listener.ToastDismissListener {
    }

    /**
     * At 12 degrees per 16 ms frame, one full turn takes 30 frames, about 480 ms.
     */
    private static final long FRAME_MS = 16;
    private static final long MARK_MS = 400;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * The top byte of each entry is its alpha, which draw scales by drawAlpha.
     */
    private final int[] colors = {0xFF0BBE06, 0xFFE0E0E0};
    private boolean running;
    private float angle;
    private int loadState;
    private long markStart;
    private int drawAlpha = 255;
    private org.velreren.basecore.widget.dialog.listener.ToastDismissListener dismissListener;

    public LoadingDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4);
    }

    /** Index 0 is the arc and mark color, 1 the track behind it. */
    public void setLoadingColor(int index, int color) {
        if (index >= 0 && index < colors.length) {
            colors[index] = color;
            invalidateSelf();
        }
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidateSelf();
    }

    public void setLoadState(int state) {
        loadState = state;
        // Resetting markStart makes the next frame in a nonzero state restart the 400 ms timer and
        // report phase 1 again.
        markStart = 0;
        // A finished mark leaves running false, so setting a new result state restarts the loop;
        // setting 0 while stopped does not restart spinning.
        if (state != 0 && !running) {
            start();
        }
    }

    public int getLoadState() {
        return loadState;
    }

    public void setDismissListener(org.velreren.basecore.widget.dialog.listener.ToastDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void start() {
        // Without this guard a second start would post a second callback and double the frame
        // rate.
        if (running) {
            return;
        }
        running = true;
        handler.post(this);
    }

    @Override
    public void stop() {
        running = false;
        // removeCallbacks drops the pending frame, so a stop followed by a start leaves only one
        // loop.
        handler.removeCallbacks(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // A frame that was already dequeued when stop ran exits here without posting again.
        if (!running) {
            return;
        }
        if (loadState == 0) {
            angle = (angle + 12) % 360;
        } else if (markStart == 0) {
            markStart = SystemClock.uptimeMillis();
            notifyListener(1);
        } else if (SystemClock.uptimeMillis() - markStart >= MARK_MS) {
            invalidateSelf();
            running = false;
            notifyListener(2);
            return;
        }
        invalidateSelf();
        handler.postDelayed(this, FRAME_MS);
    }

    private void notifyListener(int state) {
        if (dismissListener != null) {
            dismissListener.onDismiss(loadState, state, true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The stroke is centered on the path, so insetting by its width keeps it inside the
        // bounds: a 100px box with a 6px stroke gives an oval from 6 to 94.
        float inset = paint.getStrokeWidth();
        arcBounds.set(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);
        paint.setColor(colors[1]);
        // setColor also sets alpha from the color, so the alpha is applied again, scaled by
        // drawAlpha: a color alpha of 255 at drawAlpha 128 gives 128.
        paint.setAlpha((colors[1] >>> 24) * drawAlpha / 255);
        canvas.drawOval(arcBounds, paint);
        paint.setColor(colors[0]);
        paint.setAlpha((colors[0] >>> 24) * drawAlpha / 255);
        if (loadState == 0) {
            canvas.drawArc(arcBounds, angle, 90, false, paint);
            return;
        }
        canvas.drawOval(arcBounds, paint);
        float cx = arcBounds.centerX();
        float cy = arcBounds.centerY();
        // r is a quarter of the oval's width, so the tick and the cross each span half of it.
        float r = arcBounds.width() / 4;
        // Any state other than 0 and 1 draws the cross.
        if (loadState == 1) {
            canvas.drawLine(cx - r, cy, cx - r / 3, cy + r * 2 / 3, paint);
            canvas.drawLine(cx - r / 3, cy + r * 2 / 3, cx + r, cy - r / 2, paint);
        } else {
            canvas.drawLine(cx - r, cy - r, cx + r, cy + r, paint);
            canvas.drawLine(cx + r, cy - r, cx - r, cy + r, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        drawAlpha = alpha;
        // draw replaces this alpha for each color, so drawAlpha is what takes effect.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
