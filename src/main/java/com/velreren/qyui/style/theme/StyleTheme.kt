/*
 * Holds one parsed stylesheet, with StyleSets stored under string keys by putStyle and read back
 * by getStyle. The getStyleByName, getStyleByCssClass and getStyleByParams lookups all funnel into
 * getStyleByParams. That method builds a StyleCacheKey from the class name, the params, the
 * current LevelManager level and the super class name, then passes it to getStyle. The backing
 * ConcurrentHashMap allows concurrent reads and writes.
 */
package com.velreren.qyui.style.theme

import com.velreren.qyui.log.Logger
import com.velreren.qyui.style.StyleContext
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.level.LevelManager
import com.velreren.qyui.style.provider.StyleRegistry
import java.util.concurrent.ConcurrentHashMap

/**
 * UI 样式表
 */
class StyleTheme  {

    /**
     * 样式集名称
     */
    var name: String? = null
        internal set

    /**
     * 样式表版本
     */
    var version: String? = null
        internal set

    var styleProviderManager: StyleRegistry? = null
        internal set
    private var themeContext: ThemeContext? = null
    private var styleCache:ConcurrentHashMap<String,StyleSet> = ConcurrentHashMap()

    /**
     * Stores a parsed style set under its cache key (see StyleCacheKey.buildKey).
     */
    internal fun putStyle(cacheKey: String, set: StyleSet) {
        styleCache[cacheKey] = set
    }

    /**
     * 输出theme的key信息
     */
    override fun toString(): String {
        return "Theme(createTimes=$createTimes " +
                "name=$name, " +
                "version=$version, " +
                "styleProviderManager=$styleProviderManager, " +
                "themeContext=$themeContext)"
    }

    companion object {
        private var createTimes = 0
    }

    /**
     * A null key or one with neither a class nor params returns null without touching the cache.
     */
    fun getStyle(cacheKey: StyleCacheKey?): StyleSet? {
        if (cacheKey == null) {
            return null
        } else if (cacheKey.isEmpty()) {
            return null
        }
        var set: StyleSet?

        set = styleCache.get(cacheKey.buildCacheKey())
        val context = themeContext
        // When a theme context exists, a found set gets a fresh StyleContext and the key it was
        // found under.
        if (set != null && context != null) {
            // the set is read through the theme's context
            set.styleSetContext = StyleContext()
        }
        if (context != null && set != null) {
            set.styleParseInfo = cacheKey
        }
        if (context != null) {
            Logger.debug("QyUi", "getStyle ", cacheKey.buildCacheKey(), " found: ", set != null)
        }

        // With logging enabled, the key is attached to the found set so its origin can be traced.
        if (set != null && Logger.isEnabled()) {
            set.styleParseInfo = cacheKey
        }
        return set
    }

    fun getStyleByName(name:String?):StyleSet? {
        return getStyleByCssClass(null,name)
    }

    fun getStyleByCssClass(superClassName:String?,cssClassName: String?):StyleSet? {
        return getStyleByParams(superClassName,null,cssClassName)
    }

    fun getStyleByParams(superCssClassName:String?,
                         params: Map<String, Any?>?,
                         cssClassName: String?): StyleSet? {
        // superCssClassName fills the key's theme-name slot. For example, ("card", null, "title")
        // looks up "title&card&" followed by the current level's name.
        val styleCacheKey = StyleCacheKey(
                cssClassName,
                params,
                LevelManager.getLevel(),
                superCssClassName)

            return getStyle(styleCacheKey)
    }
}
