package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.unit.Spacing
import java.io.Serializable

/**
 * Abstract; SpacingStyle and PositionStyle are the concrete subclasses in this package.
 */
abstract class SizeStyle : AbsStyle<Spacing>(), Serializable {

    val startIndex: Int
        get() = TODO()

    val endIndex: Int
        get() = TODO()

    val count: Int
        get() = TODO()

    val offset: Int
        get() = TODO()

}
