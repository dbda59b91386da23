/*
 * Resolves a theme by name from the resource cache. When fallback is allowed and the cache misses,
 * it parses a locally registered source and caches the result under the theme's version. The init
 * block registers the bundled "base_layout" source, so that name has a fallback from startup.
 */
package com.velreren.qyui.style.theme

import com.velreren.qyui.R
import com.velreren.qyui.log.Logger
import com.velreren.qyui.res.Res
import com.velreren.qyui.res.ResDownloadManager
import com.velreren.qyui.res.ResVersion
import java.util.concurrent.ConcurrentHashMap

/**
 * 样式表加载器
 */
object ThemeLoader {

    private val themeCache = ResDownloadManager<StyleTheme>()
    private val fallbackSources = ConcurrentHashMap<String, ThemeSource>(2)

    init {
        // the app's own theme, shipped with it
        register(ThemeSource.fromRaw("base_layout", R.raw.qyui_base_layout))
    }

    /**
     * Makes a theme source known under its data's name; getTheme parses it on first use.
     */
    fun register(source: ThemeSource) {
        // A source whose data is null is ignored, and a later source with the same name replaces
        // an earlier one.
        source.data?.let { fallbackSources[it.name] = source }
    }


    fun getTheme(name: String, shouldFallback: Boolean): StyleTheme? {
        Logger.info("CARD_FRAMEWORK", " ThemeLoader ", " getCache, name : ", name, ", shouldFallback : ", shouldFallback)
        var theme = themeCache.getResource(name)?.result

        // Without fallback, a cache miss returns null.
        if (!shouldFallback) {
            return theme
        }

        if (theme == null) {
            Logger.info("CARD_FRAMEWORK", " ThemeLoader ", " getCache, name : ", name, ", shouldFallback : ", shouldFallback, ", start fallback")
            fallbackSources[name]?.also { fallbackSource ->
                fallbackSource.data?.readBytes()?.also {
                    // The raw bytes are decoded as UTF-8 text before parsing, and a source with no
                    // parser yields null.
                    theme = fallbackSource.parser?.parse(name, String(it))
                    theme?.run {
                        // version!! requires the parsed theme to carry a version, and the theme is
                        // stored in themeCache under its name with that version.
                        themeCache.putResource(Res.Builder<StyleTheme>(name).setVersion(ResVersion(this.version!!)).build(), this)
                    }
                }
            }
        }
        //??? 本地同版本怎么处理
        return theme
    }
}
