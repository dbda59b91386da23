/*
 * Hands out drawables from a lazily built ObjectPool with one slot per DrawableType, falling back
 * to fresh instances when the pool is not ready. The first getter call starts setup and initCache
 * returns null; the pool becomes visible only once the setup runnable assigns the static cache
 * field, so early callers get newly constructed drawables. Setup is attempted once; later calls
 * made before the field is set also fall back.
 */
package com.velreren.qyui.c.drawable;

import android.graphics.drawable.ColorDrawable;

import com.velreren.pool.ObjectPool;
import com.velreren.qyui.log.Logger;
import com.velreren.qyui.style.drawable.EditableGradientDrawable;
import com.velreren.qyui.style.drawable.ShadowGradientDrawable;

public class DrawableCache {
    private enum DrawableType {
        GradientDrawable, ColorDrawable, ShadowDrawable
    }
    /**
     * Capacity applied to each of the three slots.
     */
    private static int cacheSize = 64;
    private static volatile boolean initialized;
    private static volatile ObjectPool cache;

    public static ColorDrawable getColorDrawable() {
        ObjectPool cache = getCache();
        if (cache != null) {
            // Slots are indexed by enum ordinal, matching the indices passed to setCapacity and
            // setFactory.
            return (ColorDrawable) cache.obtain(DrawableType.ColorDrawable.ordinal());
        }
        return new ColorDrawable();
    }

    public static EditableGradientDrawable getShadowDrawable() {
        ObjectPool cache = getCache();
        if (cache != null) {
            return (EditableGradientDrawable) cache.obtain(DrawableType.ShadowDrawable.ordinal());
        }
        return new ShadowGradientDrawable();
    }

    private static ObjectPool getCache() {
        ObjectPool curCache = DrawableCache.cache;
        return curCache == null ? initCache() : curCache;
    }

    private static ObjectPool initCache() {
        if (initialized) {
            return null;
        }
        // Set before locking, so later callers return null at once instead of building another
        // pool.
        initialized = true;
        synchronized (DrawableCache.class) {
            ObjectPool cache = DrawableCache.cache;
            if (cache != null) return cache;
            final ObjectPool temp = new ObjectPool<>(DrawableType.values().length);
            temp.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("CardViewHelper", "init.....................");
                    temp.setCapacity(DrawableType.GradientDrawable.ordinal(), cacheSize);
                    temp.setFactory(DrawableType.GradientDrawable.ordinal(), new GradientDrawableFactory());
                    temp.setCapacity(DrawableType.ColorDrawable.ordinal(), cacheSize);
                    temp.setFactory(DrawableType.ColorDrawable.ordinal(), new ColorDrawableFactory());
                    temp.setCapacity(DrawableType.ShadowDrawable.ordinal(), cacheSize);
                    temp.setFactory(DrawableType.ShadowDrawable.ordinal(), new ShadowDrawableFactory());
                    // The pool is published only after every capacity and factory is set, so
                    // getters never see it half configured.
                    DrawableCache.cache = temp;
                }
            });
            return null;
        }
    }
}
