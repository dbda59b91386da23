/*
 * Reads show_rl_type at construction, defaulting to 0, and hands this layout and that value to
 * PbUiHelper.applyButtonStyle before recycling the attributes; apply() passes the layout to
 * ViewTreeApplier.prepareGroup.
 */
package psdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.iqiyi.psdk.baseui.R;

import account.ui.helper.PbUiHelper;
import app.ui.viewtree.Applicable;
import app.ui.viewtree.ViewTreeApplier;

/**
 * Relative layout that can apply appropriate theme with user defined configuration
 */
@Keep
public class PRL extends RelativeLayout implements Applicable {


    /**
     * Chains to the three-argument constructor with null attrs, so the type falls back to 0 and
     * the style helper still runs.
     */
    public PRL(Context context) {
        this(context, null);
    }

    public PRL(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PRL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleRes is 0, so only the XML and defStyleAttr can supply show_rl_type.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PRL, defStyleAttr, 0);
        int layoutTypeId = array.getInt(R.styleable.PRL_show_rl_type, 0);
        PbUiHelper.applyButtonStyle(this, layoutTypeId);
        array.recycle();
    }

    @Override
    public void apply() {
        ViewTreeApplier.prepareGroup(this);
    }

}
