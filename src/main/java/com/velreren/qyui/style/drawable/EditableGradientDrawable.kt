package com.velreren.qyui.style.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * A gradient background whose parts are set one by one; [get] gives the drawable to show.
 */
interface EditableGradientDrawable {
    /** A gradient in SizeValue's layout: its angle, then its colours in order. */
    fun setValues(values: IntArray?)
    fun setOrientation(orientation: GradientDrawable.Orientation?)
    fun setCornerRadius(radius: Float)
    fun setCornerRadii(radii: FloatArray?)
    fun setGradientColors(startColor: Int, endColor: Int)
    fun setSolidColor(color: Int)
    /** A black shadow at [alpha] (0..1), moved by [width] x [height] px, blurred by [radius] px. */
    fun setStroke(alpha: Float, width: Float, height: Float, radius: Int)
    fun get(): Drawable
}
