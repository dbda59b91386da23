/*
 * Adds Yoga flex properties to the flex styling of AbsYogaLayout views: after the base flex step
 * it copies each StyleSet flex field that is present onto the view's Yoga node.
 */
package com.velreren.qyui.style.view

import com.velreren.qyui.flexbox.yoga.AbsYogaLayout
import com.velreren.qyui.style.StyleSet

/**
 * Yoga布局的样式渲染
 * @see AbsYogaLayout
 */
open class YogaLayoutRender<V : AbsYogaLayout> : ViewGroupStyleRender<V>() {

    override fun applyFlexStyle(view: V, styleSet: StyleSet) {
        super.applyFlexStyle(view, styleSet)
        val node = view.yogaNode
        // With no Yoga node nothing beyond the base flex styling is applied, and a null field
        // leaves that node property as it was.
        if (node != null) {
            styleSet.flexDirectionStyle?.apply {
                node.setFlexDirection(attribute)
            }
            styleSet.flexAlignContent?.apply {
                node.setAlignContent(attribute)
            }
            styleSet.flexAlignItem?.apply {
                node.setAlignItems(attribute)
            }
            styleSet.flexDisplayStyle?.apply {
                node.setDisplay(attribute)
            }
            styleSet.flexJustifyContentStyle?.apply {
                node.setJustifyContent(attribute)
            }
            styleSet.getFlexWrapStyle()?.apply {
                node.setWrap(attribute)
            }
            styleSet.flexOverFlowStyle?.apply {
                node.setOverflow(attribute)
            }
        }
    }

}
