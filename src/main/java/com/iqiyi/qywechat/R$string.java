/*
 * Holds the generated resource ID of the app name string.
 */
package com.iqiyi.qywechat;

public final class R$string {
    public static final int app_name = 0x7f10001e;

    private R$string() {
    }
}
