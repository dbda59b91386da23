package com.velreren.qyui.c.drawable;

import com.velreren.pool.VerifyCallback;
import com.velreren.qyui.style.drawable.ShadowGradientDrawable;

public class ShadowDrawableFactory implements VerifyCallback<ShadowGradientDrawable> {
    /**
     * Counts instances built by this factory class, across all pools.
     */
    static int createCount = 0;
    @Override
    public ShadowGradientDrawable create() {
        createCount++;
        return new ShadowGradientDrawable();
    }

    @Override
    public long getLifetime() {
        return 0;
    }
}
