/*
 * Keeps one style holder per theme key, each lazily loading its StyleTheme and owning a render
 * manager retriever built on itself. getInstance creates the default holder once under a class
 * lock, and getInstanceByKey creates holders for other keys and keeps them in a concurrent map.
 * Style names per key live in a shared store. That store is read when a holder is created and
 * written by setStyleForTheme.
 */
package com.velreren.qyui.style.manager

import android.content.Context
import com.velreren.qyui.config.QyUiConfig
import com.velreren.qyui.log.Logger
import com.velreren.qyui.style.model.IntegerStyle
import com.velreren.qyui.style.render.manager.ViewRenderManagerRetriever
import com.velreren.qyui.style.render.manager.ViewRenderer
import com.velreren.qyui.style.theme.StyleTheme
import com.velreren.qyui.style.theme.ThemeCache
import com.velreren.qyui.style.theme.ThemeLoader
import com.velreren.qyui.style.theme.ThemeSource
import com.velreren.qyui.style.theme.ThemeStyleStore
import com.velreren.qyui.thread.KeyValueCache
import com.velreren.qyui.thread.set
import java.util.concurrent.ConcurrentHashMap

/**
 * 全局样式管理器
 */
class StyleHolder private constructor(private var themeKey: String = themeConfig?.data?.name ?: "base_layout") {

    private var theme: StyleTheme? = null

    fun getTheme(): StyleTheme? {
        // A loaded theme is cached in the field, but a null result is not, so the next call asks
        // ThemeLoader again.
        return theme ?: ThemeLoader.getTheme(themeKey, true).also { theme = it }
    }

    /**
     * Each holder builds its own retriever around itself, so each key's render managers come from
     * that holder.
     */
    val renderManagerRetriever = ViewRenderManagerRetriever(this, null)

    companion object {

        private val instances = ConcurrentHashMap<String, StyleHolder>()

        private var currentInstance: StyleHolder? = null

        private var themeConfig: ThemeSource? = null

        private var themeMap: KeyValueCache<String, StyleTheme> = ThemeCache
        private var styleNameMap: KeyValueCache<String, String> = ThemeStyleStore()

        // The holder is registered before its theme is seeded from the cache; on a cache miss
        // theme stays null and getTheme loads it. A stored style name requires a non-null theme
        // and style provider manager, or this throws.
        private fun createInstance(context: Context?, themeKey: String): StyleHolder {
            val holder = StyleHolder(themeKey)
            instances[themeKey] = holder
            holder.theme = themeMap[themeKey]
            styleNameMap[themeKey]?.run {
                holder.getTheme()!!.styleProviderManager!!.setThemeName(this)
            }
            Logger.debug("QyUi", "checkAndInitialize set styleName:", styleNameMap[themeKey])
            return holder
        }

        private fun initialize(context: Context?) {
            // the themes are read with the app's context
            if (QyUiConfig.getContext() == null && context != null) {
                QyUiConfig.setContext(context.applicationContext ?: context)
            }
            // The constructor default key is used, so the default holder's key is the configured
            // name or "base_layout".
            currentInstance = StyleHolder()
            currentInstance!!.theme = themeMap[currentInstance!!.themeKey]
            styleNameMap[currentInstance!!.themeKey]?.let { styleName ->
                currentInstance!!.getTheme()!!.styleProviderManager!!.setThemeName(styleName)
            }
            Logger.debug("QyUi", "checkAndInitialize set styleName:", styleNameMap[currentInstance!!.themeKey])
        }

        fun getInstance(context: Context?): StyleHolder {
            // The check is repeated inside the lock so that two racing threads create only one
            // default holder.
            if (currentInstance == null) {
                synchronized(StyleHolder::class.java) {
                    if (currentInstance == null) {
                        initialize(context)
                    }
                }
            }
            return currentInstance!!
        }

        fun getInstanceByKey(context: Context?, themeKey: String): StyleHolder {
            // The configured default name resolves to the default holder, so that key never gets a
            // second holder in instances.
            if (themeKey == themeConfig?.data?.name) {
                return getInstance(context)
            }
            // A hit needs no lock; the repeated lookup inside the lock stops two callers from
            // creating the same key twice.
            return instances[themeKey] ?: synchronized(StyleHolder::class.java) {
                instances[themeKey] ?: createInstance(context, themeKey)
            }
        }

        /**
         * 可见范围：public
         *
         * @param colorRef 颜色对应的资源
         */
        @JvmStatic
        fun getColor(context: Context, colorRef: String): Int {
            val style = getInstance(context).getTheme()?.styleProviderManager?.getStyleProvider()?.getStyle(colorRef)
            // Only an IntegerStyle yields a color. A missing provider, an unknown ref or another
            // style type logs and returns 0, the same int as fully transparent.
            return if (style is IntegerStyle) {
                style.attribute
            } else {
                Logger.error("QyUi", "cannot get color: ", colorRef, " form: ", getInstance(context).getTheme())
                0
            }
        }

        @JvmStatic
        fun getStyleName(context: Context): String? {
            return styleNameMap[getInstance(context).themeKey]
        }

        @JvmStatic
        fun setStyleName(context: Context, styleName: String) {
            setStyleForTheme(context, getInstance(context).themeKey, styleName)
        }

        fun setStyleForTheme(context: Context, themeKey: String, styleName: String) {
            // The name is stored under the resolved holder's key and then applied to its theme; if
            // no theme loads, only the stored name changes.
            styleNameMap[getInstanceByKey(context, themeKey).themeKey] = styleName
            getInstanceByKey(context, themeKey).getTheme()?.styleProviderManager?.setThemeName(styleName)
            Logger.debug("QyUi", "set CurrentStyle:", styleName)
        }

        fun getRenderManager(context: Context): ViewRenderer {
            return getInstance(context).renderManagerRetriever.getManager(context)
        }

        fun getRenderManagerForTheme(context: Context, themeName: String): ViewRenderer {
            return getInstanceByKey(context, themeName).renderManagerRetriever.getManager(context)
        }
    }
}
