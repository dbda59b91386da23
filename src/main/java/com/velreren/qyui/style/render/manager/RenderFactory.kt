/*
 * Builds a RenderManager from a style holder, a lifecycle owner and a context.
 */
package com.velreren.qyui.style.render.manager

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.velreren.qyui.style.manager.StyleHolder

interface RenderFactory {
    fun create(holder: StyleHolder, owner: LifecycleOwner, context: Context):RenderManager
}
