/*
 * FrameLayout that does no styling at construction; only apply(), from Applicable, passes this
 * layout to ViewTreeApplier.prepareGroup.
 */
package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import app.ui.viewtree.Applicable;
import app.ui.viewtree.ViewTreeApplier;

@Keep
public class PFL extends FrameLayout implements Applicable {

    public PFL(Context context) {
        super(context);
    }

    public PFL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PFL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No type attribute is read here, so nothing beyond a plain FrameLayout happens until apply is
     * called.
     */
    @Override
    public void apply() {
        ViewTreeApplier.prepareGroup(this);
    }

}
