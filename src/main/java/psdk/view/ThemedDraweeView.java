package psdk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

/**
 * An image the passport pages load by URL (the user's avatar) through Fresco; a PDV, as the
 * profile popups that share its layouts take it for one.
 */
@Keep
public class ThemedDraweeView extends PDV {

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
