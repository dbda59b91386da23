/*
 * Builds a themed title bar in code: a back image with a text to its right, and a centred title,
 * all coloured from the current ColorTheme. The centred title is taken from the layout's
 * android:text attribute at inflation time. The text is read either as a string resource or as a
 * literal value. Callers then work on the three children through the getters.
 */
package psdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;

/**
 * The passport pages' title bar: a back arrow and a text at the left, the title in the centre, in
 * the theme's toolbar colours. The layout's android:text becomes the title.
 */
@Keep
public class PTB extends RelativeLayout {

    private final ImageView leftBackImgView;
    private final TextView leftTextTv;
    private final TextView centerTv;

    public PTB(Context context) {
        this(context, null);
    }

    public PTB(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The theme is read once, here. Color.parseColor throws if a theme colour string is not
     * parseable.
     */
    public PTB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        setBackgroundColor(Color.parseColor(theme.toolbarColor));
        int titleColor = Color.parseColor(theme.titleColor);

        leftBackImgView = new ImageView(context);
        // The back image needs a real id because the left text's RIGHT_OF rule refers to it.
        // Without one, that rule would have nothing to anchor to.
        leftBackImgView.setId(generateViewId());
        leftBackImgView.setImageResource(android.R.drawable.ic_media_previous);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(CENTER_VERTICAL);
        addView(leftBackImgView, backParams);

        leftTextTv = new TextView(context);
        leftTextTv.setTextColor(titleColor);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RIGHT_OF, leftBackImgView.getId());
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftTextTv, leftParams);

        centerTv = new TextView(context);
        centerTv.setTextColor(titleColor);
        centerTv.setGravity(Gravity.CENTER);
        // When the bar is built from code, attrs is null and the title stays empty until a caller
        // sets it through getCenterTv.
        if (attrs != null) {
            // getAttributeResourceValue returns 0 when android:text is a literal or is absent. For
            // example, text="@string/x" yields a non-zero id that context.getText resolves, while
            // text="Login" yields 0 and the literal string is used. If the attribute is missing
            // entirely, getAttributeValue gives null and the title is empty.
            int textRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            centerTv.setText(textRes != 0 ? context.getText(textRes)
                    : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        }
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.addRule(CENTER_IN_PARENT);
        addView(centerTv, centerParams);
    }

    /**
     * These return the live child views, for example to attach a back click listener or to change
     * the left text.
     */
    public ImageView getLeftBackImgView() {
        return leftBackImgView;
    }

    public TextView getLeftTextTv() {
        return leftTextTv;
    }

    public TextView getCenterTv() {
        return centerTv;
    }
}
