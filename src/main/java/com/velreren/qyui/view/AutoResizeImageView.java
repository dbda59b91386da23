/*
 * Extends QyUiImageView so that, once an image finishes loading, one side of the view's layout
 * params is recomputed from the image's aspect ratio. The showDeed field picks which side stays
 * fixed: it is read from XML at construction and recomputed whenever setLayoutParams is called
 * from outside. Each image request goes through an ImageSetListener made in createListener, whose
 * final-image callback calls adjustLayoutToImage with a weak reference to this view. Resizes made
 * in adjustLayoutToImage go through super.setLayoutParams, so they do not recompute the mode from
 * the sizes they just wrote.
 */
package com.velreren.qyui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.controller.ControllerListener;
import com.velreren.qyui.log.Logger;
import com.velreren.qyui.view.autoresizeimageview.R;

import com.facebook.imagepipeline.image.ImageInfo;

import java.lang.ref.WeakReference;

public class AutoResizeImageView extends QyUiImageView {
    // 0: 默认, 1: 固定高度按比例算宽, 2: 固定宽度按比例算高, -1: 宽高都固定
    private int showDeed = 0;
    /**
     * Weak reference to this view, passed to adjustLayoutToImage, which returns early if it reads
     * null.
     */
    final WeakReference<ImageView> weakView;

    public AutoResizeImageView(Context context) {
        this(context, null);
    }

    public AutoResizeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs before weakView is assigned; setShowDeed only stores the mode and invalidates, so
        // it does not need the reference.
        readAttributes(context, attrs);
        weakView = new WeakReference<ImageView>(AutoResizeImageView.this);
    }

    @Override
    QyUiImageView.ListenerDelegate createListener() {
        // Also stores the listener in the inherited imageListener field, which the setImageURI
        // overloads below pass on to the superclass.
        return imageListener = new ImageSetListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Resizes one side from the ratio of imageInfo.getWidth() to imageInfo.getHeight() after an image is set.
     * Returns early when the view is gone, imageInfo is null or the divisor is 0.
     */
    protected void adjustLayoutToImage(ImageInfo imageInfo, WeakReference<ImageView> imageViewWeakReference) {
        ImageView imageView = imageViewWeakReference.get();
        if (imageView == null) {
            return;
        }
        //加载bitmap成功后，调整控件大小
        if (imageInfo == null) {
            return;
        }
        float scale;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Branches are tried in order: a positive height in mode 0 or 1, then a positive width in
        // mode 0 or 2, then mode 0 with neither side positive. Mode -1, or a mode whose fixed side
        // is not positive, matches none, so the params stay as they are.
        if (layoutParams.height > 0 && (showDeed == 1 || showDeed == 0)) {
            if (Float.compare(imageInfo.getHeight(), 0) == 0) {
                return;
            }
            // Example: height 100, width 200, height 100 give v = 2; if the current width/height ratio
            // differs by more than 0.1, width becomes (int)(100 * 2 + 0.5) = 200.
            scale = layoutParams.height;
            float v = imageInfo.getWidth() * 1.0f / imageInfo.getHeight();
            float v2 = layoutParams.width * 1.0f / layoutParams.height;
            //避免重复设置,重复触发requestLayout
            Logger.log("AutoResizeImageView", v2, "  v: ", v);
            if (Math.abs(v - v2) > 0.1f) {
                // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative
                // sizes; for example, 100 * 1.333 = 133.3 becomes 133.
                layoutParams.width = (int) (scale * v + 0.5);
                super.setLayoutParams(layoutParams);
            }
        } else if (layoutParams.width > 0 && (showDeed == 2 || showDeed == 0)) {
            if (Float.compare(imageInfo.getWidth(), 0) == 0) {
                return;
            }
            // Example: fixed width 300, image 400 by 200, so v = 0.5; if the current height ratio
            // differs by more than 0.1, height becomes (int)(300 * 0.5 + 0.5) = 150.
            scale = layoutParams.width;
            float v = imageInfo.getHeight() * 1.0f / imageInfo.getWidth();
            float v2 = layoutParams.height * 1.0f / layoutParams.width;
            //避免重复设置,重复触发requestLayout
            Logger.log("AutoResizeImageView", v2, "  v: ", v);
            if (Math.abs(v - v2) > 0.1) {
                layoutParams.height = (int) (scale * v + 0.5);
                super.setLayoutParams(layoutParams);
            }
        } else if (showDeed == 0) {
            // Only when neither side is positive and showDeed is 0: both sides are copied from the image width
            // and height, unless either one already matches.
            if (imageInfo.getWidth() != layoutParams.width && imageInfo.getHeight() != layoutParams.height) {
                layoutParams.width = imageInfo.getWidth();
                layoutParams.height = imageInfo.getHeight();
                Logger.log("AutoResizeImageView", layoutParams.width, " "
                                + "width:height ",
                        layoutParams.height);
                super.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Only XML values 1 and 2 are applied; 0 and any other value leave showDeed at its initial 0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta;
            if ((ta = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeImageView)) != null) {
                int showDeed = ta.getInt(R.styleable.AutoResizeImageView_showDeed, 0);
                switch (showDeed) {
                    case 2:
                        setShowDeed(2);
                        break;
                    case 1:
                        setShowDeed(1);
                        break;
                }
                // Returns the attribute array to the framework; ta must not be read after this.
                ta.recycle();
            }
        }
    }


    @Override
    public Drawable getDrawable() {
        return super.getDrawable();
    }

    /**
     * Fits the kept side to the loaded image again, after the layout params changed.
     */
    public void autoResize() {
        // If getImageInfo returns null, adjustLayoutToImage returns without changing anything.
        adjustLayoutToImage(getImageInfo(), weakView);
    }

    public int getShowDeed() {
        return showDeed;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageURI(String url) {
        super.setImageURI(url);
    }
@Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Passes imageListener itself, so the three-argument overload finds the listeners equal
        // and leaves the current delegate as it is.
        setImageURI(uri, callerContext, imageListener);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext, ControllerListener<ImageInfo> controllerListener) {
        // A caller's listener is handed to imageListener.setDelegate instead of replacing it, so
        // the superclass always receives imageListener and the resize callback stays in place.
        if (imageListener != controllerListener) {
            imageListener.setDelegate(controllerListener);
        }
        super.setImageURI(uri, callerContext, imageListener);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Recomputes the mode on every outside call, replacing any value set from XML or
        // setShowDeed; for example, width WRAP_CONTENT with height 100 gives 1.
        showDeed = AutoResizeImageView.computeShowDeed(this, params.width, params.height);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
    }

    /**
     * An unchanged value returns early; invalidate only schedules a redraw and does not call
     * adjustLayoutToImage, so autoResize is needed to refit the size.
     */
    public void setShowDeed(int showDeed) {
        if (this.showDeed == showDeed) {
            return;
        }
        this.showDeed = showDeed;
        this.invalidate();
    }

    /**
     * Height 100 with width WRAP_CONTENT gives 1, width 200 with height WRAP_CONTENT gives 2, and
     * both positive gives -1. Anything else, such as MATCH_PARENT on a side or WRAP_CONTENT on
     * both, gives 0.
     */
    public static int computeShowDeed(AutoResizeImageView iv, int width, int height) {
        if (height > 0 && width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return 1;
        } else if (width > 0 && height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return 2;
        } else if (height > 0 && width > 0) {
            return -1;
        }
        return 0;
    }
}
