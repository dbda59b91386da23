/*
 * Drives styling of a single view. A css class name is resolved through theme into a StyleSet and
 * wrapped in StyleParams for render. render returns early when the record shows that set is
 * already applied; otherwise it delegates to renderStyle, records the set and binds the record to
 * the view. view, styleRender and theme must be set before use, and subclasses hook in through
 * isRenderable and renderStyle.
 */
package com.velreren.qyui.style.render.manager

import android.view.View
import android.view.ViewGroup
import com.velreren.qyui.log.Logger
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.theme.StyleTheme
import com.velreren.qyui.style.view.RenderPolicy
import com.velreren.qyui.style.view.StyleApplier
import com.velreren.qyui.style.view.StyleParams
import com.velreren.qyui.style.view.StyleRecordHelper
import com.velreren.qyui.style.view.StyleRenderRecord

open class ViewRender<V : View>(val recoder: StyleRenderRecord) : ViewRenderer2<V> {

    var styleRender: StyleApplier<in V>? = null
    var view: V? = null
    var theme: StyleTheme? = null
    private var lastParams: StyleParams? = null

    override fun applyCssClass(cssClassName: String) {
        applyCssClassWithTheme(null, cssClassName)
    }

    /**
     * The base rule skips rendering while the record's cache is still valid for this set.
     * Subclasses may add further conditions.
     */
    protected open fun isRenderable(view: V, recoder: StyleRenderRecord, styleSet: StyleSet): Boolean {
        return recoder.isCacheValid(styleSet)
    }

    open fun renderStyle(v: V, params: StyleParams) {
        styleRender!!.applyStyle(v, params)
    }

    open fun renderStyleSet (styleSet: StyleSet, width: Int, height: Int) {
        render(StyleParams(styleSet, RenderPolicy.DEFAULT, width, height))
    }

    /**
     * The record is updated and bound only after renderStyle returns, so an exception during apply
     * leaves the previous set recorded.
     */
    open fun render(params: StyleParams) {
        val v = view!!
        val set = params.styleSet
        if (isRenderable(v, recoder, set)) {
            return
        }

        lastParams = params

        renderStyle(v, params)

        recoder.setStyleSet(set)
        StyleRecordHelper.bindRecord(v, recoder)
    }

    open fun applyCssClassWithTheme(superClassName: String?, cssClassName: String) {
        // Both sizes default to WRAP_CONTENT when the caller gives none.
        applyCssClassWithSize(superClassName, cssClassName, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    open fun applyCssClassWithSize(superClassName: String?, cssClassName: String, width: Int, height: Int) {
        val theme = theme
        val set = theme?.getStyleByCssClass(superClassName, cssClassName)

        // A null theme or an unknown class only produces a debug log, and nothing is rendered.
        if (set == null) {
            Logger.debug(TAG, cssClassName, "'s StyleSet is null.", theme)
        } else {
            renderStyleSet (set, width, height)
        }
    }

    companion object {
        private const val TAG = "ViewRender"
    }
}
