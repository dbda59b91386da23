/*
 * Maps a numeric level to one of four theme text colours and applies it. Each new instance starts
 * at level 1, and callers can switch the level later.
 */
package psdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;

/**
 * A text whose colour is a theme colour chosen by level: 1 primary text, 2 secondary text,
 * 3 highlight (an active link such as "resend"), 4 disabled text.
 */
@Keep
public class PTV extends TextView {

    public PTV(Context context) {
        this(context, null);
    }

    public PTV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Level 1 (primary text) is applied during construction, so an inflated PTV is coloured
        // before any caller runs.
        setTextcolorLevel(1);
    }

    public void setTextcolorLevel(int level) {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String color;
        // Any level outside 2 to 4, for example 0, 5 or a negative value, falls through to the
        // primary text colour.
        switch (level) {
            case 2:
                color = theme.secondaryTextColor;
                break;
            case 3:
                color = theme.highlightColor;
                break;
            case 4:
                color = theme.disabledTextColor;
                break;
            case 1:
            default:
                color = theme.primaryTextColor;
        }
        // The theme is read on every call, so calling this again after a theme change picks up the
        // new colour.
        setTextColor(Color.parseColor(color));
    }
}
