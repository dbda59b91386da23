/*
 * Applies a CSS style string to an Android view through a type-specific renderer taken from a
 * StyleHolder render manager. apply picks the handler by the view's runtime type. Each handler
 * uses the binder's theme key when one is given and the default holder otherwise.
 */
package com.velreren.qyui.style.manager

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velreren.qyui.flexbox.yoga.AbsYogaLayout
import com.velreren.qyui.view.CombinedTextView

/**
 * 专门将View与style进行绑定，并完成渲染，设置theme，viewrender
 */
class ViewStyleBinder(
    /** ViewStyleBinder 是否有指定的themeKey */
    private val themeKey: String? = null) {

    /**
     * With a themeKey, the view is rendered by that theme only; without one, by the default theme.
     * The application context is passed so the holders never keep
     * an activity.
     */
    private fun applyToView(view: View, cssStyle: String) {
        // This return exits the method, so a keyed binder never falls through to the default
        // render manager below.
        themeKey?.let {
            StyleHolder.getRenderManagerForTheme(view.context.applicationContext, it).renderView(view).render(cssStyle)
            return
        }
        StyleHolder.getRenderManager(view.context.applicationContext).renderView(view).render(cssStyle)
    }

    /**
     * Same key-or-default choice as applyToView, with the ImageView renderer.
     */
    private fun applyToImageView(view: ImageView, cssStyle: String) {
        themeKey?.let {
            StyleHolder.getRenderManagerForTheme(view.context.applicationContext, it).renderImageView(view).render(cssStyle)
            return
        }
        StyleHolder.getRenderManager(view.context.applicationContext).renderImageView(view).render(cssStyle)
    }

    /**
     * Same key-or-default choice, with the LinearLayout renderer.
     */
    private fun applyToLinearLayout(view: LinearLayout, cssStyle: String) {
        themeKey?.let {
            StyleHolder.getRenderManagerForTheme(view.context.applicationContext, it).renderLinearLayout(view).render(cssStyle)
            return
        }
        StyleHolder.getRenderManager(view.context.applicationContext).renderLinearLayout(view).render(cssStyle)
    }

    /**
     * Same key-or-default choice; every TextView subclass passed to apply is styled here.
     */
    private fun applyToTextView(view: TextView, cssStyle: String) {
        themeKey?.let {
            StyleHolder.getRenderManagerForTheme(view.context.applicationContext, it).renderTextView(view).render(cssStyle)
            return
        }
        StyleHolder.getRenderManager(view.context.applicationContext).renderTextView(view).render(cssStyle)
    }

    /**
     * Same key-or-default choice, with the yoga layout renderer.
     */
    private fun applyToYogaLayout(view: AbsYogaLayout, cssStyle: String) {
        themeKey?.let {
            StyleHolder.getRenderManagerForTheme(view.context.applicationContext, it).renderYogaLayout(view).render(cssStyle)
            return
        }
        StyleHolder.getRenderManager(view.context.applicationContext).renderYogaLayout(view).render(cssStyle)
    }

    /**
     * Reached only for views that are neither a TextView nor an ImageView, because apply tests
     * those types first.
     */
    private fun applyToCombinedTextView(view: CombinedTextView, cssStyle: String) {
        themeKey?.let {
            StyleHolder.getRenderManagerForTheme(view.context.applicationContext, it).renderCombinedTextView(view).render(cssStyle)
            return
        }
        StyleHolder.getRenderManager(view.context.applicationContext).renderCombinedTextView(view).render(cssStyle)
    }


    fun apply(view: View, cssStyle: String) {
        // Branches are tested from top to bottom and the first match wins, so a LinearLayout
        // subclass goes to applyToLinearLayout even if it is also an AbsYogaLayout. Any other view
        // falls back to the generic View renderer.
        when (view) {
            is TextView -> applyToTextView(view, cssStyle)
            is ImageView -> applyToImageView(view, cssStyle)
            is CombinedTextView -> applyToCombinedTextView(view, cssStyle)
            is LinearLayout -> applyToLinearLayout(view, cssStyle)
            is AbsYogaLayout -> applyToYogaLayout(view, cssStyle)
            else -> applyToView(view, cssStyle)
        }
    }
}
