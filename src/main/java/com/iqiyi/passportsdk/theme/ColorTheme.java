/*
 * A plain holder of colour strings whose field initialisers are the light defaults. The fields are
 * public and mutable. Subclasses only reassign fields in their constructors, after these
 * initialisers have run, so any field they leave alone keeps its light value.
 */
package com.iqiyi.passportsdk.theme;

/**
 * The colours of the passport pages, each a "#AARRGGBB" or "#RRGGBB" string that the views parse.
 * The default is the light theme; ThemeManager holds the one in use.
 */
public class ColorTheme {
    public String backgroundColor = "#FFFFFF";
    public String bottomBarColor = "#FFFFFF";
    public String cardColor = "#F7F8FA";
    public String cardTextColor = "#333333";
    public String chipColor = "#F0F2F5";
    public String dialogColor = "#FFFFFF";
    public String disabledTextColor = "#BBBBBB";
    public String dividerColor = "#E6E6E6";
    public String errorColor = "#FF4F4F";
    public String gradientEndColor = "#1CC749";
    /**
     * Alpha 0x33 is 51 of 255, so the pressed state lays about 20% black over the gradient.
     */
    public String gradientPressedMaskColor = "#33000000";
    public String gradientStartColor = "#7CD628";
    public String highlightColor = "#0BBE06";
    public String iconColor = "#666666";
    public String labelTextColor = "#666666";
    public String likeColor = "#FF6A00";
    public String linkColor = "#0BBE06";
    public String liteBackgroundColor = "#FFFFFF";
    public String loadingColor = "#0BBE06";
    public String navBarColor = "#FFFFFF";
    /**
     * Despite the night prefix, these hold light values here. DarkColorTheme changes only
     * nightBackgroundColor and nightPrimaryColor, so the other night fields stay the same in both
     * themes.
     */
    public String nightAccentColor = "#19B300";
    public String nightBackgroundColor = "#F2F2F2";
    public String nightLinkColor = "#0BBE06";
    public String nightPrimaryColor = "#333333";
    public String nightRippleColor = "#1A000000";
    public String nightShadowColor = "#1A000000";
    public String nightSuccessColor = "#0BBE06";
    /**
     * Alpha 0x1A is 26 of 255, about 10% black. The ripple and shadow fields use the same value.
     */
    public String overlayColor = "#1A000000";
    public String pageBackgroundColor = "#F5F5F5";
    public String primaryColor = "#0BBE06";
    public String primaryTextColor = "#333333";
    public String progressColor = "#0BBE06";
    public String progressTrackColor = "#E6E6E6";
    public String protocolColor = "#0BBE06";
    public String radioColor = "#0BBE06";
    public String rippleColor = "#1A000000";
    /**
     * Alpha 0x80 is 128 of 255, so the scrim dims what lies below by about half.
     */
    public String scrimColor = "#80000000";
    public String secondaryTextColor = "#999999";
    public String shadowColor = "#1A000000";
    public String sliderColor = "#0BBE06";
    public String sliderTrackColor = "#E6E6E6";
    public String successColor = "#0BBE06";
    public String surfaceColor = "#FFFFFF";
    public String switchOnColor = "#0BBE06";
    public String switchOnTrackColor = "#A6E8A3";
    public String switchStrokeColor = "#CCCCCC";
    public String switchThumbColor = "#FFFFFF";
    public String switchTrackColor = "#E6E6E6";
    public String tabBarColor = "#FFFFFF";
    public String tabTextColor = "#333333";
    public String themeColor = "#0BBE06";
    public String titleColor = "#222222";
    public String titleOnDarkColor = "#FFFFFF";
    /**
     * Alpha 0xCC is 204 of 255, about 80% black under white toast text.
     */
    public String toastColor = "#CC000000";
    public String toastTextColor = "#FFFFFF";
    public String toolbarColor = "#FFFFFF";
}
