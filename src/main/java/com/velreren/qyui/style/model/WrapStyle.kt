package com.velreren.qyui.style.model

import com.facebook.yoga.YogaWrap
import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Open; value type is the yoga class YogaWrap, so subclasses share it.
 */
open class WrapStyle : AbsStyle<YogaWrap>(), Serializable
