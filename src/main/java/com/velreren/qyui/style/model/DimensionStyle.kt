package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Value typed as Any, so whatever is stored carries no compile-time type guarantee.
 */
class DimensionStyle : AbsStyle<Any>(), Serializable {

    val radius: Int
        get() = TODO()

    val width: Float
        get() = TODO()

    val height: Float
        get() = TODO()

    var border: SpacingStyle
        get() = TODO()
        set(value) {
            TODO()
        }

    val alpha: Float
        get() = TODO()

}
