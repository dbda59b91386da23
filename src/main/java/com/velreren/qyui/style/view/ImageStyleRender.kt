/*
 * Extends the view style render for ImageViews: after the base styling it sets the scale type and,
 * for a QyUiImageView, the pressed alpha from the StyleSet. When the background flag is set on a
 * SimpleDraweeView, the flag is also passed to the applier's drawee rounding clear.
 */
package com.velreren.qyui.style.view

import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.view.QyUiImageView

open class ImageStyleRender<V : ImageView> : ViewStyleSetRender<V>() {

    /**
     * 设置imageView的ScaleType属性
     */
    private fun applyScaleType(view: V, set: StyleSet) {
        val imageScaleType = set.imageScaleType
        val originScaleType = view.scaleType
        when {
            imageScaleType != null -> view.scaleType = imageScaleType.attribute
            // With no scale type in the set, the view's current scale type is written back, so the
            // view keeps it.
            originScaleType != null -> {
                view.scaleType = originScaleType
            }
        }

    }

    /**
     * 被按压状态的透明度
     */
    private fun applyPressAlpha(view: V, set: StyleSet) {
        if (view is QyUiImageView) {
            // A null pressAlpha in the set leaves the view's pressed alpha unchanged.
            set.pressAlpha?.apply {
                view.pressAlpha = attribute
            }
        }
    }

    override fun setBackgroundFlag(view: V, flag: Boolean) {
        super.setBackgroundFlag(view, flag)
        if (view is SimpleDraweeView) {
            applier.clearDraweeRounding(view, flag)
        }
    }

    override fun onApplyStyle(v: V, params: StyleParams) {
        super.onApplyStyle(v, params)
        val styleSet = params.styleSet
        applyScaleType(v, styleSet)
        applyPressAlpha(v, styleSet)
    }

}
