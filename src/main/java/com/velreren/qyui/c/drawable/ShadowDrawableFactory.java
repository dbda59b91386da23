/*
 * Pool factory that makes new ShadowGradientDrawable instances and counts each creation in a
 * static field shared by all its instances.
 */
package com.velreren.qyui.c.drawable;

import com.velreren.pool.ObjectFactory;
import com.velreren.qyui.style.drawable.ShadowGradientDrawable;

public class ShadowDrawableFactory implements ObjectFactory<ShadowGradientDrawable> {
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
