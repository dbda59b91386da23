package com.velreren.qyui.style.view

import com.velreren.qyui.flexbox.yoga.AbsYogaLayout
import com.velreren.qyui.style.StyleSet

/**
 * Yoga布局的样式渲染
 * @see AbsYogaLayout
 */
open class YogaLayoutRender<V : AbsYogaLayout> : ViewGroupStyleRender<V>() {

    /**
     * super's flex handling always runs first. The checks below run only when the view has a yoga
     * node.
     */
    override fun applyFlexStyle(view: V, styleSet: StyleSet) {
        super.applyFlexStyle(view, styleSet)
        if (view.yogaNode != null) {
            // 设置了任一Flex样式时抛出NullPointerException
            styleSet.flexDirectionStyle?.apply {
                throw NullPointerException()
            }
            styleSet.flexAlignContent?.apply {
                throw NullPointerException()
            }
            styleSet.flexAlignItem?.apply {
                throw NullPointerException()
            }
            styleSet.flexDisplayStyle?.apply {
                throw NullPointerException()
            }
            styleSet.flexJustifyContentStyle?.apply {
                throw NullPointerException()
            }
            styleSet.getFlexWrapStyle()?.apply {
                throw NullPointerException()
            }
            styleSet.flexOverFlowStyle?.apply {
                throw NullPointerException()
            }
        }
    }

}
