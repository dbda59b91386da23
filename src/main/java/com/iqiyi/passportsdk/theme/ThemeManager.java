package com.iqiyi.passportsdk.theme;

/**
 * Holds the ColorTheme that the passport pages and views paint with.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private ColorTheme theme = new ColorTheme();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public ColorTheme getTheme() {
        return theme;
    }

    public void setTheme(ColorTheme theme) {
        if (theme != null) {
            this.theme = theme;
        }
    }
}
