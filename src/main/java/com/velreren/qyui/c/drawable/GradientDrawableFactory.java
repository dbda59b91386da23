/*
 * Pool factory that makes new GradientDrawable instances, counting each creation in a static field
 * shared across factory instances.
 */
package com.velreren.qyui.c.drawable;

import android.graphics.drawable.GradientDrawable;

import com.velreren.pool.ObjectFactory;

public class GradientDrawableFactory implements ObjectFactory<GradientDrawable> {
    static int createCount = 0;
    @Override
    public GradientDrawable create() {
        createCount++;
        return new GradientDrawable();
    }

    @Override
    public long getLifetime() {
        return 0;
    }
}
