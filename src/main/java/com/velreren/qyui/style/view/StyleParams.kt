package com.velreren.qyui.style.view

import android.view.ViewGroup
import com.velreren.qyui.style.StyleSet

/**
 * 样式渲染时候封装的参数
 *
 * 1，[styleSet]
 * view原始的样式配置
 *
 * 2，[policy]
 * 渲染时候的策略
 *
 * 3，[width]
 * view原始的布局宽度
 *
 * 4，[height]
 * view原始的布局高度
 *
 */
class StyleParams(
        val styleSet: StyleSet,
        val policy: RenderPolicy = RenderPolicy.DEFAULT,
        val width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
)
