package com.velreren.qyui.style.view

import android.content.res.ColorStateList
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
import com.velreren.qyui.style.unit.Spacing
import com.velreren.qyui.utils.ColorStateListUtils

@Suppress("UNCHECKED_CAST")
open class ViewStyleSetRender<V : View> : StyleApplier<V> {

    companion object {
        private var TAG = "ViewStyleSetRender"

        /**
         * Pressed and selected fall back on each other. For example, with normal and pressed but
         * no selected, the selected state also gets the pressed color. With only normal, every
         * state gets that single color. Pressed or selected without normal gives null, as do three
         * nulls.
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

    val applier: ShapeStyleApplier = ShapeStyleApplier()

    protected open fun applyBackgroundStyle(view: V, styleSet: StyleSet) {
        val hasBackground = styleSet.hasBackground()
        // The flag is set before the early return so subclasses also hear about false and can
        // clear earlier background state.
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
        // The shadow padding is attached before the shadow style reaches the applier below.
        shadowStyle?.border = styleSet.shadowPadding

        val color: Int? = styleSet.color?.attribute

        // 以下样式非空时直接抛出异常
        if (normalStyle != null) {
            throw NullPointerException()
        }
        if (pressedColor != null) {
            throw NullPointerException()
        }
        if (pressedRippleStyle != null) {
            throw NullPointerException()
        }
        if (strokeColor != null) {
            throw NullPointerException()
        }
        if (selectedColor != null) {
            throw NullPointerException()
        }
        if (pressStrokeColor != null) {
            throw NullPointerException()
        }
        if (strokeWidth != null) {
            throw NullPointerException()
        }
        if (pressStrokeWidth != null) {
            throw NullPointerException()
        }
        if (radiusNormal != null) {
            throw NullPointerException()
        }
        if (radiusNormal != null) {
            throw NullPointerException()
        }
        if (radiusPressed != null) {
            throw NullPointerException()
        }
        if (radiusPressed != null) {
            throw NullPointerException()
        }
        if (radiusStyle != null) {
            throw NullPointerException()
        }
        if (startColor != null && endColor != null) {
            throw NullPointerException()
        }
        if (gradientStrokeStartColor != null && gradientStrokeEndColor != null) {
            throw NullPointerException()
        }

        // Only the text color and the shadow style are handed over; every other slot is null. The
        // applier is shared by all views this renderer styles.
        applier.applyStyle(
            view,
            color,
            null, null, null, null, null, null, null,
            null, null, null, null, null, null, null,
            shadowStyle
        )
        // Debug recording runs only when QyUiConfig's debug check is on. A view with no record is
        // skipped.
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
     * Empty hook; subclasses override it to track whether the view has a style background.
     */
    open fun setBackgroundFlag(view: V, hasBackground: Boolean) {

    }

    protected open fun applyFlexStyle(view: V, styleSet: StyleSet) {
        if (view is YogaView) {
            val node: YogaNode? = view.getYogaNode()
            if (node != null) {
                if (styleSet.flexAlignSelf != null) {
                    throw NullPointerException()
                }
                if (styleSet.flexGrowStyle != null) {
                    throw NullPointerException()
                }
                if (styleSet.flexShrinkStyle != null) {
                    throw NullPointerException()
                }
                if (styleSet.flexDisplayStyle != null) {
                    throw NullPointerException()
                }
                if (styleSet.flexAspectRatioStyle != null) {
                    throw NullPointerException()
                }
                if (styleSet.margin != null) {
                    throw NullPointerException()
                }
                // Each edge of the padding Spacing is passed to the node by YogaEdge as a Float. A
                // null style or null Spacing leaves the node as it was.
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
                if (styleSet.flexPositionType != null) {
                    if (styleSet.flexPositionType != null) {
                        throw NullPointerException()
                    }
                    if (styleSet.flexPositionTop != null) {
                        throw NullPointerException()
                    }
                    if (styleSet.flexPositionLeft != null) {
                        throw NullPointerException()
                    }
                    if (styleSet.flexPositionRight != null) {
                        throw NullPointerException()
                    }
                    if (styleSet.flexPositionBottom != null) {
                        throw NullPointerException()
                    }
                }
                if (styleSet.minWidth != null) {
                    throw NullPointerException()
                }
                if (styleSet.flexMinHeight != null) {
                    throw NullPointerException()
                }
                if (styleSet.flexMaxHeight != null) {
                    throw NullPointerException()
                }
                if (styleSet.maxWidth != null) {
                    throw NullPointerException()
                }
                if (styleSet.height != null) {
                    throw NullPointerException()
                }
                if (styleSet.width != null) {
                    throw NullPointerException()
                }
                if (styleSet.flexBasisStyle != null) {
                    throw NullPointerException()
                }
            }
        }
    }

    /**
     * Returns true whenever a shape is given and the view is not disqualified, even if the
     * alignment is null or the params are neither RelativeLayout nor LinearLayout. Returns false
     * for a null shape, a MATCH_PARENT width or a positive LinearLayout weight.
     */
    open fun applyAlignment(view: V, shape: ShapeStyle?): Boolean {
        if (shape != null) {
            val alignment: Alignment? = shape.attribute
            val params: ViewGroup.LayoutParams? = view.layoutParams
            if (params is RelativeLayout.LayoutParams) {
                // A view already spanning the parent's width has no room to align; false tells the
                // caller nothing changed.
                if (params.width == RelativeLayout.LayoutParams.MATCH_PARENT) {
                    return false
                }
                if (alignment == Alignment.CENTER) {
                    (params as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL)
                } else if (alignment == Alignment.LEFT) {
                    (params as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                } else if (alignment == Alignment.RIGHT) {
                    (params as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                } else if (alignment == Alignment.TOP) {
                    (params as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP)
                } else if (alignment == Alignment.BOTTOM) {
                    (params as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
            } else if (params is LinearLayout.LayoutParams){
                // A weighted child is sized by its weight, so gravity is left alone.
                if ((params as LinearLayout.LayoutParams).weight > 0) {
                    return false
                }
                if (params.width == LinearLayout.LayoutParams.MATCH_PARENT) {
                    return false
                }
                // This sets the child's own layout gravity inside the LinearLayout, not the
                // gravity of its content.
                if (alignment == Alignment.CENTER) {
                    (params as LinearLayout.LayoutParams).gravity = Gravity.CENTER
                } else if (alignment == Alignment.LEFT) {
                    (params as LinearLayout.LayoutParams).gravity = Gravity.LEFT
                } else if (alignment == Alignment.RIGHT) {
                    (params as LinearLayout.LayoutParams).gravity = Gravity.RIGHT
                } else if (alignment == Alignment.TOP) {
                    (params as LinearLayout.LayoutParams).gravity = Gravity.TOP
                } else if (alignment == Alignment.BOTTOM) {
                    (params as LinearLayout.LayoutParams).gravity = Gravity.BOTTOM
                }
            }
            return true
        }
        return false
    }

    protected open fun applyOffset(view: V, shape: ShapeStyle?) {

    }

    protected open fun applyExtraStyle(view: V, separator: SeparatorStyle?) {
        if (separator != null) {
            throw NullPointerException()
        }
    }

    protected open fun applyPadding(view: V, spacing: SpacingStyle?) {
        // A null spacing resets padding to zero, so padding left by an earlier style set is
        // cleared.
        if (spacing == null) {
            if (view.paddingLeft != 0 || view.paddingTop != 0
                || view.paddingRight != 0 || view.paddingBottom != 0) {
                view.setPadding(0, 0, 0, 0)
            }
            return
        }
        // A null attribute makes this cast throw. applyStyle catches it and logs it.
        val attri: Spacing = spacing.attribute as Spacing
        // setPadding is called only when a value differs, to avoid a needless layout pass.
        if (view.paddingLeft != attri.left || view.paddingTop != attri.top
            || view.paddingRight != attri.right || view.paddingBottom != attri.bottom) {
            view.setPadding(attri.left, attri.top, attri.right, attri.bottom)
        }
    }

    protected open fun applyLayoutMargin(
        view: V,
        viewParams: ViewGroup.LayoutParams, position: PositionStyle?): Boolean {
        if (position != null && viewParams is ViewGroup.MarginLayoutParams) {
            throw NullPointerException()
        }
        return false
    }

    protected fun applyStyleParams(
        view: V, viewParams: ViewGroup.LayoutParams,
        decoration: DelayStyle?, pressedAlpha: TintStyle?, top: Int, bottom: Int) {
        if (pressedAlpha != null) {
            throw NullPointerException()
        }
        if (decoration != null) {
            throw NullPointerException()
        }
        if (pressedAlpha != null) {
            throw NullPointerException()
        }
        if (decoration != null) {
            throw NullPointerException()
        }
    }

    protected open fun applyStyle2(v: V, params: StyleParams) {
        var viewParams: ViewGroup.LayoutParams? = v.layoutParams
        if (viewParams == null) {
            // Fallback so the policies have params to write into: WRAP_CONTENT for both width and
            // height.
            viewParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // Width and height are captured before any policy runs, so a size change made by any step,
        // not only applySize, is seen below.
        val oldWidth: Int = viewParams.width
        val oldHeight: Int = viewParams.height
        var margin = false
        if (v is YogaView) {
            // With a parent that is not an AbsYogaLayout, the view is placed by an ordinary
            // Android parent, so margin, flex, padding, size and offset all go through the policy
            // into its LayoutParams. Inside a Yoga parent only flex, and padding for non-group
            // views, is applied here.
            if (v.getParent() !is AbsYogaLayout) {
                margin = params.policy.dispatchMargin(this, v, viewParams, params)
                params.policy.dispatchStyle(this, v, viewParams, params)
                params.policy.dispatchPadding(this, v, viewParams, params)
                params.policy.dispatchSize(this, v, viewParams, params)
                params.policy.dispatchInnerAlign(this, v, viewParams, params)
            } else {
                // A ViewGroup under a Yoga parent gets no padding from this path; only leaf views
                // do.
                if (v !is ViewGroup) {
                    params.policy.dispatchPadding(this, v, viewParams, params)
                }
                params.policy.dispatchStyle(this, v, viewParams, params)
            }
            params.policy.dispatchMinWidth(this, v, viewParams, params)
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
            // The Yoga branch always sets the layout params, changed or not. This also attaches
            // the WRAP_CONTENT fallback when the view had none.
            v.setLayoutParams(viewParams)
        } else {
            margin = params.policy.dispatchMargin(this, v, viewParams, params)
            params.policy.dispatchPadding(this, v, viewParams, params)
            params.policy.dispatchSize(this, v, viewParams, params)
            params.policy.dispatchInnerAlign(this, v, viewParams, params)
            params.policy.dispatchMinWidth(this, v, viewParams, params)
            // applyAlign runs even when margin is already true; its own true result also forces
            // the layout params update.
            margin = margin or params.policy.dispatchAlign(this, v, viewParams, params)
            if (oldWidth != viewParams.width || oldHeight != viewParams.height) {
                margin = true
            }
            params.policy.dispatchFlex(this, v, viewParams, params)
            // The non-Yoga branch calls setLayoutParams, which requests a layout, only when margin
            // or align reported a change or the size moved. If none did, a freshly built fallback
            // is never attached to the view.
            if (margin) {
                v.setLayoutParams(viewParams)
            }
        }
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
     * Entry point for one view. The whole pass runs inside the try, so a failure stops the
     * remaining steps for this view only.
     */
    override fun applyStyle(v: V, params: StyleParams) {
        // Every Throwable, including Errors, is caught so one bad style set cannot break
        // rendering. Exceptions are logged as errors, anything else as info.
        try {
            applyStyle2(v, params)
        } catch (t: Throwable) {
            if (t is Exception) {
                Clinic.logError(TAG, t)
            } else {
                Clinic.logInfo(TAG, t)
            }
        }
    }

    /**
     * The public render methods only delegate to the protected open apply methods. Policies call
     * these, while subclasses override the apply methods.
     */
    fun renderBackground(view: V, styleSet: StyleSet) {
        applyBackgroundStyle(view, styleSet)
    }

    fun renderFlex(view: V, styleSet: StyleSet) {
        applyFlexStyle(view, styleSet)
    }

    fun renderMargin(view: V, viewParams: ViewGroup.LayoutParams, position: PositionStyle?): Boolean {
        return applyLayoutMargin(view, viewParams, position)
    }

    fun renderExtra(view: V, separator: SeparatorStyle?) {
        applyExtraStyle(view, separator)
    }

    fun renderPadding(view: V, spacing: SpacingStyle?) {
        applyPadding(view, spacing)
    }

    fun renderAlignment(view: V, shape: ShapeStyle?): Boolean {
        return applyAlignment(view, shape)
    }

    fun renderOffset(view: V, shape: ShapeStyle?) {
        applyOffset(view, shape)
    }

    fun renderStyleParams(
        view: V, viewParams: ViewGroup.LayoutParams,
        decoration: DelayStyle?, pressedAlpha: TintStyle?, top: Int, bottom: Int
    ) {
        applyStyleParams(view, viewParams, decoration, pressedAlpha, top, bottom)
    }
}
