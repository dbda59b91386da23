/*
 * Gap style holding a Float value, with no added members.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

class GapStyle : AbsStyle<Float>(), Serializable
