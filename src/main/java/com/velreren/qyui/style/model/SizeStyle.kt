package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.unit.Spacing
import java.io.Serializable

/**
 * Abstract; SpacingStyle and PositionStyle are the concrete subclasses in this package.
 */
abstract class SizeStyle : AbsStyle<Spacing>(), Serializable {

    /** Left side, px. */
    val startIndex: Int
        get() = attribute.left

    /** Right side, px. */
    val endIndex: Int
        get() = attribute.right

    /** Bottom side, px. */
    val count: Int
        get() = attribute.bottom

    /** Top side, px. */
    val offset: Int
        get() = attribute.top

}
