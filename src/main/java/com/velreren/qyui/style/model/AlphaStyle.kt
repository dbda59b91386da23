/*
 * Alpha style that carries a Float value through the generic AbsStyle base.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

class AlphaStyle : AbsStyle<Float>(), Serializable
