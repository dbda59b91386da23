/*
 * Colors an EditText only when apply() is called, reading primaryTextColor and dividerColor from
 * the current ColorTheme; until then it keeps its XML or default colors. The constructors do
 * nothing beyond forwarding to EditText.
 */
package psdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;

import app.ui.viewtree.Applicable;

/**
 * EditText that applies the theme's text and hint colors when {@link #apply()} is called.
 */
@Deprecated
@Keep
public class PET extends EditText implements Applicable {

    public PET(Context context) {
        super(context);
    }

    public PET(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PET(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PET(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognized color string, and
     * nothing here catches it. Unlike PE, this class does not go through StringUtils.toColorInt.
     */
    @Override
    public void apply() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        setTextColor(Color.parseColor(theme.primaryTextColor));
        setHintTextColor(Color.parseColor(theme.dividerColor));
    }
}
