/*
 * Serves as the gradient background that the style engine edits through EditableGradientDrawable.
 * It also draws a blurred black shadow of its rounded rectangle before the gradient is painted.
 * setStroke sets the shadow's blur, offset and opacity, and setShadow sets the room kept around
 * it. draw combines both with the corner radius last given to setCornerRadius.
 */
package com.velreren.qyui.style.drawable

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * GradientDrawable that can also draw a shadow of its rounded shape beneath itself.
 */
class ShadowGradientDrawable : GradientDrawable(), EditableGradientDrawable {

    private var shadowRadius = 0
    private var shadowDx = 0
    private var shadowDy = 0
    private var shadowColor = 0
    /**
     * Only setCornerRadius sets this, so after setCornerRadii the shadow keeps the last single
     * radius, or 0 if none was given.
     */
    private var radiusPx = 0f

    override fun setValues(values: IntArray?) {
        // Index 0 holds the angle and is dropped here. Two or more colours make a gradient and one
        // makes a solid fill. None, or null, leaves the drawable as it was.
        val colors = values?.drop(1)?.toIntArray()
        if (colors != null && colors.size >= 2) {
            this.colors = colors
        } else if (colors != null && colors.size == 1) {
            setColor(colors[0])
        }
    }

    override fun setOrientation(orientation: Orientation?) {
        if (orientation != null) super.setOrientation(orientation)
    }

    override fun setCornerRadius(radius: Float) {
        radiusPx = radius
        super.setCornerRadius(radius)
    }

    override fun setCornerRadii(radii: FloatArray?) {
        // GradientDrawable takes eight values (x, y per corner); four are one per corner.
        super.setCornerRadii(if (radii != null && radii.size == 4) floatArrayOf(radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]) else radii)
    }

    override fun setGradientColors(startColor: Int, endColor: Int) {
        colors = intArrayOf(startColor, endColor)
    }

    override fun setSolidColor(color: Int) {
        setColor(color)
    }

    override fun setStroke(alpha: Float, width: Float, height: Float, radius: Int) {
        shadowRadius = radius
        shadowDx = width.toInt()
        shadowDy = height.toInt()
        // The alpha, clamped to 0..1, becomes the top byte of black: 0.5 gives 127 shl 24 =
        // 0x7F000000, while 0 gives 0, which draw skips.
        shadowColor = (255 * alpha.coerceIn(0f, 1f)).toInt() shl 24
        invalidateSelf()
    }

    /** Room kept free for the shadow on each side, px. */
    fun setShadow(right: Int, top: Int, bottom: Int, left: Int) {
        inset.set(left, top, right, bottom)
        invalidateSelf()
    }

    private val inset = android.graphics.Rect()

    override fun draw(canvas: Canvas) {
        val shape = RectF(bounds.left + inset.left.toFloat(), bounds.top + inset.top.toFloat(),
            bounds.right - inset.right.toFloat(), bounds.bottom - inset.bottom.toFloat())
        if (shadowRadius > 0 && shadowColor != 0) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = shadowColor
            paint.setShadowLayer(shadowRadius.toFloat(), shadowDx.toFloat(), shadowDy.toFloat(), shadowColor)
            canvas.drawRoundRect(shape, radiusPx, radiusPx, paint)
        }
        // The gradient is drawn after the shadow and covers the whole bounds, so the inset only
        // shrinks the shadow's rectangle.
        super.draw(canvas)
    }

    override fun get(): Drawable = this
}
