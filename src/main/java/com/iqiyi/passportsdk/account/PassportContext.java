package com.iqiyi.passportsdk.account;

import android.content.Context;

/**
 * The application context the SDK was started with.
 */
public class PassportContext {
    public static Context appContext;
}
