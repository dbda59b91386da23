/*
 * Maps the shape style's alignment onto LinearLayout gravity after the base offset handling.
 */
package com.velreren.qyui.style.view

import android.view.Gravity
import android.widget.LinearLayout
import com.velreren.qyui.style.model.ShapeStyle
import com.velreren.qyui.style.unit.Alignment

/**
 * LinearLayout的Gravity设置渲染
 */
open class LinearLayoutRender<V : LinearLayout> : ViewGroupStyleRender<V>() {
    override fun applyOffset(view: V, shapeStyle: ShapeStyle?) {
        super.applyOffset(view, shapeStyle)
        // LEFT and RIGHT also centre vertically, while TOP and BOTTOM set only the vertical edge;
        // a null style or any other alignment leaves gravity unchanged.
        when(shapeStyle?.attribute){
            Alignment.CENTER->{
                view.gravity = Gravity.CENTER
            }
            Alignment.LEFT->{
                view.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            }
            Alignment.RIGHT->{
                view.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            }
            Alignment.TOP->{
                view.gravity = Gravity.TOP
            }
            Alignment.BOTTOM->{
                view.gravity = Gravity.BOTTOM
            }
            else->{}
        }
    }
}
