package com.velreren.qyui.style.render.manager

import android.view.View

/**
 * What ViewRenderer hands out for a view: render(css class) styles that view.
 */
interface BaseViewRender<V : View> {
    fun render(cssClassName: String)
}
