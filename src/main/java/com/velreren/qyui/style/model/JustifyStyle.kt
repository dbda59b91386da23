package com.velreren.qyui.style.model

import com.facebook.yoga.YogaJustify
import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Open; value type is the yoga class YogaJustify, so subclasses share it.
 */
open class JustifyStyle : AbsStyle<YogaJustify>(), Serializable
