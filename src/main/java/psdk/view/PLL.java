/*
 * Reads show_ll_type at construction, defaulting to 0, and hands this layout and that value to
 * PbUiHelper.applyButtonStyle; apply() passes the layout to ViewTreeApplier.prepareGroup.
 */
package psdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import com.iqiyi.psdk.baseui.R;

import account.ui.helper.PbUiHelper;
import app.ui.viewtree.Applicable;
import app.ui.viewtree.ViewTreeApplier;

/**
 * psdk Linear layout that can apply appropriate theme with user defined configuration
 */

@Keep
public class PLL extends LinearLayout implements Applicable{

    /**
     * Chains down with null attrs, so the type becomes 0 and the style helper still runs.
     */
    public PLL(Context context) {
        this(context, null);
    }

    public PLL(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleRes is 0, so only the XML and defStyleAttr can supply show_ll_type.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PLL, defStyleAttr, 0);
        int layoutTypeId = array.getInt(R.styleable.PLL_show_ll_type, 0);
        PbUiHelper.applyButtonStyle(this, layoutTypeId);
        array.recycle();
    }

    @Override
    public void apply() {
        ViewTreeApplier.prepareGroup(this);
    }

}
