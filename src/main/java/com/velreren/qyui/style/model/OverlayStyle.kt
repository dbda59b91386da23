/*
 * Overlay style whose value is an untyped Any, held through AbsStyle.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

class OverlayStyle : AbsStyle<Any>(), Serializable
