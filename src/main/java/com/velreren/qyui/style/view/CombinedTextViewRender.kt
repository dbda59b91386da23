/*
 * Styles a CombinedTextView as a LinearLayout and adds separate entry points for its icon child
 * and its text child, each styled only while that child is visible. The icon goes through a nested
 * image render that recomputes showDeed from the layout size, and autoResize runs afterwards; the
 * text goes through a text render built with its base render skipped.
 */
package com.velreren.qyui.style.view

import android.widget.ImageView
import android.widget.TextView
import com.velreren.qyui.view.AutoResizeImageView
import com.velreren.qyui.view.CombinedTextView

class CombinedTextViewRender<V : CombinedTextView> : LinearLayoutRender<V>() {
    private val iconRender = IconImageRender()
    private val textRender = TextViewStyleRender<TextView>().apply {
        setSkipBaseRender(true)
    }

    /**
     * Returns true when the icon was visible and styled; otherwise it touches nothing and returns
     * false, and applyTextStyle behaves the same for the text.
     */
    fun applyIconStyle(iconTextView: V, params: StyleParams): Boolean {
        if (iconTextView.isIconVisible) {
            val iconView = iconTextView.iconView
            iconRender.applyStyle(iconView, params = params)
            if (iconView is AutoResizeImageView) {
                iconView.autoResize()
            }
            return true
        }
        return false
    }

    fun applyTextStyle(view: V, params: StyleParams): Boolean {
        if (view.isTextVisible) {
            val textView = view.textView
            textRender.applyStyle(textView, params = params)
            return true
        }
        return false
    }

    /**
     * 内部的ImageView的布局属性要额外处理
     */
    private class IconImageRender : ImageStyleRender<ImageView>() {
        override fun onApplyStyle(v: ImageView, params: StyleParams) {
            super.onApplyStyle(v, params)
            if (v is AutoResizeImageView) {
                // A showDeed of -1 is kept as is; any other value is recomputed from the layout
                // width and height that the base image styling has just set.
                if (v.showDeed != -1) {
                    v.showDeed = AutoResizeImageView.computeShowDeed(v, v.layoutParams.width, v.layoutParams.height)
                }
            }
        }
    }

}
