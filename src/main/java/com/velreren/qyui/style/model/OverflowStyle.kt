package com.velreren.qyui.style.model

import com.facebook.yoga.k_2
import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Open; value type is the yoga class k_2, so subclasses share it.
 */
open class OverflowStyle : AbsStyle<k_2>(), Serializable
