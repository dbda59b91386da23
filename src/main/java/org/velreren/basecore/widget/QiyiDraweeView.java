/*
 * Extends Fresco's SimpleDraweeView with a setImageURI that wraps the caller's listener. The
 * wrapper forwards each final-image or failure event to that listener. When the final image is
 * animated and the view's context implements AnimatableListener, it first hands the Animatable to
 * that context. The constructors only pass their arguments on to SimpleDraweeView.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Fresco image view that loads an image by URL and tells its caller when the image is set or
 * fails. An animated image is handed to a host that keeps animations (an AnimatableListener
 * Activity), which stops and starts them with its own lifecycle.
 */
public class QiyiDraweeView extends SimpleDraweeView {

    /**
     * Implemented by the view's context when it wants the animated images its views load.
     */
    public interface AnimatableListener {
        void addAnimatable(Animatable animatable);
    }

    public QiyiDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public QiyiDraweeView(Context context) {
        super(context);
    }

    public QiyiDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QiyiDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QiyiDraweeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setImageURI(String uri, final ControllerListener<ImageInfo> listener) {
        // Each call sets the listener, URI and old controller on the view's controller builder
        // afresh before building.
        AbstractDraweeControllerBuilder builder = getControllerBuilder();
        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // The Animatable is only passed on here, not started, so the host decides when it
                // runs.
                if (animatable != null && getContext() instanceof AnimatableListener) {
                    ((AnimatableListener) getContext()).addAnimatable(animatable);
                }
                // listener may be null; the wrapper then only does the animatable hand-off.
                if (listener != null) {
                    listener.onFinalImageSet(id, imageInfo, animatable);
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (listener != null) {
                    listener.onFailure(id, throwable);
                }
            }
        });
        // Uri.parse rejects null, so a null string becomes a null Uri, which leaves the controller
        // with no image to load.
        builder.setUri(uri == null ? null : Uri.parse(uri));
        // Passing the current controller lets the builder reuse it instead of creating a new one.
        builder.setOldController(getController());
        setController(builder.build());
    }
}
