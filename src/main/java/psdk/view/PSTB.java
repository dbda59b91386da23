/*
 * Builds a themed title bar entirely in code: a left image, a centred title and a right-aligned
 * text, all coloured from the current ColorTheme. The constructor reads the theme once, so a later
 * theme change does not recolour a bar that already exists. Callers reach the three children
 * through the getters, or set the title and the logo's click handling through the helpers.
 */
package psdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;

/**
 * The account page's title bar: a logo (the back button) at the left, the title in the centre and
 * a text action at the right, in the theme's toolbar colours.
 */
@Keep
public class PSTB extends RelativeLayout {

    private final ImageView logoView;
    private final TextView titleView;
    private final TextView rightTv;

    public PSTB(Context context) {
        this(context, null);
    }

    public PSTB(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Color.parseColor throws IllegalArgumentException if any of the theme's colour strings cannot
     * be parsed, so a bad theme value fails here, while the view is being inflated.
     */
    public PSTB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        setBackgroundColor(Color.parseColor(theme.toolbarColor));
        int titleColor = Color.parseColor(theme.titleColor);

        logoView = new ImageView(context);
        logoView.setImageResource(android.R.drawable.ic_media_previous);
        LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The logo has no horizontal rule, so RelativeLayout places it at the left edge.
        logoParams.addRule(CENTER_VERTICAL);
        addView(logoView, logoParams);

        titleView = new TextView(context);
        titleView.setTextColor(titleColor);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred in the whole bar, not between its neighbours, so a long title can
        // run under the logo or the right text.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightTv = new TextView(context);
        rightTv.setTextColor(Color.parseColor(theme.highlightColor));
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightTv, rightParams);
    }

    /**
     * The getters return the live child views, so whatever a caller sets on them shows at once.
     */
    public ImageView getLogoView() {
        return logoView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightTv() {
        return rightTv;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Until this is called the logo has no click listener, so tapping it does nothing.
     */
    public void setOnLogoClickListener(View.OnClickListener listener) {
        logoView.setOnClickListener(listener);
    }
}
