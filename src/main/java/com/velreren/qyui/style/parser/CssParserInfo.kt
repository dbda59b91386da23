/*
 * Describes one parse input: style set, theme, key and content map. Theme name and version are
 * read through the nullable theme, so both are null when there is no theme.
 */
package com.velreren.qyui.style.parser

import androidx.annotation.Keep
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.theme.StyleTheme

@Keep
data class CssParserInfo(val styleSet: StyleSet?, val theme: StyleTheme?,
                         val key: String, val content: Map<String, *>?) {
    val themeName
        get() = theme?.name
    val themeVersion
        get() = theme?.version
    override fun toString(): String {
        return "CssParserInfo(styleSet=$styleSet, key='$key', content=$content, theme=$theme) "
    }
}
