package com.velreren.qyui.style.render.manager

import android.content.Context
import androidx.lifecycle.h_2
import com.velreren.qyui.style.manager.StyleHolder

interface RenderFactory {
    /**
     * Builds a RenderManager for the given style holder, owner and context.
     */
    fun create(holder: StyleHolder, owner: h_2, context: Context):RenderManager
}
