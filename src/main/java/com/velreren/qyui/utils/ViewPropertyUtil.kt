package com.velreren.qyui.utils

import android.graphics.drawable.ColorDrawable
import android.view.View

object ViewPropertyUtil {
    /**
     * Gives the view a solid background colour, reusing its colour drawable (a rounded one keeps
     * its radius) rather than replacing it.
     */
    @JvmStatic
    fun applyValue(view: View, color: Int) {
        when (val bg = view.background) {
            is ColorDrawable -> if (bg.color != color) (bg.mutate() as ColorDrawable).color = color
            else -> view.setBackgroundColor(color)
        }
    }
}
