/*
 * Abstract shared base that fixes Sizing as the value type for AlignStyle, DelayStyle, ToggleStyle
 * and their siblings.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.unit.Sizing
import java.io.Serializable

abstract class BaseLayoutStyle : AbsStyle<Sizing>(), Serializable
