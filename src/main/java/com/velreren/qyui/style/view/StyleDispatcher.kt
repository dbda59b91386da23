/*
 * Declares the eight render steps a policy can forward or suppress, each given the render, the
 * view, its layout params and the StyleParams. The bound on VR lets a render written for a
 * supertype of V accept V. The align and margin steps return a Boolean, and the others return
 * nothing.
 */
package com.velreren.qyui.style.view

import android.view.View
import android.view.ViewGroup

interface StyleDispatcher {

    fun <VR : ViewStyleSetRender<in V>, V : View> dispatchInnerAlign(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams)

    fun <VR : ViewStyleSetRender<in V>, V : View> dispatchPadding(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams)

    fun <VR : ViewStyleSetRender<in V>, V : View> dispatchStyle(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams)

    fun <VR : ViewStyleSetRender<in V>, V : View> dispatchSize(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams)

    fun <VR : ViewStyleSetRender<in V>, V : View> dispatchAlign(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams): Boolean

    fun <VR : ViewStyleSetRender<in V>, V : View> dispatchMargin(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams): Boolean

    /**
     * RenderPolicy implements this step as the background step, so IGNORE_BACKGROUND suppresses it
     * alone.
     */
    fun <VR : ViewStyleSetRender<in V>, V : View> dispatchFlex(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams)

    fun <VR : ViewStyleSetRender<in V>, V : View> dispatchMinWidth(viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams, params: StyleParams)

}
