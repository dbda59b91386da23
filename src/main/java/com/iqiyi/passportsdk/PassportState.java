package com.iqiyi.passportsdk;

/**
 * Whether the SDK's init has run in this process.
 */
public class PassportState {
    public static volatile boolean initialized;
}
