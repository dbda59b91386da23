package psdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;

/**
 * The passport pages' check box (the protocol box): its box takes the theme's primary colour when
 * checked and the divider colour when not.
 */
@Keep
public class PCheckBox extends CheckBox {

    public PCheckBox(Context context) {
        this(context, null);
    }

    public PCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public PCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        setButtonTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{Color.parseColor(theme.primaryColor), Color.parseColor(theme.dividerColor)}));
    }
}
