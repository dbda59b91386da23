package com.velreren.qyui.style.model

import com.facebook.yoga.YogaPositionType
import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Value type is the yoga class YogaPositionType; open, so subclasses share that type.
 */
open class MaxHeightStyle : AbsStyle<YogaPositionType>(), Serializable
