/*
 * Max width style holding a Sizing value through AbsStyle.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.unit.Sizing
import java.io.Serializable

class MaxWidthStyle : AbsStyle<Sizing>(), Serializable
