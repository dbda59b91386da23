/*
 * A renderer whose applyRender does nothing, so bound views get renderers but no extra render
 * step.
 */
package com.velreren.qyui.style.render.manager

import android.content.Context
import com.velreren.qyui.style.manager.StyleHolder

class DefaultViewRenderer(qyUi: StyleHolder, context: Context) : ViewRenderer(qyUi, context) {
    override fun <V> applyRender(view: V, viewRender: ViewRender<*>) {
        // no op
    }
}
