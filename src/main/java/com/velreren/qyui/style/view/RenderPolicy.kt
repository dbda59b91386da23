/*
 * Chooses, per render pass, which style steps reach the view render: each constant implements the
 * dispatcher by either forwarding a step to a ViewStyleSetRender method with the matching part of
 * StyleParams or doing nothing. DEFAULT forwards every step, IGNORE_BACKGROUND forwards all but
 * the background step by calling DEFAULT, and NONE drops every step and reports false for
 * alignment and margin.
 */
package com.velreren.qyui.style.view

import android.view.View
import android.view.ViewGroup

/**
 * 渲染策略配置
 *
 * 控制整个渲染流程中样式配置的生效模式
 * 目前有三种模式
 * @see DEFAULT
 * 所有的样式都生效
 * @see NONE
 * 啥都不干
 * @see IGNORE_BACKGROUND
 * 背景类的不生效
 */
enum class RenderPolicy : StyleDispatcher {

    /**
     * Forwards each step unchanged; IGNORE_BACKGROUND reuses these bodies instead of calling the
     * render itself.
     */
    DEFAULT {
        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchInnerAlign(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
            viewStyleSetRender.renderOffset(view, params.styleSet.innerAlign)
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchPadding(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
            viewStyleSetRender.renderPadding(view, params.styleSet.padding)
        }

        // This step, not dispatchFlex, carries the flex styling: the whole StyleSet goes to
        // renderFlex.
        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchStyle(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
            viewStyleSetRender.renderFlex(view, params.styleSet)
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchSize(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
            // The render receives both the styled width and height from the StyleSet and the
            // original layout width and height from StyleParams, which default to WRAP_CONTENT.
            viewStyleSetRender.renderStyleParams(view, layoutParams, params.styleSet.width, params.styleSet.height, params.width, params.height)
        }

        // The Boolean is whatever renderAlignment reports; NONE returns false for the same step.
        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchAlign(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams): Boolean {
            return viewStyleSetRender.renderAlignment(view, params.styleSet.align)
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchMargin(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams): Boolean {
            return viewStyleSetRender.renderMargin(view, layoutParams, params.styleSet.margin)
        }

        // Background rendering happens in this step, which is why IGNORE_BACKGROUND overrides only
        // this one with an empty body.
        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchFlex(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
            viewStyleSetRender.renderBackground(view, params.styleSet)
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchMinWidth(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
            // Only minWidth from the StyleSet is passed to renderExtra here.
            viewStyleSetRender.renderExtra(view, params.styleSet.minWidth)
        }
    },
    /**
     * Every step except dispatchFlex delegates to DEFAULT, so any change to DEFAULT's bodies
     * applies here too.
     */
    IGNORE_BACKGROUND {
        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchInnerAlign(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
            DEFAULT.dispatchInnerAlign(viewStyleSetRender, view, layoutParams, params)
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchPadding(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
            DEFAULT.dispatchPadding(viewStyleSetRender, view, layoutParams, params)
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchStyle(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
            DEFAULT.dispatchStyle(viewStyleSetRender, view, layoutParams, params)
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchSize(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
            DEFAULT.dispatchSize(viewStyleSetRender, view, layoutParams, params)
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchAlign(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams): Boolean {
            return DEFAULT.dispatchAlign(viewStyleSetRender, view, layoutParams, params)
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchMargin(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams): Boolean {
            return DEFAULT.dispatchMargin(viewStyleSetRender, view, layoutParams, params)
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchMinWidth(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
            DEFAULT.dispatchMinWidth(viewStyleSetRender, view, layoutParams, params)
        }

        // Left empty so the background is skipped while size, margin, padding, alignment and flex
        // styling still apply.
        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchFlex(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
        }
    },
    /**
     * Every step is a no-op and both Boolean steps return false, so the render changes nothing on
     * the view.
     */
    NONE {
        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchInnerAlign(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchPadding(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchStyle(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchSize(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchAlign(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams): Boolean {
            return false
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchMargin(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams): Boolean {
            return false
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchFlex(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
        }

        override fun <VR : ViewStyleSetRender<in V>, V : View> dispatchMinWidth(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams) {
        }

    };

}
