/*
 * Solid color drawable whose outline is a rounded rectangle over its bounds with the given radius;
 * an unchanged radius skips invalidation.
 */
package com.velreren.qyui.style.view

import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.os.Build

/**
 * 圆角颜色Drawable
 */
class RoundColorDrawable : ColorDrawable() {

    var radius: Int = 0
        set(value) {
            if (value == field) {
                return
            }
            field = value
            invalidateSelf()
        }

    override fun getOutline(outline: Outline) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outline.setRoundRect(bounds, radius.toFloat())
            // Alpha 0 makes any shadow cast from this outline transparent.
            outline.alpha = 0.toFloat()
        }
    }
}
