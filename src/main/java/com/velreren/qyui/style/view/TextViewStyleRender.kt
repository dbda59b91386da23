/*
 * Applies the text parts of a StyleSet to a TextView: size, family, weight and italic, line counts
 * and spacing, alignment, colours, decoration, gradient, font padding, width limits and shadow.
 * onApplyStyle runs the base view render unless setSkipBaseRender(true) was called, then
 * applyStyleSet reads each property and hands it to its own apply method in a fixed order. Most
 * methods leave the view as is when their property is null, but font family (unless the view opts
 * out by tag), decoration and gradient reset what an earlier style set. In debug mode the applied
 * styles are also added to the view's StyleRenderRecord.
 */
package com.velreren.qyui.style.view

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.util.TypedValue
import android.text.TextPaint
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.velreren.qyui.R
import com.velreren.qyui.config.QyUiConfig
import com.velreren.qyui.log.Logger
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.model.AlignStyle
import com.velreren.qyui.style.model.BottomStyle
import com.velreren.qyui.style.model.DurationStyle
import com.velreren.qyui.style.model.HintStyle
import com.velreren.qyui.style.model.InnerAlignStyle
import com.velreren.qyui.style.model.IntegerStyle
import com.velreren.qyui.style.model.FontStyle
import com.velreren.qyui.style.model.OverlayStyle
import com.velreren.qyui.style.model.RightStyle
import com.velreren.qyui.style.model.SeparatorStyle
import com.velreren.qyui.style.model.ShadowStyle
import com.velreren.qyui.style.model.ShapeStyle
import com.velreren.qyui.style.model.SubtitleStyle
import com.velreren.qyui.style.model.TextAlignStyle
import com.velreren.qyui.style.model.DimensionStyle
import com.velreren.qyui.style.model.TitleStyle
import com.velreren.qyui.style.model.WeightStyle
import com.velreren.qyui.style.unit.Alignment
import com.velreren.qyui.style.unit.Sizing

class TextViewStyleRender<V : TextView> : ViewStyleSetRender<V>() {
    /**
     * Here the separator style supplies the minimum width, converted with toPx.
     */
    override fun applyExtraStyle(view: V, separator: SeparatorStyle?) {
        if (separator != null) {
            view.minWidth = toPx(view, separator.attribute, true)
        }
    }

    /**
     * LEFT and RIGHT also center vertically, while TOP and BOTTOM replace gravity outright and
     * drop any horizontal part; any other alignment or a null style leaves gravity unchanged.
     */
    override fun applyOffset(view: V, style: ShapeStyle?) {
        if (style != null) {
            val alignment: Alignment? = style.attribute
            if (alignment == Alignment.CENTER) {
                view.gravity = Gravity.CENTER
            } else if (alignment == Alignment.LEFT) {
                view.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            } else if (alignment == Alignment.RIGHT) {
                view.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            } else if (alignment == Alignment.TOP) {
                view.gravity = Gravity.TOP
            } else if (alignment == Alignment.BOTTOM) {
                view.gravity = Gravity.BOTTOM
            }
        }
    }


    /**
     * When true, onApplyStyle only runs the text styles and skips the base ViewStyleSetRender pass.
     */
    private var skipBaseRender = false

    /**
     * Affects only later onApplyStyle calls; applyStyleSet still runs either way.
     */
    fun setSkipBaseRender(skip: Boolean) {
        this.skipBaseRender = skip
    }

    override fun onApplyStyle(view: V, params: StyleParams) {
        if (!skipBaseRender) {
            super.onApplyStyle(view, params)
        }
        applyStyleSet(view, params.styleSet)
    }

    /**
     * Reads all text properties first, then applies them; the order of the apply calls matters, as
     * noted below.
     */
    protected fun applyStyleSet(view: V, styleSet: StyleSet) {

        val fontSize: SubtitleStyle?
        val fontFamily: TitleStyle?
        val textMaxLines: RightStyle?
        val textLines: BottomStyle?
        val textLineSpace: ShadowStyle?
        val textAlign: TextAlignStyle?
        val innerAlign: InnerAlignStyle?
        val fontWeight: WeightStyle?
        val fontStyle: FontStyle?
        val textDecoration: OverlayStyle?
        val includeFontPadding: DurationStyle?
        val minWidth: SeparatorStyle?
        val maxWidth: AlignStyle?
        val textShadow: DimensionStyle?
        val textGradient: HintStyle?

        fontSize = styleSet.fontSize
        fontFamily = styleSet.fontFamily
        textMaxLines = styleSet.textMaxLines
        textLines = styleSet.textLines
        textLineSpace = styleSet.textLineSpace
        textAlign = styleSet.textAlign
        innerAlign = styleSet.innerAlign
        fontWeight = styleSet.fontWeight
        fontStyle = styleSet.fontStyle
        textDecoration = styleSet.textDecoration
        includeFontPadding = styleSet.includeFontPadding
        minWidth = styleSet.minWidth
        maxWidth = styleSet.maxWidth
        textShadow = styleSet.textShadow
        textGradient = styleSet.textGradient
        // Size goes first; an em size is taken relative to the size the view has at this point.
        applyFontSize(view, fontSize)
        // Family precedes weight and style because it may reset the typeface to DEFAULT, and
        // applyFontWeightAndStyle then builds on whichever typeface is set.
        applyFontFamily(view, fontFamily)
        applyFontWeightAndStyle(view, fontWeight, fontStyle)
        applyTextMaxLines(view, textMaxLines)
        applyTextLines(view, textLines)
        applyTextLineSpace(view, textLineSpace)
        // innerAlign is used only when textAlign is null.
        applyTextAlign(view, textAlign ?: innerAlign)
        applyFontColor(view, styleSet)
        applyTextDecoration(view, textDecoration)
        applyTextGradient(view, textGradient)
        applyIncludeFontPadding(view, includeFontPadding)
        applyMaxWidth(view, maxWidth)
        applyExtraStyle(view, minWidth)
        applyTextShadow(view, textShadow)
        // addDebugStyle ignores null styles, so only properties present in the set are recorded.
        if (QyUiConfig.isDebugChecked()) {
            val record = StyleRecordHelper.getRecord(view)
            record?.addDebugStyle(styleSet.cssName, textShadow)
            record?.addDebugStyle(styleSet.cssName, fontSize)
            record?.addDebugStyle(styleSet.cssName, fontFamily)
            record?.addDebugStyle(styleSet.cssName, textLines)
            record?.addDebugStyle(styleSet.cssName, textMaxLines)
            record?.addDebugStyle(styleSet.cssName, textLineSpace)
            record?.addDebugStyle(styleSet.cssName, textAlign)
            record?.addDebugStyle(styleSet.cssName, innerAlign)
            record?.addDebugStyle(styleSet.cssName, fontWeight)
            record?.addDebugStyle(styleSet.cssName, fontStyle)
            record?.addDebugStyle(styleSet.cssName, textDecoration)
            record?.addDebugStyle(styleSet.cssName, minWidth)
            record?.addDebugStyle(styleSet.cssName, maxWidth)
        }
    }

    private fun applyFontColor(view: TextView, set: StyleSet) {
        val pressedColor = set.pressedColor
        val selectedColor = set.selectedColor
        var fontColor = set.fontColor
        // fontColor falls back to color; with neither set the text colour stays as it was.
        if (fontColor == null) {
            fontColor = set.color
        }
        if (fontColor != null) {
            applyColors(view, fontColor, pressedColor, selectedColor)
        }
    }

    private fun applyTextDecoration(view: TextView?, decoration: OverlayStyle?) {
        if (view == null) {
            return
        }
        // With no decoration, underline and strike-through left by an earlier style are cleared.
        if (decoration == null) {
            val paint = view.paint
            if (paint != null) {
                if (paint.isUnderlineText) {
                    paint.isUnderlineText = false
                }
                if (paint.isStrikeThruText) {
                    paint.isStrikeThruText = false
                }
            }
        } else if (view.paint != null) {
            // Matched by substring of the attribute's text, so a value holding both words sets
            // both flags and a value holding neither clears them.
            val text = decoration.attribute.toString()
            view.paint.isUnderlineText = text.contains("underline")
            view.paint.isStrikeThruText = text.contains("line-through")
            view.invalidate()
        }
    }

    private fun applyTextColor(view: TextView, color: IntegerStyle) {
        if (view.textColors != ColorStateList.valueOf(color.attribute)) {
            view.setTextColor(color.attribute)
        }
    }

    private fun applyFontFamily(view: TextView, fontFamily: TitleStyle?) {
        // Unless the view carries tag "1" under view_tag_ignore_reset_font_family, the typeface is
        // reset to DEFAULT first, so a family from an earlier style does not stay when this set
        // has none.
        val value = view.getTag(R.id.view_tag_ignore_reset_font_family)
        if ("1" != value?.toString()) {
            view.typeface = Typeface.DEFAULT
        }
        if (fontFamily != null) {
            // The new family keeps the bold and italic bits of the current typeface, which after
            // the reset above are NORMAL.
            view.typeface = Typeface.create(fontFamily.attribute, view.typeface?.style ?: Typeface.NORMAL)
        }
    }


    private fun applyFontSize(view: TextView, fontSize: SubtitleStyle?) {
        if (fontSize != null) {
            val size = fontSize.attribute
            // em is relative to the current size
            val px = if (size.getUnit() == Sizing.SizingUnit.EM) view.textSize * size.getSize() else size.getSize()
            // Equal sizes are skipped, so setTextSize does not trigger a needless relayout.
            if (view.textSize != px) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
            }
        }
    }


    @SuppressLint("WrongConstant")
    private fun applyFontWeightAndStyle(view: TextView, weight: WeightStyle?, style: FontStyle?) {
        // Starts from the current style bits and only changes the bold and italic bits named by
        // the present styles.
        var typefaceStyle = view.typeface?.style ?: Typeface.NORMAL
        if (weight != null) {
            // 600 and above adds BOLD, lower clears it; e.g. weight 400 on BOLD_ITALIC leaves
            // ITALIC.
            typefaceStyle = if (weight.attribute >= 600) typefaceStyle or Typeface.BOLD else typefaceStyle and Typeface.BOLD.inv()
        }
        if (style != null) {
            // Any non-zero value means italic; 0 clears the italic bit.
            typefaceStyle = if (style.attribute != 0) typefaceStyle or Typeface.ITALIC else typefaceStyle and Typeface.ITALIC.inv()
        }
        if (weight != null || style != null) {
            // Passing the style again lets TextView fake bold or skew for bits the created
            // typeface lacks.
            view.setTypeface(Typeface.create(view.typeface, typefaceStyle), typefaceStyle)
        }
    }


    private fun applyTextLineSpace(view: TextView, space: ShadowStyle?) {
        if (space != null) {
            // Adds the pixel amount as extra spacing with a multiplier of 1, so lines are the
            // font's height plus that amount.
            view.setLineSpacing(toPx(view, space.attribute, false).toFloat(), 1f)
        }
    }

    private fun applyColors(view: TextView, color: IntegerStyle, pressed: IntegerStyle?, selected: IntegerStyle?) {
        // Without pressed or selected colours a single colour suffices; otherwise the base class
        // builds a colour state list from all three.
        if (pressed == null && selected == null) {
            applyTextColor(view, color)
        } else {
            val acsl = ViewStyleSetRender.createColorStateList(color, pressed, selected)
            view.setTextColor(acsl)
        }
    }

    /**
     * Text alignment reuses applyOffset's alignment-to-gravity mapping.
     */
    private fun applyTextAlign(view: V, shape: ShapeStyle?) {
        applyOffset(view, shape)
    }

    private fun applyTextGradient(view: V, hint: HintStyle?) {
        val shader = view.paint?.shader
        if (hint == null) {
            // a gradient set by an earlier style goes
            if (shader != null) {
                view.paint.shader = null
                view.invalidate()
            }
            return
        }
        // Posted instead of run now, so the gradient is built later on the view's message queue;
        // the runnable measures the text itself.
        view.post(GradientRunnable(hint, view))
    }

    private fun applyTextLines(view: TextView, lines: BottomStyle?) {
        if (lines != null) {
            // setLines fixes both the minimum and maximum line count to this value.
            view.setLines(lines.attribute)
        }
    }

    private fun applyTextMaxLines(view: TextView, maxLines: RightStyle?) {
        if (maxLines != null) {
            view.maxLines = maxLines.attribute
        }
    }

    private fun applyIncludeFontPadding(view: TextView, padding: DurationStyle?) {
        if (padding != null) {
            // Non-zero includes font padding, 0 removes it.
            view.includeFontPadding = padding.attribute != 0
        }
    }

    private fun applyMaxWidth(view: TextView, width: AlignStyle?) {
        if (width != null) {
            view.maxWidth = toPx(view, width.attribute, true)
        }
    }

    private fun applyTextShadow(view: TextView, shadow: DimensionStyle?) {
        if (shadow != null) {
            try {
                // The shadow is black with alpha in the top byte; e.g. alpha 0.5 gives 127 shl 24,
                // and values outside 0..1 are clamped first.
                val color = ((255 * shadow.alpha.coerceIn(0f, 1f)).toInt() shl 24)
                view.setShadowLayer(shadow.radius.toFloat(), shadow.width, shadow.height, color)
            } catch (e: Exception) {
                // In debug mode the error is rethrown so it surfaces; otherwise it is only logged.
                if (QyUiConfig.isDebugChecked()) {
                    throw e
                }
                Logger.error(TAG2, e)
            }
        }
    }

    /**
     * Builds a linear gradient shader on the text paint from the view's unconstrained measured
     * size.
     */
    private class GradientRunnable constructor(
        private val hint: HintStyle?,
        private val view: TextView
    ) : Runnable {

        override fun run() {
            if (hint == null) {
                return
            }
            // UNSPECIFIED specs make measure report the text's natural size, not the size given by
            // the parent.
            val w: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val h: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(w, h)
            view.measuredWidth
            val textPaint: TextPaint = view.paint
            val descent: Int = textPaint.fontMetricsInt.descent
            // values: the angle, then the colours; a horizontal gradient over the text's width
            val values = hint.attribute.values ?: return
            // Fewer than two colours leaves the paint's shader unchanged.
            val colours = values.drop(1).toIntArray()
            if (colours.size < 2) return
            // Vertical only when the angle is 90 modulo 180; e.g. 90 or 270 is vertical, while 0,
            // 45 or 180 stays horizontal.
            val vertical = values[0] % 180 == 90
            textPaint.shader = if (vertical) {
                // Runs from the top down to the measured height less the font descent.
                LinearGradient(0f, 0f, 0f, (view.measuredHeight - descent).toFloat(), colours, null, Shader.TileMode.CLAMP)
            } else {
                LinearGradient(0f, 0f, view.measuredWidth.toFloat(), 0f, colours, null, Shader.TileMode.CLAMP)
            }
            view.invalidate()
        }


    }

    companion object {
        private var TAG2: String = "TextViewStyleSetRender"
    }
}
