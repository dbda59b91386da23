/*
 * Left offset style holding a Float value through AbsStyle.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

class LeftStyle : AbsStyle<Float>(), Serializable
