/*
 * Open container style with an untyped Any value; RadiusStyle extends it.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

open class ContainerStyle : AbsStyle<Any>(),Serializable
