/*
 * Host logging hook: a debug-mode check plus tagged message output.
 */
package com.iqiyi.passportsdk.host;

public interface Logger {
    boolean isDebug();

    void log(String tag, String msg);
}
