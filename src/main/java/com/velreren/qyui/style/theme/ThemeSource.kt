package com.velreren.qyui.style.theme

import com.velreren.qyui.res.ResFile
import com.velreren.qyui.res.ResParser

/**
 * 样式表输入流
 */
class ThemeSource {
    /**
     * 读取原始资源内容
     */
    val data: ResFile?
        get() = throw NullPointerException()

    /**
     * 原始资源解析器
     */
    val parser: ResParser<StyleTheme>?
        get() = throw NullPointerException()

    companion object
}
