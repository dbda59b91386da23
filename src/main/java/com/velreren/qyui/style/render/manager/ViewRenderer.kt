/*
 * Attaches a renderer to each view through the view's style record, and picks the per-type style
 * applier from a shared RenderRegistry. Each render method finds the view's record, or makes a new
 * one, and returns any renderer the record already holds. Only when there is none does it bind a
 * new renderer, give it the theme and view, run the subclass's applyRender, and then set its
 * styleRender. The theme is read once from the StyleHolder at construction.
 */
package com.velreren.qyui.style.render.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velreren.qyui.flexbox.yoga.AbsYogaLayout
import com.velreren.qyui.style.provider.StyleLookup
import com.velreren.qyui.style.theme.StyleTheme
import com.velreren.qyui.style.view.StyleApplier
import com.velreren.qyui.style.view.StyleRecordHelper
import com.velreren.qyui.style.view.StyleRenderRecord
import com.velreren.qyui.style.manager.StyleHolder
import com.velreren.qyui.thread.ResultHolder
import com.velreren.qyui.view.CombinedTextView

abstract class ViewRenderer(qyUi: StyleHolder, context: Context) : ResultHolder<StyleLookup> {

    /**
     * Same steps as bindView, but builds a CombinedTextViewRender. Theme, view and record link are
     * all set before applyRender runs.
     */
    private fun bindTextView(view: CombinedTextView, record: StyleRenderRecord): CombinedTextViewRender<CombinedTextView> {
        val renderer = CombinedTextViewRender<CombinedTextView>(record)
        renderer.theme = theme
        renderer.view = view
        record.renderManager = renderer
        applyRender(view, renderer)
        return renderer
    }

    /**
     * The record link, theme and view are set before applyRender, so the subclass hook sees a
     * bound renderer. styleRender is still unset at that point; the caller assigns it afterwards.
     */
    private fun <V : View> bindView(view: V, record: StyleRenderRecord): ViewRender<V> {
        val renderer = ViewRender<V>(record)
        record.renderManager = renderer
        renderer.theme = theme
        renderer.view = view
        applyRender(view, renderer)
        return renderer
    }

    /**
     * Uses the record attached to the view when there is one, else a new empty StyleRenderRecord.
     */
    private fun <V : View> findOrCreateStyles(view: V): StyleRenderRecord {
        return StyleRecordHelper.getRecord(view)
                ?: StyleRenderRecord()
    }

    private val handler = Handler(Looper.getMainLooper())

    fun <V : View> renderView(v: V): BaseViewRender<*> {
        return renderViewWith(v, null)
    }

    fun <V : View> renderViewWith(v: V, applier: StyleApplier<V>?): BaseViewRender<*> {
        val record = findOrCreateStyles(v)
        // Only the generic parameter is unchecked; the cast still checks the ViewRender class at
        // runtime.
        @Suppress("UNCHECKED_CAST")
        var renderer = record.renderManager as ViewRender<V>?
        if (renderer == null) {
            renderer = bindView(v, record)
            // A caller-supplied applier replaces the registry's per-view applier; a null applier
            // falls back to renderDelegate.forView.
            if (applier == null) {
                renderer.styleRender = renderDelegate.forView(v)
            } else {
                renderer.styleRender = applier
            }
            record.renderManager = renderer
        }
        return renderer
    }

    /**
     * Same lookup-or-bind flow as renderViewWith, using the registry's image applier. An existing
     * renderer keeps the styleRender it already has.
     */
    fun <V : ImageView> renderImageView(v: V): BaseViewRender<*> {
        val styles = findOrCreateStyles(v)
        @Suppress("UNCHECKED_CAST")
        var renderer = styles.renderManager as ViewRender<V>?
        if (renderer == null) {
            renderer = bindView(v, styles)
            renderer.styleRender = renderDelegate.forImage(v)
        }
        return renderer
    }

    /**
     * Same flow, using the registry's linear-layout applier.
     */
    fun <V : LinearLayout> renderLinearLayout(v: V): BaseViewRender<*> {
        val styles = findOrCreateStyles(v)
        @Suppress("UNCHECKED_CAST")
        var renderer = styles.renderManager as ViewRender<V>?
        if (renderer == null) {
            renderer = bindView(v, styles)
            renderer.styleRender = renderDelegate.forLinear(v)
        }
        return renderer
    }

    /**
     * Same flow, using the registry's text applier.
     */
    fun <V : TextView> renderTextView(v: V): BaseViewRender<*> {
        val styles = findOrCreateStyles(v)
        @Suppress("UNCHECKED_CAST")
        var renderer = styles.renderManager as ViewRender<V>?
        if (renderer == null) {
            renderer = bindView(v, styles)
            renderer.styleRender = renderDelegate.forText(v)
        }
        return renderer
    }

    /**
     * Same flow, using the registry's yoga-layout applier.
     */
    fun <V : AbsYogaLayout> renderYogaLayout(v: V): BaseViewRender<*> {
        val styles = findOrCreateStyles(v)
        @Suppress("UNCHECKED_CAST")
        var renderer = styles.renderManager as ViewRender<V>?
        if (renderer == null) {
            renderer = bindView(v, styles)
            renderer.styleRender = renderDelegate.forYogaLayout(v)
        }
        return renderer
    }

    /**
     * Unlike the other methods, renderManager is used here without a cast, and a newly bound
     * renderer is a CombinedTextViewRender.
     */
    fun <V : CombinedTextView> renderCombinedTextView(v: V): BaseViewRender<*> {
        val styles = findOrCreateStyles<V>(v)
        var renderer = styles.renderManager
        if (renderer == null) {
            renderer = bindTextView(v, styles)
            renderer.styleRender = renderDelegate.forCombinedText(v)
        }
        return renderer
    }

    /**
     * Kotlin runs initializers in declaration order, so this is set before the init block below
     * reads it.
     */
    private val theme: StyleTheme? = qyUi.getTheme()
    fun getTheme(): StyleTheme? {
        return theme
    }

    companion object {
        /**
         * One registry shared by every ViewRenderer instance.
         */
        private val noOpCallback = RenderRegistry()
    }

    /**
     * Final and protected; always returns the shared registry, which renderDelegate caches at
     * construction.
     */
    protected fun getDelegate(): RenderRegistry = noOpCallback

    init {
        // listen to the theme's style provider changes
        theme?.let {
            // Nothing is registered when the theme or its style provider manager is null.
            it.styleProviderManager?.addListener(this)
        }
    }

    /**
     * Subclass hook, called once for each newly bound renderer. It runs after theme, view and
     * record link are set and before styleRender is assigned.
     */
    protected abstract fun <V> applyRender(view: V, viewRender: ViewRender<*>)

    /**
     * Declared after init, so it is assigned only after the init block has run; init does not read
     * it.
     */
    private val renderDelegate: RenderRegistry = getDelegate()
}
