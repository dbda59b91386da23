package com.velreren.qyui.style.theme

import com.velreren.qyui.config.QyUiConfig
import com.velreren.qyui.res.ResFile
import com.velreren.qyui.res.ResParser
import com.velreren.qyui.style.parser.CssThemeParser

/**
 * 样式表输入流
 */
class ThemeSource(
    /**
     * 读取原始资源内容
     */
    val data: ResFile?,
    /**
     * 原始资源解析器
     */
    val parser: ResParser<StyleTheme>?) {

    companion object {
        /**
         * A theme shipped as a raw resource of the app, named [name], read with the app's context
         * (QyUiConfig) when first needed and parsed as CSS-like JSON.
         */
        @JvmStatic
        fun fromRaw(name: String, rawId: Int): ThemeSource = ThemeSource(object : ResFile {
            override val name: String = name
            override fun readBytes(): ByteArray =
                QyUiConfig.getContext().resources.openRawResource(rawId).use { it.readBytes() }
        }, CssThemeParser())
    }
}
