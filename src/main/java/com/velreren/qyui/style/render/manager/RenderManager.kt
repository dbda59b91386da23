/*
 * Keeps weak references to each ViewRender handed to applyRender, and on release drops them and
 * stops listening to the theme's style registry.
 */
package com.velreren.qyui.style.render.manager

import android.content.Context
import com.velreren.qyui.style.manager.StyleHolder
import java.lang.ref.WeakReference
import java.util.LinkedList

class RenderManager(qyUi: StyleHolder, context: Context) : ViewRenderer(qyUi, context) {
    private var released: Boolean = false

    private val renders = LinkedList<WeakReference<ViewRender<*>>>()

    override fun <V> applyRender(view: V, viewRender: ViewRender<*>) {
        renders.add(WeakReference(viewRender))
    }

    fun release() {
        // The released flag makes release idempotent, so the listener is removed at most once.
        if (released) return
        released = true
        renders.clear()
        getTheme()?.styleProviderManager?.removeListener(this)
    }

}
