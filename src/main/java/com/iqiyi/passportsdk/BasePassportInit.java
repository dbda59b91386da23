package com.iqiyi.passportsdk;

import android.content.Context;

/**
 * An SDK init to run once: the context and process it runs in, and the work itself.
 */
public abstract class BasePassportInit {
    protected Context context;
    protected String processName;

    public abstract void realInit();
}
