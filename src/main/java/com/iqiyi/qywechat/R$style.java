/*
 * Holds the generated resource ID of the transparent theme style.
 */
package com.iqiyi.qywechat;

public final class R$style {
    public static final int Theme_Transparent = 0x7f1101de;

    private R$style() {
    }
}
