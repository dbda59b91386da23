/*
 * Builds the button's background and text colors in code from the current ColorTheme held by
 * ThemeManager, picking one style by an integer type that comes from the button_type attribute or
 * from a direct call to buildBgAndTextColor. Every constructor ends in init, which reads the type
 * and calls the dispatcher. Each builder creates new GradientDrawables with corner radii passed
 * through dpToPx, usually wraps them in a StateListDrawable keyed on pressed and enabled, and then
 * sets a ColorStateList or a single text color. Theme colors are read once per build, so a later
 * theme change shows only after buildBgAndTextColor runs again.
 */
package psdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;

/**
 * Button whose background and text colors are built from the current passport theme,
 * the style being chosen by the button_type attribute.
 */
@Keep
public class PB extends TextView {

    /**
     * Passes null attrs down the chain, so init finds no button_type and gets 0, which gives the
     * default green button.
     */
    public PB(Context context) {
        this(context, null);
    }

    public PB(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * The four-argument TextView constructor exists only from API 21, hence the Lollipop target;
     * defStyleRes is forwarded so a style resource can also supply button_type.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PB(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs,
                      int defStyleAttr, int defStyleRes) {
        // button_type is resolved from the XML attributes first, then from the defStyleAttr theme
        // attribute, then from defStyleRes.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PB,
                defStyleAttr, defStyleRes);

        // A missing attribute gives 0. The array is recycled before building because only this int
        // is needed.
        int buttonTypeId = array.getInt(R.styleable.PB_button_type, 0);
        array.recycle();

        buildBgAndTextColor(buttonTypeId);
    }

    /**
     * Public so callers can restyle after inflation; each call replaces the background and text
     * colors outright. Unlisted values such as 2, 6, 14 or a negative number fall to the default
     * green button with 25dp corners. For example, 9 and 10 both build the unbind style and differ
     * only in corner radius, 3dp against 4dp.
     */
    public void buildBgAndTextColor(int buttonTypeId) {
        switch (buttonTypeId) {
            case 1:
                buildWhiteBtn();
                break;
            case 3:
                buildLiteGreenBtn();
                break;
            case 4:
                buildLiteWhiteBtn();
                break;
            case 5:
                buildWhiteGradientBtn(2);
                break;
            case 7:
                // Types 7, 12 and 13 share one builder: 7 uses 4dp corners with normal disabled
                // text, 12 uses 4dp with translucent white disabled text, and 13 uses 8dp corners.
                buildBlueGreenBtn(4, false);
                break;
            case 8:
                buildBindBtn();
                break;
            case 9:
                buildUnBindBtn(3);
                break;
            case 10:
                buildUnBindBtn(4);
                break;
            case 11:
                // Same lite colors as type 4, but with 25dp corners instead of 2dp.
                buildWhiteBtn(25, true);
                break;
            case 12:
                buildBlueGreenBtn(4, true);
                break;
            case 13:
                buildBlueGreenBtn(8, false);
                break;

            case 0:
            default:
                buildGreenBtn();
                break;
        }
    }

    /**
     * build green color button
     */
    private void buildGreenBtn() {
        buildGreenBtn(25, false);
    }

    /**
     * build green gradient button with small corners
     */
    private void buildLiteGreenBtn() {
        buildGreenBtn(2, true);
    }

    /**
     * build lite white button with small corners
     */
    private void buildLiteWhiteBtn() {
        buildWhiteBtn(2, true);
    }

    /**
     * build white button
     */
    private void buildWhiteBtn() {
        buildWhiteBtn(25, false);
    }

    /**
     * build white button with a stroke border
     *
     * @param sizeId corner radius in dp
     * @param liteOn whether to use the lite color set
     */
    private void buildWhiteBtn(int sizeId, boolean liteOn) {
        // The stroke is 1dp whatever the corner radius.
        int borderWidth = StringUtils.dpToPx((float) 1.0);
        int sizeInPixel = StringUtils.dpToPx((float) sizeId);
        ColorTheme theme = ThemeManager.getInstance().getTheme();

        // thumbd is the normal face. liteOn swaps in a different theme color pair for both its
        // fill and its stroke.
        GradientDrawable thumbd = new GradientDrawable();
        thumbd.setCornerRadius(sizeInPixel);
        thumbd.setColor(StringUtils.toColorInt(liteOn ?
                theme.switchThumbColor : theme.toastTextColor));
        thumbd.setStroke(borderWidth,
                StringUtils.toColorInt(liteOn ? theme.progressColor : theme.switchStrokeColor));

        // bgd appears only in the disabled state.
        GradientDrawable bgd = new GradientDrawable();
        bgd.setColor(StringUtils.toColorInt(liteOn ? theme.radioColor : theme.dialogColor));
        bgd.setCornerRadius(sizeInPixel);
        bgd.setStroke(borderWidth,
                StringUtils.toColorInt(liteOn ? theme.progressTrackColor : theme.switchTrackColor));

        // pressedd has no stroke and sits above thumbd in the layer, so the pressed look is the
        // normal face covered by overlayColor.
        GradientDrawable pressedd = new GradientDrawable();
        pressedd.setColor(StringUtils.toColorInt(theme.overlayColor));
        pressedd.setCornerRadius(sizeInPixel);

        LayerDrawable pressedLayer = new LayerDrawable(new Drawable[]{thumbd, pressedd});

        StateListDrawable bgSelector = new StateListDrawable();

        // StateListDrawable uses the first entry whose states all match, so the pressed entry must
        // come before enabled; otherwise an enabled, pressed button would match enabled first and
        // never show the overlay. The empty set added last matches any state.
        bgSelector.addState(new int[]{android.R.attr.state_pressed}, pressedLayer);
        bgSelector.addState(new int[]{android.R.attr.state_enabled}, thumbd);
        bgSelector.addState(new int[]{-android.R.attr.state_enabled}, bgd);
        bgSelector.addState(new int[]{}, thumbd);

        // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(bgSelector);
        } else {
            setBackgroundDrawable(bgSelector);
        }
        // Text is bgColor when enabled and disBgColor when disabled, with bgColor again as the
        // fallback. There is no pressed entry, so the text does not change on press.
        int bgColor = StringUtils.toColorInt(liteOn ? theme.sliderColor : theme.switchOnColor);
        int disBgColor = StringUtils.toColorInt(liteOn ? theme.sliderTrackColor :
                theme.switchOnTrackColor);
        int color[] = {bgColor, disBgColor, bgColor
        };
        // The state and color arrays are parallel: color[i] applies when state[i] matches, so both
        // must keep the same length and order.
        int state[][] = {{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}, {}};
        setTextColor(new ColorStateList(state, color));
    }

    /**
     * build solid button with the unbind background color and primary text color
     *
     * @param sizeId corner radius in dp
     */
    private void buildUnBindBtn(int sizeId) {
        // The background comes from a resource color rather than the theme; only the text color
        // follows theme.primaryTextColor.
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        buildSolidBtn(sizeId, getResources().getColor(R.color.base_bg1_1_CLR),
                StringUtils.toColorInt(theme.primaryTextColor));
    }

    /**
     * build solid button with the bind background color and colored text
     */
    private void buildBindBtn() {
        // The corner radius is fixed at 3dp, and the text takes the theme's successColor over the
        // resource background.
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        buildSolidBtn(3, getResources().getColor(R.color.base_green3_CLR),
                StringUtils.toColorInt(theme.successColor));
    }

    /**
     * build button with solid color and the given text color
     *
     * @param sizeId  corner radius in dp
     * @param bgColor bg color to set up
     * @param txColor text color set up
     */
    private void buildSolidBtn(int sizeId, int bgColor, int txColor) {
        // Builds one plain drawable and one plain text color, with no pressed or disabled
        // variants.
        int sizeInPixel = StringUtils.dpToPx((float) sizeId);
        GradientDrawable bgd = new GradientDrawable();
        bgd.setColor(bgColor);
        bgd.setCornerRadius(sizeInPixel);
        setBackground(bgd);
        setTextColor(txColor);
    }

    /**
     * build button with a gradient border around a solid inner background
     *
     * @param sizeId corner radius in dp
     */
    private void buildWhiteGradientBtn(int sizeId) {
        int sizePixel = StringUtils.dpToPx((float) sizeId);
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        int startColor = StringUtils.toColorInt(theme.gradientStartColor);
        int endColor = StringUtils.toColorInt(theme.gradientEndColor);
        // The outer layer is a linear gradient from bottom-left to top-right between the theme's
        // gradient start and end colors.
        GradientDrawable gradientBg = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{startColor, endColor});
        gradientBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientBg.setCornerRadius(sizePixel);

        GradientDrawable bgd = new GradientDrawable();
        bgd.setColor(StringUtils.toColorInt(theme.toastTextColor));
        // This radius is in raw pixels, not dp, so the inner fill has tighter corners than the 2dp
        // outer gradient.
        bgd.setCornerRadius(1.0f);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradientBg, bgd});
        int border = StringUtils.dpToPx(1.5f);
        // Layer 1 (bgd) is inset by 1.5dp on every side, so the gradient beneath shows only as a
        // 1.5dp frame around the solid fill.
        layerDrawable.setLayerInset(1, border, border, border, border);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(layerDrawable);
        } else {
            setBackgroundDrawable(layerDrawable);
        }
        // A single text color, so the text stays the same in pressed and disabled states.
        setTextColor(StringUtils.toColorInt(theme.switchOnColor));
    }

    /**
     * use dynamic standard green color to build various green background button
     *
     * @param sizeId corner radius in dp
     * @param liteOn whether to use a gradient background instead of a solid one
     */
    private void buildGreenBtn(int sizeId, boolean liteOn) {
        int sizeInPixel = StringUtils.dpToPx((float) sizeId);
        GradientDrawable bgd;
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        // liteOn replaces the solid iconColor fill with the theme's bottom-left to top-right
        // gradient; both cases get the same corner radius below.
        if (liteOn) {
            int startColor = StringUtils.toColorInt(theme.gradientStartColor);
            int endColor = StringUtils.toColorInt(theme.gradientEndColor);
            bgd = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                    new int[]{startColor, endColor});
            bgd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        } else {
            bgd = new GradientDrawable();
            bgd.setColor(StringUtils.toColorInt(theme.iconColor));
        }
        bgd.setCornerRadius(sizeInPixel);

        // Despite its name, clickedd is the disabled background, filled with rippleColor.
        GradientDrawable clickedd = new GradientDrawable();
        clickedd.setColor(StringUtils.toColorInt(theme.rippleColor));
        clickedd.setCornerRadius(sizeInPixel);

        // pressedd is drawn over bgd in the pressed layer, so the press shades the normal face
        // with shadowColor.
        GradientDrawable pressedd = new GradientDrawable();
        pressedd.setColor(StringUtils.toColorInt(theme.shadowColor));
        pressedd.setCornerRadius(sizeInPixel);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgd, pressedd});

        StateListDrawable bgSelector = new StateListDrawable();

        // Pressed must come before enabled, because the first matching entry wins; the empty set
        // is the catch-all.
        bgSelector.addState(new int[]{android.R.attr.state_pressed}, layerDrawable);
        bgSelector.addState(new int[]{android.R.attr.state_enabled}, bgd);
        bgSelector.addState(new int[]{-android.R.attr.state_enabled}, clickedd);
        bgSelector.addState(new int[]{}, bgd);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(bgSelector);
        } else {
            setBackgroundDrawable(bgSelector);
        }

        // Text is toastColor when pressed, cardColor when enabled or in the fallback, and
        // cardTextColor when disabled.
        int bgColor = StringUtils.toColorInt(theme.cardColor);
        int txColor = StringUtils.toColorInt(theme.cardTextColor);
        int pressedColor = StringUtils.toColorInt(theme.toastColor);

        int color[] = {pressedColor, bgColor, txColor, bgColor};
        int state[][] = {{android.R.attr.state_pressed}, {android.R.attr.state_enabled},
                {-android.R.attr.state_enabled}, {}};
        ColorStateList colorStateList = new ColorStateList(state, color);
        setTextColor(colorStateList);
    }

    /**
     * use gradient color to build gradient colorful background button
     *
     * @param sizeId corner radius in dp
     * @param light  whether the disabled text color is translucent white
     */
    private void buildBlueGreenBtn(int sizeId, boolean light) {
        // Both gradients use three stops with the last two equal. With no positions given,
        // GradientDrawable spaces stops at 0, 0.5 and 1, so the color blends over the first half
        // and holds over the second. For example, the enabled face runs from nightLinkColor at
        // bottom-left to nightSuccessColor at the middle and stays there to top-right.
        int sizeInPixel = StringUtils.dpToPx((float) sizeId);
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        // enabled gradient colors
        int color11 = StringUtils.toColorInt(theme.nightLinkColor);
        int color12 = StringUtils.toColorInt(theme.nightSuccessColor);
        int color13 = StringUtils.toColorInt(theme.nightSuccessColor);

        // disabled gradient colors
        int color21 = StringUtils.toColorInt(theme.nightRippleColor);
        int color22 = StringUtils.toColorInt(theme.nightShadowColor);
        int color23 = StringUtils.toColorInt(theme.nightShadowColor);

        GradientDrawable bgd;
        GradientDrawable pressedd;

        bgd = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{color11, color12, color13});
        bgd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bgd.setCornerRadius(sizeInPixel);

        // This is the disabled background. Without setGradientType it keeps GradientDrawable's
        // default linear type, so it renders like bgd.
        pressedd = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{color21, color22, color23});
        pressedd.setCornerRadius(sizeInPixel);

        // A shadowColor overlay drawn above bgd for the pressed state.
        GradientDrawable clickedd = new GradientDrawable();
        clickedd.setColor(StringUtils.toColorInt(theme.shadowColor));
        clickedd.setCornerRadius(sizeInPixel);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgd, clickedd});

        StateListDrawable bgSelector = new StateListDrawable();

        // Same order rule: pressed first, then enabled, then disabled, with the empty-set fallback
        // last.
        bgSelector.addState(new int[]{android.R.attr.state_pressed}, layerDrawable);
        bgSelector.addState(new int[]{android.R.attr.state_enabled}, bgd);
        bgSelector.addState(new int[]{-android.R.attr.state_enabled}, pressedd);
        bgSelector.addState(new int[]{}, bgd);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(bgSelector);
        } else {
            setBackgroundDrawable(bgSelector);
        }
        // text colors for the enabled, disabled, pressed and default states
        int color01 = StringUtils.toColorInt(theme.cardColor);
        int cardTextColor = StringUtils.toColorInt(theme.cardTextColor);
        // When light is true, disabled text uses a fixed translucent white in place of the theme's
        // cardTextColor.
        int color02 = light ? StringUtils.toColorInt("#66FFFFFF") : cardTextColor;
        int color03 = StringUtils.toColorInt(theme.toastColor);

        // Parallel to the state array below: pressed gets toastColor, enabled and the fallback get
        // cardColor, and disabled gets color02.
        int color[] = {color03, color01, color02, color01
        };
        int state[][] = {{android.R.attr.state_pressed}, {android.R.attr.state_enabled},
                {-android.R.attr.state_enabled}, {}};
        ColorStateList colorStateList = new ColorStateList(state, color);
        setTextColor(colorStateList);
    }
}
