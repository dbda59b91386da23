/*
 * Extends Fresco's SimpleDraweeView so that each Uri load builds an ImageRequest sized from the
 * layout params, or from the max size capped at the screen size, and installs a controller whose
 * listener runs animated images. When an animatable final image arrives and the resource-filter
 * check passes, the view starts it and registers itself as an observer of its Context's lifecycle,
 * if that Context is a LifecycleOwner. The animation then plays on ON_RESUME and stops on every
 * other event. Detaching removes the observer, and reattaching adds it back while `animating` is
 * true. The default ListenerDelegate keeps a weak reference to the final ImageInfo and forwards
 * callbacks to an optional delegate, while the pressed state swaps the view's alpha.
 */
package com.velreren.qyui.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleEventObserver;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import com.velreren.qyui.config.QyUiConfig;

import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ForwardingControllerListener;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;

/**
 * 在原生ImageView基础上优化图片设置自适应的API支持以及添加图片View生命周期同步支持，实现Gif暂停、播放等功能。外部无需显式调用生命周期
 */

public class QyUiImageView extends SimpleDraweeView implements LifecycleEventObserver {
    /**
     * Copies of the values given to setMaxWidth/setMaxHeight, which stay 0 until those setters
     * run; getResizeOption falls back to them when the layout gives no positive size.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Set in init from the constructor, and reloaded in getResizeOption whenever either dimension
     * reads 0.
     */
    private DisplayMetrics displayMetrics = null;
    protected ListenerDelegate imageListener;

    /**
     * Weak references, so the view does not keep the animation or image info alive; getImageInfo
     * can return null after collection.
     */
    private WeakReference<Animatable> animatableRef;
    private WeakReference<ImageInfo> imageInfoRef;
    /**
     * True only after onFinalImageSet started an animation; every Uri load and reset() clear it,
     * and onAttachedToWindow reads it to decide whether to re-register.
     */
    private boolean animating;
    private String imageUriString;
    /**
     * normalAlpha is overwritten with the current alpha each time the pressed state is entered,
     * then restored on release.
     */
    private float pressAlpha = 1.0f;
    private float normalAlpha = 1.0f;
    int[] pressedStateSet = new int[]{android.R.attr.state_pressed};

    public QyUiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A positive layout size wins; otherwise the smaller of the max size and the screen size is
     * used. Example: width MATCH_PARENT (-1), maxWidth 2000, screen 1080 gives 1080; width 300
     * gives 300.
     */
    private ResizeOptions getResizeOption() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (displayMetrics.widthPixels == 0 || displayMetrics.heightPixels == 0) {
            displayMetrics = getResources().getDisplayMetrics();
        }
        int targetWidth = (params == null || params.width <= 0) ? (maxWidth > displayMetrics.widthPixels ? displayMetrics.widthPixels : maxWidth) : params.width;
        int targetHeight = (params == null || params.height <= 0) ? (maxHeight > displayMetrics.heightPixels ? displayMetrics.heightPixels : maxHeight) : params.height;
        return new ResizeOptions(targetWidth, targetHeight);
    }

    /**
     * Runs from the constructor, so imageListener exists before any setImageURI(Uri, Object) call
     * passes it on.
     */
    private void init() {
        imageListener = createListener();
        if (displayMetrics == null) {
            displayMetrics = getContext().getResources().getDisplayMetrics();
        }
    }

    /**
     * Maps the platform ScaleType to Fresco's; null, CENTER_CROP and any constant not listed, such
     * as MATRIX, all give CENTER_CROP.
     */
    private ScalingUtils.ScaleType transformScaleType(ScaleType scaleType) {
        ScalingUtils.ScaleType imageResizeTypeEntity = ScalingUtils.ScaleType.CENTER_CROP;
        if (scaleType == null)
            return imageResizeTypeEntity;
        switch (scaleType) {
            case CENTER:
                imageResizeTypeEntity = ScalingUtils.ScaleType.CENTER;
                break;
            case CENTER_CROP:
                break;
            case CENTER_INSIDE:
                imageResizeTypeEntity = ScalingUtils.ScaleType.CENTER_INSIDE;
                break;
            case FIT_CENTER:
                imageResizeTypeEntity = ScalingUtils.ScaleType.FIT_CENTER;
                break;
            case FIT_END:
                imageResizeTypeEntity = ScalingUtils.ScaleType.FIT_END;
                break;
            case FIT_START:
                imageResizeTypeEntity = ScalingUtils.ScaleType.FIT_START;
                break;
            case FIT_XY:
                imageResizeTypeEntity = ScalingUtils.ScaleType.FIT_XY;
                break;
        }
        return imageResizeTypeEntity;
    }

    /**
     * ON_RESUME restarts the held animation, and any other event stops it. ON_DESTROY also
     * unregisters the view, so it does not stay attached to a finished owner.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (animatableRef != null) {
            Animatable animatable = animatableRef.get();
            if (animatable != null) {
                if (event == Lifecycle.Event.ON_RESUME)
                    animatable.start();
                else
                    animatable.stop();
            }
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
        }
    }

    /**
     * While pressed, the alpha in effect is saved and pressAlpha applied; any other state puts
     * back the saved value. With both at the default 1.0, nothing visibly changes.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        if (StateSet.stateSetMatches(pressedStateSet, state)) {
            normalAlpha = getAlpha();
            setAlpha(pressAlpha);
        } else {
            setAlpha(normalAlpha);
        }
    }

    public ImageInfo getImageInfo() {
        return imageInfoRef != null ? imageInfoRef.get() : null;
    }

    public String getImageUriString() {
        return imageUriString;
    }

    public float getPressAlpha() {
        return pressAlpha;
    }


    /**
     * Clears only the stored string and the animation flag; the controller, the held animatable
     * and the lifecycle registration are left as they are.
     */
    public void reset() {
        imageUriString = null;
        animating = false;
    }

    /**
     * Called from the constructor through init; subclasses in the package can override it to
     * supply a different ListenerDelegate.
     */
    ListenerDelegate createListener() {
        return new ListenerDelegate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with onDetachedFromWindow: the observer is added back only when the current image
        // is animating.
        if (animating && getContext() instanceof LifecycleOwner) {
            ((LifecycleOwner) getContext()).getLifecycle().addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The observer is removed without checking animating, so a detached view never receives
        // lifecycle events.
        if (getContext() instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) getContext()).getLifecycle();
            if (lifecycle != null) {
                lifecycle.removeObserver(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void setImageURI(String uri) {
        super.setImageURI(uri);
        imageUriString = uri;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        this.maxHeight = maxHeight;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        this.maxWidth = maxWidth;
    }

    public void setPressAlpha(float pressAlpha) {
        this.pressAlpha = pressAlpha;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // Also applies the mapped type to the Fresco hierarchy's actual image, which is done only
        // when a hierarchy exists.
        if (hasHierarchy() && getHierarchy() != null) {
            getHierarchy().setActualImageScaleType(transformScaleType(scaleType));
        }
    }

    /**
     * Routes the two-argument form through imageListener, so getImageInfo is updated for these
     * loads.
     */
    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        setImageURI(uri, callerContext, imageListener);
    }

    public void setImageURI(Uri uri, Object callerContext, ControllerListener<ImageInfo> controllerListener) {
        setImageURI(uri, callerContext, controllerListener, false);
    }

    public void setImageURI(Uri uri, Object callerContext, ControllerListener<ImageInfo> controllerListener, boolean progressive) {
        // Cleared before the new controller is built, so reattaching does not re-register for the
        // previous image's animation.
        animating = false;
        ForwardingControllerListener<ImageInfo> animControllerListener = new ForwardingControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // The same filter check also sets auto-play below. A failed check or a still image
                // takes the else branch instead.
                if (animatable != null && QyUiConfig.getResFilter().matches("fluency", "qyui-image-anim", true)) {
                    animating = true;
                    animatable.start();
                    animatableRef = new WeakReference<>(animatable);
                    // isAttachedToWindow needs API 19 (KITKAT). If the view is not attached,
                    // registration waits for onAttachedToWindow, which sees animating == true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getContext() instanceof LifecycleOwner && isAttachedToWindow()) {
                        ((LifecycleOwner) getContext()).getLifecycle().addObserver(QyUiImageView.this);
                    }
                } else {
                    animating = false;
                    // When a still image replaces an animated one, the reference is dropped and
                    // the view is unregistered; without an earlier animation nothing needs
                    // removing.
                    if (animatableRef != null) {
                        animatableRef = null;
                        if (getContext() instanceof LifecycleOwner) {
                            ((LifecycleOwner) getContext()).getLifecycle().removeObserver(QyUiImageView.this);
                        }
                    }
                }
                // Forwards to the caller's listener, added below, after the animation bookkeeping
                // is done.
                super.onFinalImageSet(id, imageInfo, animatable);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
            }

        };
        // With a null listener, only the animation handling above runs.
        if (controllerListener != null)
            animControllerListener.addListener(controllerListener);
        // A null uri builds a controller with no image request. Otherwise the request carries the
        // computed resize size, the progressive flag and preview-frame decoding.
        ImageRequest request = null;
        if (uri != null) {
            request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(getResizeOption())
                    .setProgressiveRenderingEnabled(progressive)
                    .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build())
                    .build();
        }
        // Passing the current controller lets Fresco reuse it for the new request.
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setCallerContext(callerContext)
                .setControllerListener(animControllerListener)
                .setAutoPlayAnimations(QyUiConfig.getResFilter().matches("fluency", "qyui-image-anim", true))
                .setOldController(getController())
                .build());
    }

    /**
     * Default listener: it records the final ImageInfo and passes every callback on to the
     * delegate set through setDelegate, if there is one.
     */
    protected class ListenerDelegate implements ControllerListener<ImageInfo> {
        private ControllerListener delegate;

        ListenerDelegate() {
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            // Stored before the delegate runs, so the delegate can already read it through
            // getImageInfo; intermediate images do not update it.
            imageInfoRef = new WeakReference<>(imageInfo);
            if (delegate != null) {
                delegate.onFinalImageSet(id, imageInfo, animatable);
            }
        }

        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            if (delegate != null)
                delegate.onIntermediateImageSet(id, imageInfo);
        }

        public void setDelegate(ControllerListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onRelease(String id) {
            if (delegate != null)
                delegate.onRelease(id);
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            if (delegate != null)
                delegate.onSubmit(id, callerContext);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            if (delegate != null)
                delegate.onFailure(id, throwable);
        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
            if (delegate != null)
                delegate.onIntermediateImageFailed(id, throwable);
        }
    }
}
