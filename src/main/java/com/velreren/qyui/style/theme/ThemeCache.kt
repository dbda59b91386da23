/*
 * Process-wide cache of themes by name, where reads and writes go to delegate when one is set and
 * to a local ConcurrentHashMap otherwise.
 */
package com.velreren.qyui.style.theme

import com.velreren.qyui.thread.KeyValueCache
import java.util.concurrent.ConcurrentHashMap

/**
 * 样式表签名缓存对象
 */
object ThemeCache : KeyValueCache<String, StyleTheme> {

    private var delegate: KeyValueCache<String, StyleTheme>? = null
    /**
     * Initial capacity is one, but the map still grows as entries are added.
     */
    private val cache = ConcurrentHashMap<String, StyleTheme>(1)

    @Synchronized
    override fun get(key: String): StyleTheme? = if (delegate != null) delegate!!.get(key) else cache.get(key)

    override fun put(key: String, theme: StyleTheme): StyleTheme? = if (delegate != null) delegate!!.put(key, theme) else cache.put(key, theme)
}
