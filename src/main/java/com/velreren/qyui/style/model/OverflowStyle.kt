package com.velreren.qyui.style.model

import com.facebook.yoga.YogaOverflow
import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Open; value type is the yoga class YogaOverflow, so subclasses share it.
 */
open class OverflowStyle : AbsStyle<YogaOverflow>(), Serializable
