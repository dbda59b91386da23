package com.velreren.qyui.style.model

import com.facebook.yoga.YogaDisplay
import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Value type is the yoga class YogaDisplay; open, so subclasses keep that type.
 */
open class AspectRatioStyle : AbsStyle<YogaDisplay>(), Serializable
