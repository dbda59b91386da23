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
import androidx.lifecycle.f_2;

import com.facebook.drawee.b.d_2;
import com.facebook.drawee.d.q;
import com.facebook.drawee.view.SimpleDraweeView;

import com.velreren.qyui.config.QyUiConfig;

import f.f.i.k.e_2;
import f.f.i.o.b_2;

import java.lang.ref.WeakReference;

/**
 * 在原生ImageView基础上优化图片设置自适应的API支持以及添加图片View生命周期同步支持，实现Gif暂停、播放等功能。外部无需显式调用生命周期
 */

public class QyUiImageView extends SimpleDraweeView implements f_2 {
    /**
     * Cached from setMaxWidth/setMaxHeight, because getResizeOption needs them when the layout
     * params give no fixed size.
     */
    private int maxWidth;
    private int maxHeight;
    private DisplayMetrics displayMetrics = null;
    protected ListenerDelegate imageListener;

    private WeakReference<Animatable> animatableRef;
    private WeakReference<e_2> imageInfoRef;
    private boolean animating;
    private String imageUriString;
    private float pressAlpha = 1.0f;
    private float normalAlpha = 1.0f;
    int[] pressedStateSet = new int[]{android.R.attr.state_pressed};

    public QyUiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Size hint for the decode request. A positive layout width or height is used as is. Otherwise
     * the width is maxWidth capped at the screen width, e.g. maxWidth 2000 on a 1080-wide screen
     * gives 1080.
     */
    private f.f.i.e.e_2 getResizeOption() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Reload the metrics if the cached ones report a zero dimension.
        if (displayMetrics.widthPixels == 0 || displayMetrics.heightPixels == 0) {
            displayMetrics = getResources().getDisplayMetrics();
        }
        int targetWidth = (params == null || params.width <= 0) ? (maxWidth > displayMetrics.widthPixels ? displayMetrics.widthPixels : maxWidth) : params.width;
        int targetHeight = (params == null || params.height <= 0) ? (maxHeight > displayMetrics.heightPixels ? 1 : maxHeight) : params.height;
        return new f.f.i.e.e_2(targetWidth, targetHeight);
    }

    private void init() {
        imageListener = createListener();
        if (displayMetrics == null) {
            displayMetrics = getContext().getResources().getDisplayMetrics();
        }
    }

    /**
     * Maps the platform scale type onto the hierarchy's value. Null, CENTER_CROP and any unlisted
     * type all keep the default set on the next line.
     */
    private q.b_2 transformScaleType(ScaleType scaleType) {
        q.b_2 imageResizeTypeEntity = q.b_2.g;
        if (scaleType == null)
            return imageResizeTypeEntity;
        switch (scaleType) {
            case CENTER:
                imageResizeTypeEntity = q.b_2.e;
                break;
            case CENTER_CROP:
                break;
            case CENTER_INSIDE:
                imageResizeTypeEntity = q.b_2.f;
                break;
            case FIT_CENTER:
                imageResizeTypeEntity = q.b_2.c;
                break;
            case FIT_END:
                imageResizeTypeEntity = q.b_2.d;
                break;
            case FIT_START:
                imageResizeTypeEntity = q.b_2.b;
                break;
            case FIT_XY:
                imageResizeTypeEntity = q.b_2.a;
                break;
        }
        return imageResizeTypeEntity;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // The animatable is held weakly, so it may already be gone. ON_RESUME starts it, and every
        // other event stops it.
        if (animatableRef != null) {
            Animatable animatable = animatableRef.get();
            if (animatable != null) {
                if (event == Lifecycle.Event.ON_RESUME)
                    animatable.start();
                else
                    animatable.stop();
            }
        }
        // The view calls c on the source's lifecycle with itself, which is also done on detach.
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().c(this);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        // When pressed, the current alpha is saved and pressAlpha is applied. Any other state
        // restores the saved value.
        if (StateSet.stateSetMatches(pressedStateSet, state)) {
            normalAlpha = getAlpha();
            setAlpha(pressAlpha);
        } else {
            setAlpha(normalAlpha);
        }
    }

    public e_2 getImageInfo() {
        return imageInfoRef != null ? imageInfoRef.get() : null;
    }

    public String getImageUriString() {
        return imageUriString;
    }

    public float getPressAlpha() {
        return pressAlpha;
    }


    public void reset() {
        imageUriString = null;
        animating = false;
    }

    ListenerDelegate createListener() {
        return new ListenerDelegate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Acts only when the last load started an animation and the context is a LifecycleOwner.
        if (animating && getContext() instanceof LifecycleOwner) {
            ((LifecycleOwner) getContext()).getLifecycle().a(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) getContext()).getLifecycle();
            if (lifecycle != null) {
                lifecycle.c(this);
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
        // Only this overload records imageUriString in this class, and reset() clears it.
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
        // Before a hierarchy exists, only the ImageView field is updated.
        if (hasHierarchy() && getHierarchy() != null) {
            getHierarchy().r(transformScaleType(scaleType));
        }
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Routes through imageListener, so getImageInfo is refreshed only by loads that use this
        // default delegate.
        setImageURI(uri, callerContext, imageListener);
    }

    public void setImageURI(Uri uri, Object callerContext, d_2<e_2> controllerListener) {
        setImageURI(uri, callerContext, controllerListener, false);
    }

    public void setImageURI(Uri uri, Object callerContext, d_2<e_2> controllerListener, boolean progressive) {
        // Cleared before every load. Only the new load's callback can set it again.
        animating = false;
        com.facebook.drawee.b.f_2 animControllerListener = new com.facebook.drawee.b.f_2<e_2>() {
            @Override
            public void e(String id, e_2 imageInfo, Animatable animatable) {
                // Animation is started only when the image is animated and the "fluency" /
                // "qyui-image-anim" check passes, with true as the default.
                if (animatable != null && QyUiConfig.getCallback().check("fluency", "qyui-image-anim", true)) {
                    animating = true;
                    animatable.start();
                    animatableRef = new WeakReference<>(animatable);
                    // isAttachedToWindow needs API 19. A detached view is picked up again in
                    // onAttachedToWindow, because animating is already true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getContext() instanceof LifecycleOwner && isAttachedToWindow()) {
                        ((LifecycleOwner) getContext()).getLifecycle().a(QyUiImageView.this);
                    }
                } else {
                    animating = false;
                    // Acts only if a previous load left an animatable behind.
                    if (animatableRef != null) {
                        animatableRef = null;
                        if (getContext() instanceof LifecycleOwner) {
                            ((LifecycleOwner) getContext()).getLifecycle().c(QyUiImageView.this);
                        }
                    }
                }
                super.e(id, imageInfo, animatable);
            }

            @Override
            public void h(String id, Throwable throwable) {
                super.h(id, throwable);
            }

        };
        if (controllerListener != null)
            animControllerListener.a(controllerListener);
        b_2 request = null;
        // A null uri still sets a controller, with a null request.
        if (uri != null) {
            request = f.f.i.o.c_2.s(uri)
                    .D(getResizeOption())
                    .A(progressive)
                    .w(f.f.i.e.b_2.b().k(true).a())
                    .a();
        }
        setController(com.facebook.drawee.backends.pipeline.c_2.g()
                .B(request)
                .z(callerContext)
                .A(animControllerListener)
                .y(QyUiConfig.getCallback().check("fluency", "qyui-image-anim", true))
                .c(getController())
                .a());
    }

    /**
     * Records the last image info in a weak reference, then forwards every callback to an optional
     * delegate. A null delegate makes every callback a no-op.
     */
    protected class ListenerDelegate implements d_2<f.f.i.k.e_2> {
        private d_2 delegate;

        ListenerDelegate() {
        }

        @Override
        public void e(String id, e_2 imageInfo, Animatable animatable) {
            // Stored before forwarding, so a delegate that calls getImageInfo sees the new value.
            imageInfoRef = new WeakReference<>(imageInfo);
            if (delegate != null) {
                delegate.e(id, imageInfo, animatable);
            }
        }

        @Override
        public void b(String id, e_2 imageInfo) {
            if (delegate != null)
                delegate.b(id, imageInfo);
        }

        public void setDelegate(d_2 delegate) {
            this.delegate = delegate;
        }

        @Override
        public void j(String id) {
            if (delegate != null)
                delegate.j(id);
        }

        @Override
        public void n(String id, Object callerContext) {
            if (delegate != null)
                delegate.n(id, callerContext);
        }

        @Override
        public void h(String id, Throwable throwable) {
            if (delegate != null)
                delegate.h(id, throwable);
        }

        @Override
        public void o(String id, Throwable throwable) {
            if (delegate != null)
                delegate.o(id, throwable);
        }
    }
}
