package psdk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * An image the passport pages load by URL (the user's avatar) through Fresco.
 */
@Keep
public class ThemedDraweeView extends SimpleDraweeView {

    public ThemedDraweeView(Context context) {
        super(context);
    }

    public ThemedDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
