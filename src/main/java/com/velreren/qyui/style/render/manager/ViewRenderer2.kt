package com.velreren.qyui.style.render.manager

import android.view.View

/**
 * Renders a view of type V by css class name.
 */
interface ViewRenderer2<V : View> : BaseViewRender<V> {
    fun applyCssClass(cssClassName: String)

    override fun render(cssClassName: String) = applyCssClass(cssClassName)
}
