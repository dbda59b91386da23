/*
 * Open style with an untyped Any value; ImageStyle builds on it.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

open class StateStyle : AbsStyle<Any>(), Serializable
