/*
 * Pool factory that makes plain ColorDrawable instances and counts how many it has made.
 */
package com.velreren.qyui.c.drawable;

import android.graphics.drawable.ColorDrawable;

import com.velreren.pool.ObjectFactory;

public class ColorDrawableFactory implements ObjectFactory<ColorDrawable> {
    static int createCount = 0;

    @Override
    public ColorDrawable create() {
        // Shared by all instances of this factory.
        createCount++;
        return new ColorDrawable();
    }

    @Override
    public long getLifetime() {
        return 0;
    }
}
