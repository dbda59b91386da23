/*
 * Border style holding a Sizing value; it adds no members beyond AbsStyle.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.unit.Sizing
import java.io.Serializable

class BorderStyle : AbsStyle<Sizing>(), Serializable
