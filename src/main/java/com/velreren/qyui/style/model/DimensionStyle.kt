package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * A background shadow: offset [width] x [height] px, blur [radius] px and opacity [alpha]
 * (0..1), parsed into a FloatArray of those four numbers; [border] is the room (shadow padding)
 * left around the content for it.
 */
class DimensionStyle : AbsStyle<Any>(), Serializable {

    private fun part(index: Int, default: Float): Float =
        (attribute as? FloatArray)?.getOrNull(index) ?: default

    val radius: Int
        get() = part(2, 0f).toInt()

    val width: Float
        get() = part(0, 0f)

    val height: Float
        get() = part(1, 0f)

    var border: SpacingStyle? = null

    val alpha: Float
        get() = part(3, 1f)

}
