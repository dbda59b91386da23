package com.iqiyi.psdk.base.style;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * The passport pages' large-font (elder) mode: the font level the app chose (0 normal, 1 large,
 * 2 extra large) and the text sizes that follow from it. Every is* name below asks whether the
 * pages are in large-font mode.
 */
public class EditTextStyler {

    private static int fontLevel;

    public static void setFontLevel(int level) {
        fontLevel = level;
    }

    public static int getFontLevel() {
        return fontLevel;
    }

    public static boolean isElderMode() {
        return fontLevel > 0;
    }

    public static boolean isEnabled() {
        return isElderMode();
    }

    public static boolean isLargeFontMode() {
        return isElderMode();
    }

    public static boolean isLargeMode() {
        return isElderMode();
    }

    public static boolean isLargeText() {
        return isElderMode();
    }

    public static boolean isLargeTextEnabled() {
        return isElderMode();
    }

    public static boolean isPassportEnabled() {
        return isElderMode();
    }

    public static boolean isSimpleMode() {
        return isElderMode();
    }

    public static boolean isStyleEnabled() {
        return isElderMode();
    }

    public static boolean isTabletLayout() {
        return isElderMode();
    }

    /**
     * The size for the current font level: normal, large or extra large.
     */
    public static float pickSize(float normal, float large, float extraLarge) {
        switch (fontLevel) {
            case 0:
                return normal;
            case 1:
                return large;
            default:
                return extraLarge;
        }
    }

    public static float pickByScreen(float normal, float large, float extraLarge) {
        return pickSize(normal, large, extraLarge);
    }

    /**
     * Sets a text's size in sp for its kind (1 an input or its hint, 2 a button, any other a
     * plain text) at the current font level.
     */
    public static void applyTextStyle(TextView view, int kind) {
        if (view == null) {
            return;
        }
        float size;
        if (kind == 1) {
            size = pickSize(16f, 19f, 21f);
        } else if (kind == 2) {
            size = pickSize(17f, 20f, 22f);
        } else {
            size = pickSize(13f, 16f, 18f);
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public static void applyEditStyle(TextView view, int kind) {
        applyTextStyle(view, kind);
    }

    public static void applyInputStyle(TextView view, int kind) {
        applyTextStyle(view, kind);
    }

    public static boolean isLargeFontEnabled() {
        return isElderMode();
    }

    /**
     * Whether the pages keep their text sizes whatever the font level: the app has no such lock.
     */
    public static boolean isFontScaleLocked() {
        return false;
    }

    /**
     * The size in dp of a named text size ("base_font_size_<level>-<step>") at the current font
     * level; 0 for a name it does not know.
     */
    public static float getScaledFontSize(String name) {
        if ("base_font_size_4-2".equals(name)) {
            return pickSize(16f, 19f, 21f);
        }
        return 0f;
    }
}
