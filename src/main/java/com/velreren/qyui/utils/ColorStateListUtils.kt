package com.velreren.qyui.utils

import android.content.res.ColorStateList

object ColorStateListUtils {
    /**
     * Colour list for the normal, pressed and selected states (selected and checked share one).
     */
    @JvmStatic
    fun createColorStateList(normal: Int, pressed: Int, selected: Int): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        return ColorStateList(states, intArrayOf(pressed, selected, selected, normal))
    }
}
