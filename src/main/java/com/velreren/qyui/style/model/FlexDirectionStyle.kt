package com.velreren.qyui.style.model

import com.facebook.yoga.YogaFlexDirection
import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Value type is the yoga class YogaFlexDirection; open, so subclasses share that type.
 */
open class FlexDirectionStyle : AbsStyle<YogaFlexDirection>(), Serializable
