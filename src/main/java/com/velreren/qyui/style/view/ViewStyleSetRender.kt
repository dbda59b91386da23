/*
 * Styles an Android view from a parsed StyleSet by writing background shapes, borders, padding,
 * margins, alignment and sizes onto the view, its layout params or its Yoga node. applyStyle wraps
 * onApplyStyle, which asks the StyleParams policy to dispatch each style group back into this
 * renderer, most likely through the public render* wrappers that forward to the protected open
 * hooks subclasses override. Background work is split into two steps: the shared ShapeStyleApplier
 * builds the background, then applyStroke edits the borders on whatever drawable is then on the
 * view. CSS sizes become pixels through toPx, which measures percentages and vw/vh against the
 * screen rather than the parent.
 */
package com.velreren.qyui.style.view

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.facebook.yoga.YogaEdge
import com.facebook.yoga.YogaNode
import com.velreren.qyui.clinic.Clinic
import com.velreren.qyui.config.QyUiConfig
import com.velreren.qyui.flexbox.yoga.AbsYogaLayout
import com.velreren.qyui.flexbox.yoga.YogaView
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.model.DelayStyle
import com.velreren.qyui.style.model.IntegerStyle
import com.velreren.qyui.style.model.PositionStyle
import com.velreren.qyui.style.model.SeparatorStyle
import com.velreren.qyui.style.model.ShapeStyle
import com.velreren.qyui.style.model.SpacingStyle
import com.velreren.qyui.style.model.TintStyle
import com.velreren.qyui.style.unit.Alignment
import com.velreren.qyui.style.unit.SizeValue
import com.velreren.qyui.style.unit.Sizing
import com.velreren.qyui.style.unit.Spacing
import com.velreren.qyui.utils.ColorStateListUtils

@Suppress("UNCHECKED_CAST")
open class ViewStyleSetRender<V : View> : StyleApplier<V> {

    companion object {
        /**
         * Tag passed to Clinic when applyStyle catches a failure.
         */
        private var TAG = "ViewStyleSetRender"

        /**
         * A CSS size in px for a layout dimension: auto is WRAP_CONTENT, 100% MATCH_PARENT, other
         * percentages and vw/vh a part of the screen, em a multiple of 16dp.
         */
        fun toPx(view: View, sizing: Sizing, horizontal: Boolean): Int {
            // Worked values on a 1080x1920 screen at density 3: width 50% gives 540, width 100%
            // gives MATCH_PARENT, height 0.25 relative gives 480, 2em gives 96, and an exact 12.7
            // is truncated to 12.
            val dm = view.resources.displayMetrics
            val screen = if (horizontal) dm.widthPixels else dm.heightPixels
            return when (sizing.getUnit()) {
                Sizing.SizingUnit.AUTO -> ViewGroup.LayoutParams.WRAP_CONTENT
                Sizing.SizingUnit.PERCENT -> if (sizing.getSize() >= 1f) ViewGroup.LayoutParams.MATCH_PARENT else (screen * sizing.getSize()).toInt()
                Sizing.SizingUnit.RELATIVE -> (screen * sizing.getSize()).toInt()
                Sizing.SizingUnit.EM -> (sizing.getSize() * 16 * dm.density).toInt()
                Sizing.SizingUnit.EXACT -> sizing.getSize().toInt()
            }
        }

        /**
         * Picks colours by which states are given: with all three, each keeps its own; with normal
         * and pressed, pressed is also used for selected; with normal and selected, selected is
         * also used for pressed. Normal alone gives a single-colour list. Pressed or selected
         * without normal, like all three null, returns null.
         */
        fun createColorStateList(normal: IntegerStyle?, pressed: IntegerStyle?, selected: IntegerStyle?): ColorStateList? {
            if (normal == null && pressed == null && selected == null) {
                return null
            }
            if (normal != null && pressed != null && selected != null) {
                return ColorStateListUtils.createColorStateList(normal.attribute.toInt(), pressed.attribute.toInt(), selected.attribute.toInt())
            } else if (normal != null && pressed != null) {
                return ColorStateListUtils.createColorStateList(normal.attribute.toInt(), pressed.attribute.toInt(), pressed.attribute.toInt())
            } else if (normal != null && selected != null) {
                return ColorStateListUtils.createColorStateList(normal.attribute.toInt(), selected.attribute.toInt(), selected.attribute.toInt())
            }
            if (normal != null) {
                return ColorStateList.valueOf(normal.attribute.toInt())
            }
            return null
        }
    }

    /**
     * One instance per renderer, so every view styled by this renderer goes through the same
     * ShapeStyleApplier.
     */
    val applier: ShapeStyleApplier = ShapeStyleApplier()

    /**
     * Reads the background, border, radius, gradient and shadow styles, unpacks each into a
     * nullable primitive, then hands them to the shape applier in one call. The border is set
     * afterwards by applyStroke on the drawable the view then holds.
     */
    protected open fun applyBackgroundStyle(view: V, styleSet: StyleSet) {
        val hasBackground = styleSet.hasBackground()
        // Called before the early return, so overriding subclasses are told about the false case
        // too.
        setBackgroundFlag(view, hasBackground)
        if (!hasBackground) {
            return
        }
        val normalStyle = styleSet.backgroundColor
        val pressedColor = styleSet.backgroundPressedColor
        val pressedRippleStyle = styleSet.backgroundPressedRippleColor
        val selectedColor = styleSet.backgroundSelectedColor
        val strokeColor = styleSet.borderColor
        val strokeWidth = styleSet.borderWidth
        val radiusNormal = styleSet.borderRadius
        val pressStrokeColor = styleSet.pressBorderColor
        val pressStrokeWidth = styleSet.pressBorderWidth
        val radiusPressed = styleSet.pressBorderRadius
        val startColor = styleSet.startColor
        val endColor = styleSet.endColor
        styleSet.gradientAngle
        val gradientStrokeStartColor = styleSet.borderStartColor
        val gradientStrokeEndColor = styleSet.borderEndColor
        styleSet.borderGradientAngle
        val shadowStyle = styleSet.backgroundShadow
        val radiusStyle = styleSet.backgroundGradient
        // Writes the shadow padding into the shadow style object itself before it is passed to the
        // applier.
        shadowStyle?.border = styleSet.shadowPadding

        val color: Int? = styleSet.color?.attribute

        var solidColor: Int? = null
        var pressed: Int? = null
        var ripple: Int? = null
        var stroke: Int? = null
        var selectedStart: Int? = null
        var selectedEnd: Int? = null
        var pressStroke: Int? = null
        var strokePx: Int? = null
        var pressStrokePx: Int? = null
        var radius: Float? = null
        var radii: FloatArray? = null
        var selectedRadius: Float? = null
        var selectedRadii: FloatArray? = null
        var gradient: SizeValue? = null
        var gradientStart: Int? = null
        var gradientEnd: Int? = null
        var borderGradient: SizeValue? = null
        if (normalStyle != null) {
            solidColor = normalStyle.attribute
        }
        if (pressedColor != null) {
            pressed = pressedColor.attribute
        }
        if (pressedRippleStyle != null) {
            ripple = pressedRippleStyle.attribute
        }
        if (strokeColor != null) {
            stroke = strokeColor.attribute
        }
        if (selectedColor != null) {
            // The same colour as start and end gives a solid selected fill through the gradient
            // parameters.
            selectedStart = selectedColor.attribute
            selectedEnd = selectedColor.attribute
        }
        if (pressStrokeColor != null) {
            pressStroke = pressStrokeColor.attribute
        }
        if (strokeWidth != null) {
            strokePx = strokeWidth.attribute.toInt()
        }
        if (pressStrokeWidth != null) {
            pressStrokePx = pressStrokeWidth.attribute.toInt()
        }
        if (radiusNormal != null) {
            // A radius attribute is either one Float for all corners or a FloatArray per corner;
            // each safe cast leaves the other variable null, so only one form reaches the applier.
            radius = radiusNormal.attribute as? Float
        }
        if (radiusNormal != null) {
            radii = radiusNormal.attribute as? FloatArray
        }
        if (radiusPressed != null) {
            selectedRadius = radiusPressed.attribute as? Float
        }
        if (radiusPressed != null) {
            selectedRadii = radiusPressed.attribute as? FloatArray
        }
        if (radiusStyle != null) {
            gradient = radiusStyle.attribute
        }
        // A fill gradient needs both colours; with only one of them, neither is passed on.
        if (startColor != null && endColor != null) {
            gradientStart = startColor.attribute
            gradientEnd = endColor.attribute
        }
        if (gradientStrokeStartColor != null && gradientStrokeEndColor != null) {
            // The border gradient is packed as [angle, start colour, end colour], with the angle
            // set to 0 when no border angle is styled.
            borderGradient = SizeValue().also {
                it.values = intArrayOf(styleSet.borderGradientAngle?.attribute ?: 0,
                    gradientStrokeStartColor.attribute, gradientStrokeEndColor.attribute)
            }
        }

        // The applier is shared by all views this renderer styles.
        applier.applyStyle(
            view,
            color,
            solidColor, stroke, gradientStart, gradientEnd, radii, radius, ripple,
            pressed, selectedStart, selectedEnd, selectedRadii, selectedRadius, gradient, borderGradient,
            shadowStyle
        )
        // The pressed border falls back to the normal width and colour, so a style with only
        // border-width 2 and border-color red gives the pressed shape the same 2px red border.
        applyStroke(view, strokePx, stroke, pressStrokePx ?: strokePx, pressStroke ?: stroke)
        // Debug-only: stores each background style, including null ones, on the view's render
        // record under the CSS name.
        if (QyUiConfig.isDebugChecked()) {
            // 记录样式
            val record: StyleRenderRecord? = StyleRecordHelper.getRecord(view)
            record?.addDebugStyle(styleSet.cssName, normalStyle)
            record?.addDebugStyle(styleSet.cssName, pressedColor)
            record?.addDebugStyle(styleSet.cssName, strokeColor)
            record?.addDebugStyle(styleSet.cssName, selectedColor)
            record?.addDebugStyle(styleSet.cssName, strokeWidth)
            record?.addDebugStyle(styleSet.cssName, radiusNormal)
            record?.addDebugStyle(styleSet.cssName, pressStrokeColor)
            record?.addDebugStyle(styleSet.cssName, pressStrokeWidth)
            record?.addDebugStyle(styleSet.cssName, radiusPressed)
        }
    }

    /**
     * Puts the border (width and colour) on the background's shapes; a state list gets the
     * pressed border on its pressed shape.
     */
    private fun applyStroke(view: V, width: Int?, color: Int?, pressedWidth: Int?, pressedColor: Int?) {
        // No width for either state means no border to draw; the drawable is left as it is.
        if (width == null && pressedWidth == null) {
            return
        }
        when (val bg = view.background) {
            is GradientDrawable -> if (width != null) bg.setStroke(width, color ?: 0)
            is StateListDrawable -> {
                // Index of the state entry matching an enabled and pressed view, so only that
                // shape gets the pressed border.
                val pressedIndex = bg.findStateDrawableIndex(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed))
                for (i in 0 until bg.stateCount) {
                    // Entries that are not GradientDrawable cannot take a stroke and are skipped.
                    val shape = bg.getStateDrawable(i) as? GradientDrawable ?: continue
                    if (i == pressedIndex) {
                        if (pressedWidth != null) shape.setStroke(pressedWidth, pressedColor ?: 0)
                    } else if (width != null) {
                        shape.setStroke(width, color ?: 0)
                    }
                }
            }
        }
    }

    /**
     * Empty hook telling subclasses whether the style set has a background; it runs on every
     * background pass.
     */
    open fun setBackgroundFlag(view: V, hasBackground: Boolean) {

    }

    /**
     * Only YogaView instances with a node are touched; each style that is present is copied onto
     * the node, and absent ones leave the node's earlier value in place.
     */
    protected open fun applyFlexStyle(view: V, styleSet: StyleSet) {
        if (view is YogaView) {
            val node: YogaNode? = view.getYogaNode()
            if (node != null) {
                if (styleSet.flexAlignSelf != null) {
                    node.alignSelf = styleSet.flexAlignSelf!!.attribute
                }
                if (styleSet.flexGrowStyle != null) {
                    node.flexGrow = styleSet.flexGrowStyle!!.attribute
                }
                if (styleSet.flexShrinkStyle != null) {
                    node.flexShrink = styleSet.flexShrinkStyle!!.attribute
                }
                if (styleSet.flexDisplayStyle != null) {
                    node.display = styleSet.flexDisplayStyle!!.attribute
                }
                if (styleSet.flexAspectRatioStyle != null) {
                    node.aspectRatio = styleSet.flexAspectRatioStyle!!.attribute
                }
                if (styleSet.margin != null) {
                    val m = styleSet.margin!!.attribute
                    // Spacing sides are ints, so margins and paddings reach Yoga as whole-pixel
                    // floats.
                    node.setMargin(YogaEdge.TOP, m.top.toFloat())
                    node.setMargin(YogaEdge.LEFT, m.left.toFloat())
                    node.setMargin(YogaEdge.RIGHT, m.right.toFloat())
                    node.setMargin(YogaEdge.BOTTOM, m.bottom.toFloat())
                }
                val paddingStyle = styleSet.padding
                paddingStyle?.let {
                    val spacing: Spacing? = it.attribute
                    spacing?.let { _spacing ->
                        node.setPadding(YogaEdge.TOP, _spacing.top.toFloat())
                        node.setPadding(YogaEdge.LEFT, _spacing.left.toFloat())
                        node.setPadding(YogaEdge.RIGHT, _spacing.right.toFloat())
                        node.setPadding(YogaEdge.BOTTOM, _spacing.bottom.toFloat())
                    }
                }
                // Position offsets are applied only when a position type is styled; offsets
                // without a type are ignored.
                if (styleSet.flexPositionType != null) {
                    if (styleSet.flexPositionType != null) {
                        node.positionType = styleSet.flexPositionType!!.attribute
                    }
                    if (styleSet.flexPositionTop != null) {
                        node.setPosition(YogaEdge.TOP, styleSet.flexPositionTop!!.attribute)
                    }
                    if (styleSet.flexPositionLeft != null) {
                        node.setPosition(YogaEdge.LEFT, styleSet.flexPositionLeft!!.attribute)
                    }
                    if (styleSet.flexPositionRight != null) {
                        node.setPosition(YogaEdge.RIGHT, styleSet.flexPositionRight!!.attribute)
                    }
                    if (styleSet.flexPositionBottom != null) {
                        node.setPosition(YogaEdge.BOTTOM, styleSet.flexPositionBottom!!.attribute)
                    }
                }
                if (styleSet.minWidth != null) {
                    // Min and max sizes go through toPx, so a percentage here is measured against
                    // the screen, not the Yoga parent.
                    node.setMinWidth(toPx(view, styleSet.minWidth!!.attribute, true).toFloat())
                }
                if (styleSet.flexMinHeight != null) {
                    node.setMinHeight(toPx(view, styleSet.flexMinHeight!!.attribute, false).toFloat())
                }
                if (styleSet.flexMaxHeight != null) {
                    node.setMaxHeight(toPx(view, styleSet.flexMaxHeight!!.attribute, false).toFloat())
                }
                if (styleSet.maxWidth != null) {
                    node.setMaxWidth(toPx(view, styleSet.maxWidth!!.attribute, true).toFloat())
                }
                if (styleSet.height != null) {
                    val h = styleSet.height!!.attribute
                    when (h.getUnit()) {
                        Sizing.SizingUnit.AUTO -> node.setHeightAuto()
                        // A fraction becomes a Yoga percentage: 0.5 is set as 50%. Other units
                        // fall through to toPx pixels.
                        Sizing.SizingUnit.PERCENT -> node.setHeightPercent(h.getSize() * 100f)
                        else -> node.setHeight(toPx(view, h, false).toFloat())
                    }
                }
                if (styleSet.width != null) {
                    val w = styleSet.width!!.attribute
                    when (w.getUnit()) {
                        Sizing.SizingUnit.AUTO -> node.setWidthAuto()
                        Sizing.SizingUnit.PERCENT -> node.setWidthPercent(w.getSize() * 100f)
                        else -> node.setWidth(toPx(view, w, true).toFloat())
                    }
                }
                if (styleSet.flexBasisStyle != null) {
                    val b = styleSet.flexBasisStyle!!.attribute
                    when {
                        b.getUnit() == Sizing.SizingUnit.AUTO -> node.setFlexBasisAuto()
                        // Only a percentage of at least 1 becomes a Yoga percent basis (1.0 gives
                        // 100%). Lower fractions go through toPx as a share of the screen width,
                        // so 0.3 on a 1080px screen gives a 324px basis.
                        b.getUnit() == Sizing.SizingUnit.PERCENT && b.getSize() >= 1f -> node.setFlexBasisPercent(b.getSize() * 100f)
                        else -> node.setFlexBasis(toPx(view, b, true).toFloat())
                    }
                }
            }
        }
    }

    /**
     * Returns true when an alignment style was handled, false when there is none or when the
     * params already fill the parent width or carry a weight, where aligning has no effect. Params
     * of other types also return true without any change.
     */
    open fun applyAlignment(view: V, shape: ShapeStyle?): Boolean {
        if (shape != null) {
            val alignment: Alignment? = shape.attribute
            val params: ViewGroup.LayoutParams? = view.layoutParams
            if (params is RelativeLayout.LayoutParams) {
                // A view as wide as its parent has no room to move sideways, so no rule is added.
                if (params.width == RelativeLayout.LayoutParams.MATCH_PARENT) {
                    return false
                }
                if (alignment == Alignment.CENTER) {
                    // addRule only adds; a rule added by an earlier style pass stays on the params
                    // alongside this one.
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                } else if (alignment == Alignment.LEFT) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                } else if (alignment == Alignment.RIGHT) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                } else if (alignment == Alignment.TOP) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                } else if (alignment == Alignment.BOTTOM) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
            } else if (params is LinearLayout.LayoutParams){
                // A weighted child's size is set by its weight, so gravity is not changed.
                if (params.weight > 0) {
                    return false
                }
                if (params.width == LinearLayout.LayoutParams.MATCH_PARENT) {
                    return false
                }
                if (alignment == Alignment.CENTER) {
                    params.gravity = Gravity.CENTER
                } else if (alignment == Alignment.LEFT) {
                    params.gravity = Gravity.LEFT
                } else if (alignment == Alignment.RIGHT) {
                    params.gravity = Gravity.RIGHT
                } else if (alignment == Alignment.TOP) {
                    params.gravity = Gravity.TOP
                } else if (alignment == Alignment.BOTTOM) {
                    params.gravity = Gravity.BOTTOM
                }
            }
            return true
        }
        return false
    }

    /**
     * Empty hook for offset styles, left to subclasses.
     */
    protected open fun applyOffset(view: V, shape: ShapeStyle?) {

    }

    protected open fun applyExtraStyle(view: V, separator: SeparatorStyle?) {
        if (separator != null) {
            // The separator size is read as a width and becomes the view's minimum width in
            // pixels.
            view.minimumWidth = toPx(view, separator.attribute, true)
        }
    }

    /**
     * Without a padding style the view is reset to zero padding. Each branch compares first and
     * calls setPadding only when a side differs.
     */
    protected open fun applyPadding(view: V, spacing: SpacingStyle?) {
        if (spacing == null) {
            if (view.paddingLeft != 0 || view.paddingTop != 0
                || view.paddingRight != 0 || view.paddingBottom != 0) {
                view.setPadding(0, 0, 0, 0)
            }
            return
        }
        // A null attribute makes the attribute getter throw. applyStyle catches it and logs it.
        val attri: Spacing = spacing.attribute
        if (view.paddingLeft != attri.left || view.paddingTop != attri.top
            || view.paddingRight != attri.right || view.paddingBottom != attri.bottom) {
            view.setPadding(attri.left, attri.top, attri.right, attri.bottom)
        }
    }

    /**
     * Only MarginLayoutParams can hold margins; other param types and a missing position style
     * return false.
     */
    protected open fun applyLayoutMargin(
        view: V,
        viewParams: ViewGroup.LayoutParams, position: PositionStyle?): Boolean {
        if (position != null && viewParams is ViewGroup.MarginLayoutParams) {
            // true when a margin changed, so the caller sets the layout params again
            val m = position.attribute
            if (viewParams.leftMargin != m.left || viewParams.topMargin != m.top
                || viewParams.rightMargin != m.right || viewParams.bottomMargin != m.bottom) {
                viewParams.setMargins(m.left, m.top, m.right, m.bottom)
                return true
            }
        }
        return false
    }

    /**
     * A style sets the size through toPx; otherwise an original size other than WRAP_CONTENT is
     * written back. With an original of WRAP_CONTENT and no style, the params keep their current
     * value. Example: no height style and an original height of 200 sets height to 200.
     */
    protected fun applyStyleParams(
        view: V, viewParams: ViewGroup.LayoutParams,
        widthStyle: DelayStyle?, heightStyle: TintStyle?, originalWidth: Int, originalHeight: Int) {
        // width and height from the style; without one, the view's original layout size stays
        if (heightStyle != null) {
            viewParams.height = toPx(view, heightStyle.attribute, false)
        } else if (originalHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
            viewParams.height = originalHeight
        }
        if (widthStyle != null) {
            viewParams.width = toPx(view, widthStyle.attribute, true)
        } else if (originalWidth != ViewGroup.LayoutParams.WRAP_CONTENT) {
            viewParams.width = originalWidth
        }
    }

    /**
     * Drives one styling pass through the policy and decides whether the layout params must be set
     * again on the view.
     */
    protected open fun onApplyStyle(v: V, params: StyleParams) {
        var viewParams: ViewGroup.LayoutParams? = v.layoutParams
        if (viewParams == null) {
            // A detached view gets fresh wrap-content margin params; they reach the view only
            // through the setLayoutParams calls below.
            viewParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // Saved so a size change made by any dispatch can be detected later and force the params
        // to be reapplied.
        val oldWidth: Int = viewParams.width
        val oldHeight: Int = viewParams.height
        var margin = false
        if (v is YogaView) {
            // A YogaView outside an Yoga layout is styled like a plain view. Inside one, only
            // style and, for non-group views, padding are dispatched here; flex properties follow
            // through dispatchFlex.
            if (v.getParent() !is AbsYogaLayout) {
                margin = params.policy.dispatchMargin(this, v, viewParams, params)
                params.policy.dispatchStyle(this, v, viewParams, params)
                params.policy.dispatchPadding(this, v, viewParams, params)
                params.policy.dispatchSize(this, v, viewParams, params)
                params.policy.dispatchInnerAlign(this, v, viewParams, params)
            } else {
                if (v !is ViewGroup) {
                    params.policy.dispatchPadding(this, v, viewParams, params)
                }
                params.policy.dispatchStyle(this, v, viewParams, params)
            }
            params.policy.dispatchMinWidth(this, v, viewParams, params)
            // In this branch the align result and the size comparison only update the flag; the
            // params are set below whatever its value.
            if (!margin) {
                params.policy.dispatchAlign(this, v, viewParams, params)
                if (oldWidth != viewParams.width || oldHeight != viewParams.height) {
                    margin = true
                }
            } else {
                params.policy.dispatchAlign(this, v, viewParams, params)
                if (oldWidth != viewParams.width || oldHeight != viewParams.height) {

                }
            }
            params.policy.dispatchFlex(this, v, viewParams, params)
            // YogaView params are always set again, whether or not anything changed.
            v.setLayoutParams(viewParams)
        } else {
            margin = params.policy.dispatchMargin(this, v, viewParams, params)
            params.policy.dispatchPadding(this, v, viewParams, params)
            params.policy.dispatchSize(this, v, viewParams, params)
            params.policy.dispatchInnerAlign(this, v, viewParams, params)
            params.policy.dispatchMinWidth(this, v, viewParams, params)
            // Alignment changes count as a params change, as do margin changes and the size
            // changes checked next.
            margin = margin or params.policy.dispatchAlign(this, v, viewParams, params)
            if (oldWidth != viewParams.width || oldHeight != viewParams.height) {
                margin = true
            }
            params.policy.dispatchFlex(this, v, viewParams, params)
            // Plain views get setLayoutParams only when margins, alignment or size changed, so an
            // unchanged restyle skips it.
            if (margin) {
                v.setLayoutParams(viewParams)
            }
        }
        // Debug-only record of the layout-related styles for this view.
        if (QyUiConfig.isDebugChecked()) {
            // 记录样式
            val styleSet: StyleSet = params.styleSet
            val record: StyleRenderRecord? = StyleRecordHelper.getRecord(v)
            record?.addDebugStyle(styleSet.cssName, styleSet.width)
            record?.addDebugStyle(styleSet.cssName, styleSet.height)
            record?.addDebugStyle(styleSet.cssName, styleSet.margin)
            record?.addDebugStyle(styleSet.cssName, styleSet.align)
            record?.addDebugStyle(styleSet.cssName, styleSet.innerAlign)
            record?.addDebugStyle(styleSet.cssName, styleSet.includeFontPadding)
            record?.addDebugStyle(styleSet.cssName, styleSet.minWidth)
        }
    }

    /**
     * Entry point for callers: any failure in the pass is caught here and logged, so styling one
     * view cannot throw to the caller. The view keeps whatever the pass set before the failure.
     */
    override fun applyStyle(v: V, params: StyleParams) {
        try {
            onApplyStyle(v, params)
        } catch (t: Throwable) {
            // Exceptions are logged as errors; other Throwables, such as Errors, only as info.
            if (t is Exception) {
                Clinic.logError(TAG, t)
            } else {
                Clinic.logInfo(TAG, t)
            }
        }
    }

    /**
     * The render* methods are public wrappers around the protected hooks, so code outside the
     * class hierarchy, such as the dispatch policy that receives this renderer, can call them
     * while subclasses override the hooks.
     */
    fun renderBackground(view: V, styleSet: StyleSet) {
        applyBackgroundStyle(view, styleSet)
    }

    fun renderFlex(view: V, styleSet: StyleSet) {
        applyFlexStyle(view, styleSet)
    }

    /**
     * Returns the hook's result: true only when a margin actually changed.
     */
    fun renderMargin(view: V, viewParams: ViewGroup.LayoutParams, position: PositionStyle?): Boolean {
        return applyLayoutMargin(view, viewParams, position)
    }

    fun renderExtra(view: V, separator: SeparatorStyle?) {
        applyExtraStyle(view, separator)
    }

    fun renderPadding(view: V, spacing: SpacingStyle?) {
        applyPadding(view, spacing)
    }

    /**
     * Passes on the hook's result: true when an alignment style was handled.
     */
    fun renderAlignment(view: V, shape: ShapeStyle?): Boolean {
        return applyAlignment(view, shape)
    }

    fun renderOffset(view: V, shape: ShapeStyle?) {
        applyOffset(view, shape)
    }

    /**
     * Width and height come from different style types, but both are read as Sizing values by
     * toPx.
     */
    fun renderStyleParams(
        view: V, viewParams: ViewGroup.LayoutParams,
        widthStyle: DelayStyle?, heightStyle: TintStyle?, originalWidth: Int, originalHeight: Int
    ) {
        applyStyleParams(view, viewParams, widthStyle, heightStyle, originalWidth, originalHeight)
    }
}
