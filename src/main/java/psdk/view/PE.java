/*
 * Sets an EditText's text color, hint color, optional larger text size, IME action and autofill
 * preference once during construction. These come from the edit_type and pe_match_big_size
 * attributes, the current ColorTheme, EditTextStyler's font state and a PassportPrefs flag. Every
 * constructor calls init after super, so these values replace any textColor and textColorHint from
 * XML.
 */
package psdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;

/**
 * EditText whose text and hint colors follow the passport theme; the edit_type attribute
 * selects the lite fullscreen text color and IME action.
 */
@Keep
public class PE extends EditText {
    /**
     * These match the edit_type values; any other value is handled like TYPE_DEFAULT.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_LITE_FULLSCREEN_NEXT = 1;
    private static final int TYPE_LITE_FULLSCREEN_DONE = 2;

    public PE(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public PE(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public PE(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {


        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PE, defStyleAttr, defStyleRes);
        int typeId = a.getInt(R.styleable.PE_edit_type, 0);
        boolean matchBigSize = a.getBoolean(R.styleable.PE_pe_match_big_size, false);
        a.recycle();
        // The text is enlarged only when all three hold: the attribute is true, large font is
        // enabled and the font scale is not locked.
        if (matchBigSize && EditTextStyler.isLargeFontEnabled() && !EditTextStyler.isFontScaleLocked()) {
            setTextSize();
        }
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        // Any type other than 1 or 2, unknown values included, gets primaryTextColor and keeps
        // whatever imeOptions came from XML.
        if (typeId != TYPE_LITE_FULLSCREEN_NEXT
                && typeId != TYPE_LITE_FULLSCREEN_DONE) {
            setTextColor(StringUtils.toColorInt(theme.primaryTextColor));
        } else {
            setTextColor(StringUtils.toColorInt(theme.tabTextColor));
            if (typeId == TYPE_LITE_FULLSCREEN_NEXT) {
                // The no-fullscreen flag and the action sit in separate bits, so OR keeps both.
                // NEXT moves focus onward, while DONE in the else branch ends input.
                setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT);
            } else {
                setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
            }
        }
        // The hint color is set for every type.
        setHintTextColor(StringUtils.toColorInt(theme.dividerColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PassportPrefs.isAutoFillClose()) {
            setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO ); // disable autofill service
        }
    }

    /**
     * Takes no arguments, so it does not clash with TextView's setTextSize overloads.
     */
    private void setTextSize() {
        float size = EditTextStyler.getScaledFontSize("base_font_size_4-2");
        // A size of zero or less leaves the size from XML in place.
        if (size > 0) {
            // The size is applied in dp, so the system font scale is not added on top of the
            // already scaled value.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

}
