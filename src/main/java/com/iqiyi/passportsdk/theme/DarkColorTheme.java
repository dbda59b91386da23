/*
 * The ColorTheme initialisers run first and give the light values, then this constructor
 * overwrites a subset of them. Fields it does not list keep their light values, for example
 * primaryColor, themeColor, the gradient colours, scrimColor and toastColor.
 */
package com.iqiyi.passportsdk.theme;

/**
 * The dark colours of the passport pages.
 */
public class DarkColorTheme extends ColorTheme {

    public DarkColorTheme() {
        backgroundColor = "#191A1F";
        bottomBarColor = "#191A1F";
        cardColor = "#24262B";
        cardTextColor = "#E6E6E6";
        chipColor = "#2E3036";
        dialogColor = "#24262B";
        disabledTextColor = "#5C5E63";
        dividerColor = "#33353B";
        errorColor = "#FF6161";
        highlightColor = "#1CC749";
        iconColor = "#B3B3B3";
        labelTextColor = "#B3B3B3";
        linkColor = "#1CC749";
        liteBackgroundColor = "#24262B";
        navBarColor = "#191A1F";
        nightBackgroundColor = "#2E3036";
        nightPrimaryColor = "#E6E6E6";
        // White at alpha 0x33 (about 20%) replaces the light theme's 10% black, so overlays
        // lighten the dark surface instead of darkening it.
        overlayColor = "#33FFFFFF";
        pageBackgroundColor = "#131417";
        primaryTextColor = "#E6E6E6";
        progressTrackColor = "#33353B";
        rippleColor = "#1AFFFFFF";
        secondaryTextColor = "#8C8C8C";
        sliderTrackColor = "#33353B";
        surfaceColor = "#24262B";
        switchOnTrackColor = "#1F5E1C";
        switchStrokeColor = "#5C5E63";
        switchThumbColor = "#E6E6E6";
        switchTrackColor = "#33353B";
        tabBarColor = "#191A1F";
        tabTextColor = "#E6E6E6";
        titleColor = "#F2F2F2";
        toolbarColor = "#191A1F";
    }
}
