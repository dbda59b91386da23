/*
 * Turns a style lookup into a string key: css class name, a hash of the params, a theme name and
 * the font-size level. isEmpty lets the caller reject lookups that have neither a class nor
 * params.
 */
package com.velreren.qyui.style.theme

import android.text.TextUtils
import com.velreren.qyui.style.level.LevelManager

class StyleCacheKey(private val cssClassName: String?,
                    private val params: Map<String, Any?>?,
                    private var fondSizeLevel: LevelManager.Level,
                    private var themeName: String?) {

    private var cacheKey: String = ""
    private var cachedParams: Map<String, Any?> = mutableMapOf<String, Any?>()


    /**
     * Returns cacheKey when it is non-empty; otherwise the key is built from the four fields.
     */
    fun buildCacheKey(): String = if (TextUtils.isEmpty(cacheKey)) buildKey(cssClassName, params, fondSizeLevel, themeName) else cacheKey

    fun isCssClassEmpty(): Boolean = cssClassName.isNullOrEmpty()

    /**
     * The key is empty only when both the class name and the params are null or empty, and
     * getStyle then returns null.
     */
    fun isEmpty() = isParamsEmpty() && isCssClassEmpty()

    fun isParamsEmpty(): Boolean = params.isNullOrEmpty()

    companion object {
        fun buildKey(s: String?,
                     map: Map<String, Any?>?,
                     fondSizeLevel: LevelManager.Level,
                     themeName: String?): String {
            val builder = StringBuilder()
            if (!s.isNullOrEmpty()) {
                builder.append(s)
            }
            if (!map.isNullOrEmpty()) {
                // Params enter the key only through their hashCode, so maps with equal content
                // give equal keys.
                builder.append("&").append(map.hashCode())
            }
            if (!themeName.isNullOrEmpty()) {
                builder.append("&").append(themeName)
            }
            // The level is always appended, so the same class resolves to separate entries per
            // font-size level. For example, class "title" with no params or theme gives "title&"
            // followed by the level's name.
            builder.append("&").append(fondSizeLevel.name)
            return builder.toString()
        }

    }
}
