package com.velreren.qyui.style.model

import com.facebook.yoga.l_2
import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Open; value type is the yoga class l_2, so subclasses share it.
 */
open class JustifyStyle : AbsStyle<l_2>(), Serializable
