package com.iqiyi.passportsdk.theme;

/**
 * The dark colours of a page shown over another one: its backgrounds let the page below show through.
 */
public class DarkTransparentTheme extends DarkColorTheme {

    public DarkTransparentTheme() {
        backgroundColor = "#00000000";
        pageBackgroundColor = "#00000000";
        liteBackgroundColor = "#E6191A1F";
    }
}
