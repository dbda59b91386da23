/*
 * Fills a plain View with one solid ColorTheme color, picked once at construction by the
 * line_level attribute. init reads the level, defaulting to 3, and setLineBgOnLevel maps it to one
 * of four theme bar colors. The color does not follow later theme changes.
 */
package psdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;

@Keep
public class PLV extends View{

    /**
     * Null attrs give the default level 3, which is tabBarColor.
     */
    public PLV(Context context) {
        this(context, null);
    }

    public PLV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PLV(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);

    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PLV, defStyleAttr, defStyleRes);
        // A missing attribute gives level 3, not 0.
        int lineLevelId = a.getInt(R.styleable.PLV_line_level, 3);
        a.recycle();
        setLineBgOnLevel(lineLevelId);
    }

    private void setLineBgOnLevel(int lineLevelId) {
        // Level 1 gives toolbarColor, 2 gives navBarColor and 4 gives bottomBarColor; 3, 5 and any
        // other value give tabBarColor. For example, line_level 0 reaches the default branch and
        // gets tabBarColor.
        switch (lineLevelId) {
            case 1:
                setLineBgLevel1();
                break;
            case 2:
                setLineBgLevel2();
                break;
            case 4:
                setLineBgLevel4();
                break;
            case 5:
                setLineBgLevel5();
                break;
            case 3:
            default:
                setLineBgLevel3();

        }
    }

    private void setLineBgLevel1() {
        ColorTheme th = ThemeManager.getInstance().getTheme();
        setBackgroundColor(StringUtils.toColorInt(th.toolbarColor));
    }

    private void setLineBgLevel2() {
        ColorTheme th = ThemeManager.getInstance().getTheme();
        setBackgroundColor(StringUtils.toColorInt(th.navBarColor));
    }

    private void setLineBgLevel3() {
        ColorTheme th = ThemeManager.getInstance().getTheme();
        setBackgroundColor(StringUtils.toColorInt(th.tabBarColor));
    }

    private void setLineBgLevel4() {
        ColorTheme th = ThemeManager.getInstance().getTheme();
        setBackgroundColor(StringUtils.toColorInt(th.bottomBarColor));
    }

    /**
     * Level 5 has its own method but delegates to level 3, so both produce tabBarColor.
     */
    private void setLineBgLevel5() {
        setLineBgLevel3();
    }

}
