package com.velreren.qyui.style.model

import com.facebook.yoga.s
import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Value type is the yoga class s; open, so subclasses share that type.
 */
open class FlexDirectionStyle : AbsStyle<s>(), Serializable
