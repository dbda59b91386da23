/*
 * Text style whose value is a SizeValue, held through AbsStyle.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.unit.SizeValue

class TextStyle : AbsStyle<SizeValue>()
