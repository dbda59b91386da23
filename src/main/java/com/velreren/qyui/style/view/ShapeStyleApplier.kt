/*
 * Applies background styling to a View or a SimpleDraweeView: solid or gradient color, corner
 * radius, stroke, shadow layer, selected and pressed states, and ripple. applyStyle first tries
 * applyRadiusAndBackground, which handles only a solid color plus a uniform radius by swapping in
 * a RoundColorDrawable and toggling outline clipping. Any other style falls back to
 * applyPlainViewStyle or applyDraweeStyle. These build shapes with buildStyleDrawable, add a
 * shadow layer with buildLayeredDrawable, combine states with createStateDrawable and may wrap the
 * result in a ripple. The Drawee path also configures the hierarchy's RoundingParams and marks the
 * ones it creates as DefaultRoundingParams, so later calls and clearDraweeRounding reset only
 * those.
 */
package com.velreren.qyui.style.view

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable.Orientation
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.view.View

import androidx.core.view.ViewCompat

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.velreren.qyui.c.drawable.DrawableCache
import com.velreren.qyui.config.QyUiConfig
import com.velreren.qyui.style.drawable.EditableGradientDrawable
import com.velreren.qyui.style.drawable.ShadowGradientDrawable
import com.velreren.qyui.style.model.DimensionStyle
import com.velreren.qyui.style.unit.SizeValue
import com.velreren.qyui.SwitchManager.FeatureSwitch
import com.velreren.qyui.SwitchManager
import com.velreren.qyui.log.Logger
import com.velreren.qyui.utils.ViewPropertyUtil
import kotlin.math.abs

/**
 * 统一处理普通 View / Drawee 的基础背景样式。
 */
class ShapeStyleApplier {

    /**
     * Whether an ancestor's [RoundColorDrawable] background already rounds this view,
     * so that its own outline clip can be skipped.
     */
    private fun shouldSkipClip(view: View?, radius: Int?, radii: FloatArray?): Boolean {
        // With the VIEW_BG switch off this never skips. A true result makes the caller leave
        // clipToOutline as it is, while false makes the caller turn it off.
        if (!SwitchManager.isEnabled(FeatureSwitch.VIEW_BG)) return false
        if (view == null) return true
        // Neither a radius nor radii means there is nothing to clip, so skipping is harmless.
        if (radius == null && radii == null) return true
        // A parent that is not a View, such as the view root, has no background to inherit
        // rounding from.
        val parent = view.parent ?: return false
        if (parent !is View) return false
        // Only the nearest non-null background among parent, grandparent and great-grandparent is
        // inspected, and higher ancestors are never consulted.
        var parentBg = parent.background
        if (parentBg == null) {
            val grandParent = view.parent?.parent
            if (grandParent != null) parentBg = (grandParent as View).background
        }
        if (parentBg == null) {
            val greatGrandParent = view.parent?.parent?.parent
            if (greatGrandParent != null) parentBg = (greatGrandParent as View).background
        }
        // Only a RoundColorDrawable counts, which is the drawable the thin path in
        // applyRadiusAndBackground installs.
        if (parentBg !is RoundColorDrawable) return false

        val parentRadius = parentBg.radius
        if (parentRadius <= 0) return false

        // 父容器铺满场景：圆角一致则跳过 clip
        if (view.left == 0 && view.top == 0
            && view.right == 0 && view.bottom == 0) {
            // radius is an Int? compared with an Int, so a null radius never matches here and
            // evaluation continues with radii.
            if (parentRadius == radius) return true
        }

        if (radii != null) {
            // radii array length must be 8: [topLeftX, topLeftY, topRightX,
            // topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY].
            if (radii.size != 8) return true
            // Only the x components at even indices are read, so the y radii never affect the
            // decision.
            val topLeftRadius = radii[0].toInt()
            val topRightRadius = radii[2].toInt()
            val bottomRightRadius = radii[4].toInt()
            val bottomLeftRadius = radii[6].toInt()
            if (topLeftRadius == 0 && topRightRadius == 0
                && bottomRightRadius == 0 && bottomLeftRadius == 0) return true
            // A corner is zeroed when the view's two adjacent edge coordinates are 0 and its
            // radius equals the parent's. For example, with left=0, top=0, topLeft 16 and a parent
            // radius of 16, tl becomes 0.
            val tl = if (view.left == 0 && view.top == 0 && topLeftRadius == parentRadius) 0 else topLeftRadius
            val tr = if (view.right == 0 && view.top == 0 && topRightRadius == parentRadius) 0 else topRightRadius
            val br = if (view.right == 0 && view.bottom == 0 && bottomRightRadius == parentRadius) 0 else bottomRightRadius
            val bl = if (view.left == 0 && view.bottom == 0 && bottomLeftRadius == parentRadius) 0 else bottomLeftRadius
            // Every corner is either square or already covered by the ancestor's rounding, so the
            // view's own clip is not needed.
            if (tl == 0 && tr == 0 && br == 0 && bl == 0) return true
        }
        // At least one corner still needs its own rounding that the ancestor does not provide.
        return false
    }

    /**
     * Creates a ripple without content or mask; on API 23+ its radius is set to [rippleRadius].
     */
    private fun createRippleWithRadius(rippleColor: Int, rippleRadius: Float): Drawable? {
        return createRippleDrawable(rippleColor, null, null)?.also { drawable ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && drawable is RippleDrawable) {
                // RippleDrawable.setRadius exists from API 23 and the float is truncated, so 24.7f
                // becomes 24. Below API 21 the base call returns the null content, so the result
                // is null.
                drawable.radius = rippleRadius.toInt()
            }
        }
    }

    /**
     * On API 21+ the content is wrapped in a single-color RippleDrawable whose mask limits where
     * the ripple shows. Below that the content is returned unchanged, so there is no ripple and
     * the mask is ignored.
     */
    private fun createRippleDrawable(
        rippleColor: Int,
        content: Drawable?,
        mask: Drawable?,
    ): Drawable? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val rippleColorList = ColorStateList.valueOf(rippleColor)
            return RippleDrawable(rippleColorList, content, mask)
        }
        return content
    }

    private fun toGradientOrientation(gradientAngle: Int): Orientation? {
        // Kotlin's % keeps the sign, so 405 becomes 45 (BL_TR) while -90 stays -90. Angles run
        // counterclockwise from LEFT_RIGHT at 0 to BOTTOM_TOP at 90.
        val orientation: Orientation? = when (val angle = gradientAngle % 360) {
            0 -> Orientation.LEFT_RIGHT
            45 -> Orientation.BL_TR
            90 -> Orientation.BOTTOM_TOP
            135 -> Orientation.BR_TL
            180 -> Orientation.RIGHT_LEFT
            225 -> Orientation.TR_BL
            270 -> Orientation.TOP_BOTTOM
            315 -> Orientation.TL_BR
            else -> {
                // Only negative multiples of 45 reach this branch, because 0 through 315 are all
                // matched above. For example, -45 and -270 both become LEFT_RIGHT.
                if (angle % 45 == 0) {
                    Orientation.LEFT_RIGHT
                } else {
                    // Any other angle, such as 30, throws while debug checks are on. Otherwise
                    // null is returned and passed on to the caller's setOrientation.
                    if (QyUiConfig.isDebugChecked()) {
                        throw InvalidAngleException("gradient-angle must be a multiple of 45 ")
                    }
                    null
                }
            }
        }
        return orientation
    }

    // Resolve the rounded radius that should be applied for View background clipping.
    private fun resolveUniformRadius(radius: Int?, radii: FloatArray?): Int? {
        // A positive scalar radius wins outright. A radius of 0 or below falls through to radii.
        if (radius != null && radius > 0) {
            return radius
        }

        // The -1 sentinel makes null or empty radii return null.
        var uniformRadius = -1f
        var isUniform = true
        radii?.forEachIndexed { index, item ->
            if (index == 0) {
                uniformRadius = item
            } else if (uniformRadius != item) {
                isUniform = false
                // This label return only skips the current element and does not stop the loop.
                // isUniform stays false once any entry differs from the first. For example,
                // [8,8,8,8,8,8,8,8] gives 8, while [8,8,0,0,…] gives null.
                return@forEachIndexed
            }
        }

        return if (isUniform && uniformRadius > 0) {
            // Truncation can yield 0, for example when all radii are 0.5. That 0 is the only way
            // the caller's non-positive branch is reached.
            uniformRadius.toInt()
        } else {
            null
        }
    }

    /**
     * 尝试走 RoundColorDrawable + outline clip 的薄路径。
     * 返回 true 表示已处理，false 表示走 fallback。
     */
    private fun applyRadiusAndBackground(
        view: View,
        mColor: Int?,
        mSolidColor: Int?,
        mStrokeIntColor: Int?,
        mStartColor: Int?,
        mEndColor: Int?,
        radii: FloatArray?,
        radius: Float?,
        mRippleColor: Int?,
        mPressedColor: Int?,
        mSelectedStartColor: Int?,
        mSelectedEndColor: Int?,
        mSelectedRadii: FloatArray?,
        mSelectedRadius: Float?,
        mBorderSize: SizeValue?,
        mShadowSize: SizeValue?,
        mDimension: DimensionStyle?
    ): Boolean {
        // Returning false sends the call to the fallback builders. The switch-off case and the
        // pre-Lollipop case both do this, since outline clipping needs API 21.
        if (!SwitchManager.isEnabled(FeatureSwitch.VIEW_ROUND)) return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false

        // ShadowLayout 兼容: 不使用 outline clip，保留 fallback 链路
        if ("ShadowLayout" == view.parent?.javaClass?.simpleName) {
            Logger.log("handleRadiusAndBackgroundColor", "ShadowLayout not support outline")
            return false
        }

        // 复杂场景 fallback
        if (mColor != null || mStrokeIntColor != null || mStartColor != null
            || mEndColor != null || mRippleColor != null
            || mPressedColor != null || mSelectedStartColor != null
            || mSelectedEndColor != null || mSelectedRadii != null
            || mSelectedRadius != null
            || mBorderSize != null || mShadowSize != null || mDimension != null) {
            // Any of these options needs drawables this path cannot build. applyStyle passes null
            // for mColor on plain views, so only the Drawee route can be blocked by mColor.
            return false
        }

        // mSolidColor 单色不属于复杂场景
        if (mSolidColor != null) {
            // If the radius later resolves to null, this method returns false and the fallback
            // runs. With no radius given, the fallback applies mSolidColor again through the same
            // utility.
            ViewPropertyUtil.applyValue(view, mSolidColor)
        }

        // 半径收敛：radius 是像素值(Float)，radii 是 FloatArray(8)
        val resolvedRadius = resolveUniformRadius(radius?.toInt(), radii)
        // A null result means there is no usable uniform radius, for example radii with differing
        // corners, so the full fallback handles it at the end.
        if (resolvedRadius != null) {
            if (resolvedRadius > 0) {
                    // Outline clipping follows the view's outline, which by default comes from its
                    // background, so the background is made a rounded drawable below.
                    view.clipToOutline = true
                    // resolvedRadius > 0: 使用 RoundColorDrawable + outline clip（薄路径）
                    val old = view.background
                    // An existing RoundColorDrawable is reused and only its radius is changed, so
                    // its color is kept.
                    if (old is RoundColorDrawable) {
                        old.radius = resolvedRadius
                        view.background = old
                    } else {
                        if (old != null) {
                            // Any other background is replaced. Only a ColorDrawable's color
                            // carries over, so gradients or images in the old background are
                            // dropped. The old bounds are copied.
                            val drawable = RoundColorDrawable()
                            drawable.radius = resolvedRadius
                            if (old is ColorDrawable) {
                                drawable.setColor(old.color)
                            }
                            drawable.bounds = old.bounds
                            view.background = drawable
                        } else {
                            val drawable = RoundColorDrawable()
                            // Measured size is 0x0 before the first measure pass, so the bounds
                            // may start empty.
                            drawable.setBounds(0, 0, view.measuredWidth, view.measuredHeight)
                            drawable.radius = resolvedRadius
                            view.background = drawable
                        }

                    }
                } else {
                    // This branch is reached only for a truncated radius of 0. If an ancestor's
                    // round background already covers the corners, the clip state is left as it
                    // is.
                    if (shouldSkipClip(view, resolvedRadius, radii)) return true
                    // 关闭 outline clip，不做 background 替换
                    view.clipToOutline = false
                }
                // 无论走薄路径(radius>0)还是关闭 clip(radius==0)，都跳过 fallback 链路
                return true
        }

        return false
    }

    /**
     * 判断是否为 full-circle radius：radius*2 == width == height。
     */
    private fun isFullCircle(radius: Float, width: Int, height: Int): Boolean {
        // A 1 px tolerance absorbs rounding. For example, radius 50.4 on a 101x101 view gives
        // |100.8-101| = 0.2, which counts as a circle. A layout size of MATCH_PARENT or
        // WRAP_CONTENT is negative, so it never counts.
        return radius > 0 && width > 0 && height > 0
            && width == height && abs(radius * 2 - width) <= 1
    }

    /**
     * Puts a layer styled by [shadowSize] below [drawable] (or a fresh base), insetting the base
     * by [shadowFallbackColor] on every side. Below API 16 [drawable] is returned unchanged.
     */
    private fun buildLayeredDrawable(drawable: Drawable?, shadowFallbackColor: Int?, radii: FloatArray?, radius: Float?, shadowSize: SizeValue?): Drawable? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return drawable
        // The value is used as the inset in pixels and must be positive. Both callers pass
        // mEndColor here, so an mEndColor of 6 insets the base by 6 px on every side.
        if (shadowSize == null || shadowFallbackColor == null
            || shadowFallbackColor <= 0) return drawable

        // An input that is not an EditableGradientDrawable, including null, is replaced by a fresh
        // base, so that input is not part of the result.
        val base: EditableGradientDrawable? = if (drawable is EditableGradientDrawable) {
            drawable
        } else {
            DrawableCache.getShadowDrawable()
        }

        val shadow = DrawableCache.getShadowDrawable()
        // The shadow's values come from shadowSize.values, and its optional value is treated as a
        // gradient angle.
        shadow.setValues(shadowSize.values)
        shadowSize.value?.let { shadow.setOrientation(toGradientOrientation(it)) }
        if (radius != null && radius > 0) {
            shadow.setCornerRadius(radius)
            // The base gets a quarter of the shadow's corner radius. For example, a radius of 16
            // gives a shadow corner of 16 and a base corner of 4.
            base?.setCornerRadius(radius / 4)
        } else if (radii != null) {
            shadow.setCornerRadii(radii)
            val baseRadii = FloatArray(radii.size)
            // Every entry is divided: [16,16,16,16,…] gives [4,4,4,4,…].
            for (i in radii.indices) {
                baseRadii[i] = radii[i] / 4
            }
            base!!.setCornerRadii(baseRadii)
        }
        // Both gradient colors are 0, which is fully transparent in ARGB, so the base layer itself
        // paints nothing.
        base!!.setGradientColors(0, 0)
        // Layer 0, the shadow, is drawn first and sits beneath layer 1, the base. The inset below
        // applies only to the base.
        val layers = arrayOf<Drawable>(shadow.get(), base.get())
        val layerDrawable = LayerDrawable(layers)
        layerDrawable.setLayerInset(1, shadowFallbackColor, shadowFallbackColor, shadowFallbackColor, shadowFallbackColor)
        return layerDrawable
    }

    /**
     * This is the public entry point. The thin path is tried first, and the full builder runs only
     * when it returns false. Plain views pass null for mColor to the thin path so that mColor
     * cannot block it.
     */
    fun applyStyle(
        view: View,
        mColor: Int?,
        mSolidColor: Int?,
        mStrokeIntColor: Int?,
        mStartColor: Int?,
        mEndColor: Int?,
        radii: FloatArray?,
        radius: Float?,
        mRippleColor: Int?,
        mPressedColor: Int?,
        mSelectedStartColor: Int?,
        mSelectedEndColor: Int?,
        mSelectedRadii: FloatArray?,
        mSelectedRadius: Float?,
        mBorderSize: SizeValue?,
        mShadowSize: SizeValue?,
        mDimension: DimensionStyle?,
    ) {
        if (view is SimpleDraweeView) {
            // Drawee 薄路径：
            // - radius>0  → RoundColorDrawable + outline clip
            // - radius==0 → outline clip=false
            // - 复杂场景 → 走 StateDrawableFactory fallback
            if (applyRadiusAndBackground(view, mColor, mSolidColor, mStrokeIntColor,
                        mStartColor, mEndColor, radii, radius, mRippleColor,
                        mPressedColor, mSelectedStartColor, mSelectedEndColor,
                        mSelectedRadii, mSelectedRadius, mBorderSize, mShadowSize, mDimension)) return

            // Drawee fallback: RoundingParams + StateDrawableFactory
            applyDraweeStyle(view, mColor, mSolidColor, mStrokeIntColor, mStartColor, mEndColor,
                radii, radius, mRippleColor, mPressedColor, mSelectedStartColor, mSelectedEndColor,
                mSelectedRadii, mSelectedRadius, mBorderSize, mShadowSize, mDimension)
        } else {
            // 普通 View 薄路径
            if (applyRadiusAndBackground(view, null, mSolidColor, mStrokeIntColor,
                        mStartColor, mEndColor, radii, radius, mRippleColor,
                        mPressedColor, mSelectedStartColor, mSelectedEndColor,
                        mSelectedRadii, mSelectedRadius, mBorderSize, mShadowSize, mDimension)) return

            // 普通 View fallback: StateDrawableFactory
            applyPlainViewStyle(view, mColor, mSolidColor, mStrokeIntColor, mStartColor, mEndColor,
                radii, radius, mRippleColor, mPressedColor, mSelectedStartColor, mSelectedEndColor,
                mSelectedRadii, mSelectedRadius, mBorderSize, mShadowSize, mDimension)
        }
    }

    private fun applyPlainViewStyle(
        view: View,
        mColor: Int?,
        mSolidColor: Int?,
        mStrokeIntColor: Int?,
        mStartColor: Int?,
        mEndColor: Int?,
        radii: FloatArray?,
        radius: Float?,
        mRippleColor: Int?,
        mPressedColor: Int?,
        mSelectedStartColor: Int?,
        mSelectedEndColor: Int?,
        mSelectedRadii: FloatArray?,
        mSelectedRadius: Float?,
        mBorderSize: SizeValue?,
        mShadowSize: SizeValue?,
        mDimension: DimensionStyle?,
    ) {
        // If none of these options is set, only mSolidColor is applied directly. mSolidColor or
        // mDimension alone never builds a drawable.
        if (mPressedColor != null
            || mRippleColor != null || mStartColor != null
            || mStrokeIntColor != null || mSelectedStartColor != null
            || mEndColor != null || mSelectedEndColor != null
            || radius != null || mSelectedRadius != null
            || mSelectedRadii != null || radii != null
            || mBorderSize != null || mShadowSize != null
        ) {
            // Clipping is wanted whenever a base radius is given. It is cleared again if a wide
            // ripple replaces the background.
            var mClipEnabled = radii != null || radius != null
            // The base shape carries the gradient, corners, solid color or border, and dimension
            // stroke. It is then layered over a shadow when mShadowSize is set.
            val drawable = buildStyleDrawable(mStartColor, mEndColor, radii, radius, mSolidColor,
                mBorderSize, mDimension)

            val layered = buildLayeredDrawable(drawable, mEndColor, radii, radius, mShadowSize)

            val selectedDrawable: Drawable?
            if (mSelectedStartColor != null || mSelectedEndColor != null
                || mSelectedRadii != null || mSelectedRadius != null
                || mPressedColor != null
            ) {
                // Each selected field falls back to its normal value, and the pressed color
                // replaces the solid color. mSelectedRadius is passed as it is, with no fallback
                // to radius.
                val startColor = mSelectedStartColor ?: mStartColor
                val endColor = mSelectedEndColor ?: mEndColor
                val r = (mSelectedRadii ?: radii)
                val color = mPressedColor ?: mSolidColor
                selectedDrawable = buildStyleDrawable(
                    startColor, endColor,
                    r, mSelectedRadius, color
                )
            } else {
                selectedDrawable = null
            }
            // The stroke color is drawn as the solid fill of a shape with the normal gradient and
            // corners.
            val strokeDrawable =
                if (mStrokeIntColor != null) buildStyleDrawable(mStartColor, mEndColor, radii, radius, mStrokeIntColor)
                else null

            // Argument order maps strokeDrawable to the selected and checked states, and
            // selectedDrawable to the pressed state.
            var drawableResult: Drawable? =
                createStateDrawable(layered, strokeDrawable, selectedDrawable)
            if (mRippleColor != null) {
                // A selected radius larger than the base radius (null counts as 0) replaces the
                // whole background with a bare ripple of that radius. This discards the states and
                // the shadow. For example, radius 8 with mSelectedRadius 24 gives a 24 px ripple,
                // and clipping is turned off so the ripple can spread.
                if (mSelectedRadius != null && mSelectedRadius > (radius ?: 0f)) {
                    drawableResult = createRippleWithRadius(mRippleColor, mSelectedRadius)
                    mClipEnabled = false
                } else {
                    // black mask with the background's shape bounds the ripple
                    val mask = buildStyleDrawable(mStartColor, mEndColor, radii, radius, Color.BLACK)
                    drawableResult = createRippleDrawable(mRippleColor, drawableResult, mask)
                }
            }

            // Reassigning the same instance is avoided.
            setBackgroundSafely(view, drawableResult)
            // Clipping is touched only when some radius option is given. Otherwise the view's
            // current clip setting is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (radius != null || radii != null || mSelectedRadii != null || mSelectedRadius != null)) {
                view.clipToOutline = mClipEnabled
            }
        } else {
            mSolidColor?.let { ViewPropertyUtil.applyValue(view, it) }
        }
    }

    private fun applyDraweeStyle(
        view: SimpleDraweeView,
        mColor: Int?,
        mSolidColor: Int?,
        mStrokeIntColor: Int?,
        mStartColor: Int?,
        mEndColor: Int?,
        radii: FloatArray?,
        radius: Float?,
        mRippleColor: Int?,
        mPressedColor: Int?,
        mSelectedStartColor: Int?,
        mSelectedEndColor: Int?,
        mSelectedRadii: FloatArray?,
        mSelectedRadius: Float?,
        mBorderSize: SizeValue?,
        mShadowSize: SizeValue?,
        mDimension: DimensionStyle?,
    ) {
        // Unlike the plain-view path, mColor triggers styling here and mShadowSize alone does not.
        if (mColor != null
            || (mPressedColor != null)
            || (mRippleColor != null)
            || (mStartColor != null)
            || (mStrokeIntColor != null)
            || (mSelectedStartColor != null)
            || (mEndColor != null)
            || (mSelectedEndColor != null)
            || radius != null
            || mSelectedRadius != null
            || mSelectedRadii != null
            || radii != null
            || mBorderSize != null
        ) {
            // 只有 radii 时由 RoundingParams 处理圆角，不另建背景
            var drawable: Drawable? = null
            // The background drawable is skipped only when radii are set, there is no solid color,
            // border or dimension, and splashClipGuard is false. The trailing radii == null test
            // is always false at that point, so then the RoundingParams alone round the image.
            if (!(radii != null && mSolidColor == null && mBorderSize == null && mDimension == null
                && (!splashClipGuard || radii == null))
            ) {
                // Start and end colors are left out here, so any gradient goes only into the
                // hierarchy's background image built further down.
                drawable = buildStyleDrawable(null, null, radii, radius, mSolidColor
                    , mBorderSize, mDimension)
            }
            // This becomes the view's own background at the end, unless a wide ripple replaces it.
            var layered = buildLayeredDrawable(drawable, mEndColor, radii, radius, mShadowSize)
            val selectedDrawable: Drawable?
            val selectedColor: Int?
            val defaultDrawable: Drawable?
            if ((mSelectedStartColor != null
                        || mSelectedEndColor != null
                        || mSelectedRadii != null)
                || mSelectedRadius != null
                || mPressedColor != null
            ) {
                val startColor = mSelectedStartColor ?: mStartColor
                val endColor = mSelectedEndColor ?: mEndColor
                val r = (mSelectedRadii ?: radii)
                // selectedColor is kept so that a pressed or solid color alone still triggers the
                // hierarchy background below.
                selectedColor = mPressedColor ?: mSolidColor
                selectedDrawable = buildStyleDrawable(
                    startColor,
                    endColor,
                    r,
                    mSelectedRadius,
                    selectedColor
                )
            } else {
                selectedColor = null
                selectedDrawable = null
            }
            if (mStrokeIntColor != null) {
                // A start color of 0 with a null end color sets no gradient, because
                // buildStyleDrawable needs both colors.
                defaultDrawable = buildStyleDrawable(
                    0,
                    null,
                    radii,
                    radius, mStrokeIntColor
                )
            } else {
                defaultDrawable = null
            }

            val hierarchy = view.hierarchy

            if (hierarchy != null) {
                // Existing params are reused. New DefaultRoundingParams are created only when an
                // end color or radii are given; otherwise params may stay null and null is set on
                // the hierarchy.
                var params: RoundingParams? = hierarchy.roundingParams
                if (params == null && (mEndColor != null || radii != null)) {
                    params = DefaultRoundingParams()
                }
                if (radii != null) {
                    val layoutParams = view.layoutParams
                    if (layoutParams != null) {
                        // The circle check uses layout-param sizes, not measured ones. With a null
                        // layoutParams no corner shape is set at all.
                        if (radius != null && isFullCircle(radius,
                                layoutParams.width, layoutParams.height)
                        ) {
                            params!!.setRoundAsCircle(true)
                        } else {
                            params!!.setCornersRadii(radii)
                        }
                    }
                    if (mSolidColor != null) {
                        // In Fresco, setting an overlay color switches the rounding method to
                        // OVERLAY_COLOR, which paints the corners in that color instead of
                        // clipping the bitmap.
                        params!!.setOverlayColor(mSolidColor)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && view.context is Activity) {
                        // 闪屏页使用白色
                        val intent = (view.context as Activity).intent
                        if (intent != null && intent.getBooleanExtra("_is_splash", false)) {
                            params!!.setOverlayColor(Color.WHITE)
                        }
                    }
                } else if (params is DefaultRoundingParams) {
                    // With no radii, params this class created are reset to square corners. Params
                    // from elsewhere are left untouched.
                    params.setRoundAsCircle(false)
                    params.setCornersRadius(0f)
                }
                if (mEndColor != null && mStartColor != null) {
                    // mStartColor becomes the border color and mEndColor the border width and
                    // padding in pixels. For example, an mEndColor of 3 gives a 3 px border with 3
                    // px padding.
                    params!!.setBorder(mStartColor, mEndColor.toFloat())
                    // On Android Q+ in an Activity whose params use overlay rounding, the padding
                    // is skipped when the intent carries a true _is_splash extra. In every other
                    // case the padding is applied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && view.context is Activity
                        && roundingMethodName(params) == "OVERLAY_COLOR") {
                        val intent = (view.context as Activity).intent
                        if (intent != null && !intent.getBooleanExtra("_is_splash", false)) {
                            params.setPadding(mEndColor.toFloat())
                        }
                    } else {
                        params.setPadding(mEndColor.toFloat())
                    }
                } else if (params is DefaultRoundingParams) {
                    // 重置可能存在的旧 stroke
                    params.setBorder(0, 0f)
                    params.setPadding(0f)
                }
                // The view clips its children only when radii are set and a layered background
                // exists.
                var isDrawableClipChild = radii != null && layered != null

                // A hierarchy background image is built only for a ripple, radii, a selected or
                // pressed color, or mColor.
                if (mRippleColor != null || radii != null || selectedColor != null || mColor != null) {
                    val drawable: Drawable?
                    val hasStyle = mStartColor != null || mEndColor != null || mColor != null
                    if (!hasStyle) {
                        drawable = null
                    } else {
                        // The hierarchy background carries the gradient and mColor as its fill,
                        // using the same corners as the view.
                        drawable = buildStyleDrawable(
                            mStartColor, mEndColor, radii
                            , radius, mColor
                        )
                    }
                    // As in the plain path, the stroke drawable fills the selected and checked
                    // states and selectedDrawable fills the pressed state.
                    val drawableResult =
                        createStateDrawable(drawable, defaultDrawable, selectedDrawable)
                    if (mRippleColor != null) {
                        if (mSelectedRadius != null && mSelectedRadius > (radius ?: 0f)) {
                            // A wide selected radius puts a bare ripple in place of the view's own
                            // background. The hierarchy background image is left unchanged in this
                            // branch.
                            layered = createRippleWithRadius(mRippleColor, mSelectedRadius)
                            isDrawableClipChild = false
                        } else {
                            // black mask with the background's shape bounds the ripple
                            val mask = buildStyleDrawable(mStartColor, mEndColor, radii, radius, Color.BLACK)
                            // The ripple wraps the state drawable. layered is still set as the
                            // view background below.
                            hierarchy.setBackgroundImage(createRippleDrawable(mRippleColor, drawableResult, mask))
                        }
                    } else if (drawableResult != null) {
                        hierarchy.setBackgroundImage(drawableResult)
                    } else if (mColor != null) {
                        hierarchy.setBackgroundImage(DrawableCache.getColorDrawable().apply {
                            color = mColor
                        })
                    }
                }

                // The params are written back even when they were already the hierarchy's, so that
                // edits made above take effect.
                hierarchy.setRoundingParams(params)
                if (view.hierarchy != hierarchy) view.hierarchy = hierarchy

                // The shadow-layered drawable, or the wide ripple, becomes the view background
                // behind the Drawee image.
                setBackgroundSafely(view, layered)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (radius != null || radii != null || mSelectedRadii != null || mSelectedRadius != null)) {
                    // Clipping is changed only when some radius option was given.
                    view.clipToOutline = isDrawableClipChild
                }
            }
        } else {
            // Nothing that needs drawables was requested, so only the solid color is applied.
            mSolidColor?.let { ViewPropertyUtil.applyValue(view, it) }
        }

    }

    private fun setBackgroundSafely(view: View, drawable: Drawable?) {
        // Drawable equality is identity unless a subclass overrides it, so only a different
        // instance is set.
        if (view.background != drawable) {
            ViewCompat.setBackground(view, drawable)
        }
    }

    fun buildStyleDrawable(
        mStartColor: Int?,
        mEndColor: Int?,
        radii: FloatArray?,
        radius: Float?,
        color: Int?,
        mBorderSize: SizeValue? = null,
        mDimension: DimensionStyle? = null
    ): Drawable? {
        // With nothing to draw this returns null. A lone start or end color, or a scalar radius
        // without radii, is not enough. For example, radius 8 alone gives null.
        if ((mStartColor != null && mEndColor != null)
            || color != null
            || mBorderSize != null
            || radii != null
            || mDimension != null
        ) {
            val drawable = DrawableCache.getShadowDrawable()
            if (mStartColor != null && mEndColor != null) {
                // The gradient receives the end color first and the start color second.
                drawable.setGradientColors(
                    mEndColor,
                    mStartColor
                )
            }

            // A positive scalar radius takes precedence over radii.
            if (radius != null && radius > 0) drawable.setCornerRadius(radius)
            else if (radii != null) {
                drawable.setCornerRadii(radii)
            }

            // Border values are used instead of the solid color, so color is ignored whenever
            // mBorderSize is given.
            if (mBorderSize != null) {
                drawable.setValues(mBorderSize.values)

                mBorderSize.value?.let {
                    drawable.setOrientation(toGradientOrientation(it))
                }
            } else if (color != null) {
                drawable.setSolidColor(color)
            }

            mDimension?.let {
                // The dimension style adds a stroke from its alpha, width, height and radius, plus
                // an optional shadow from its border.
                drawable.setStroke(it.alpha, it.width, it.height, it.radius)
                it.border?.let { borderSize ->
                    (drawable as ShadowGradientDrawable).setShadow(borderSize.endIndex, borderSize.offset, borderSize.count, borderSize.startIndex)
                }
            }
            // get() yields the Drawable that callers set as backgrounds or layers.
            return drawable.get()
        }
        return null
    }

    /**
     * 当 [mUseDraweeRounding] 为 false 时，清除本类此前在 Drawee 上设置的描边、圆角和圆形裁剪。
     */
    fun clearDraweeRounding(view: SimpleDraweeView, mUseDraweeRounding: Boolean) {
        // Passing true leaves the hierarchy untouched.
        if (!mUseDraweeRounding) {
            view.hierarchy?.apply {
                val params = roundingParams
                // Only params created by this class are reset. Rounding set up elsewhere survives.
                if (params is DefaultRoundingParams) {
                    var changed = false
                    // The border counts as set only when both its color and its width are nonzero.
                    if (params.borderColor != 0 && params.borderWidth != 0f) {
                        params.setBorder(0, 0f)
                        params.setPadding(0f)
                        changed = true
                    }
                    val cornerRadii = params.cornersRadii
                    if (cornerRadii != null) {
                        // Each nonzero entry of the array from cornersRadii is set to 0 in that
                        // array, and the change is recorded.
                        cornerRadii.forEachIndexed { index, _ ->  if(cornerRadii[index]!=0f){
                            cornerRadii[index] = 0f
                            changed=true
                        }  }
                    }
                    if(params.roundAsCircle){
                        params.setRoundAsCircle(false)
                        changed=true
                    }
                    // The hierarchy is written back only when something was actually reset.
                    if (changed) {
                        setRoundingParams(params)
                        view.hierarchy = this
                    }
                }
            }
        }
    }

    /**
     * Marker subclass that lets this class recognise RoundingParams it created itself, so it
     * resets only those.
     */
    private class DefaultRoundingParams : RoundingParams()

    /**
     * Name of the params' rounding method. Read by reflection: the drawee library's class file no
     * longer lists the nested RoundingMethod enum, so Kotlin cannot name that type.
     */
    private fun roundingMethodName(params: RoundingParams): String? =
        RoundingParams::class.java.getMethod("getRoundingMethod").invoke(params)?.toString()

    /**
     * Thrown by toGradientOrientation for angles that are not multiples of 45 while debug checks
     * are on.
     */
    class InvalidAngleException(s: String) : RuntimeException(s)

    companion object StateDrawableFactory {

        /**
         * Read by applyDraweeStyle. While it is false, radii without a solid color, border or
         * dimension skip the background drawable.
         */
        private var splashClipGuard: Boolean = false

        /**
         * Returns null when all three inputs are null. StateListDrawable uses the first entry that
         * matches, so the order of addState calls sets priority.
         */
        fun createStateDrawable(
            normalDrawable: Drawable?, selectedDrawable: Drawable?,
            pressedDrawable: Drawable?
        ): StateListDrawable? {
            if (normalDrawable == null && selectedDrawable == null && pressedDrawable == null) {
                return null
            }
            val stateListDrawable = StateListDrawable()
            /**
             * 状态的添加是有先后顺序的
             */
            if (selectedDrawable != null) {
                // Selected and checked come first, so a view that is both selected and pressed
                // shows selectedDrawable.
                stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected), selectedDrawable)
                stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked), selectedDrawable)
            }
            if (pressedDrawable != null) {
                // Pressed is checked only after selected and checked, so pressedDrawable shows
                // only when the view is neither of those.
                stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressedDrawable)
            }
            if (normalDrawable != null) {
                stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), normalDrawable)
                // The empty state set matches any state, including disabled, so the normal
                // drawable also covers disabled views.
                stateListDrawable.addState(intArrayOf(), normalDrawable)
            } else {
                // 默认无背景
                val colorDrawable = DrawableCache.getColorDrawable()
                // With no normal drawable, the cache's color drawable fills the enabled state and
                // the catch-all state.
                stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), colorDrawable)
                stateListDrawable.addState(intArrayOf(), colorDrawable)
            }
            return stateListDrawable
        }
    }
}
