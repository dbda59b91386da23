package com.velreren.qyui.style.model

import com.facebook.yoga.i_2
import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Open; value type is the yoga class i_2, so subclasses share it.
 */
open class WrapStyle : AbsStyle<i_2>(), Serializable
