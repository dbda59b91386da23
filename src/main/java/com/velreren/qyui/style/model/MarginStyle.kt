/*
 * Margin style holding a Sizing value directly on AbsStyle.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.unit.Sizing
import java.io.Serializable

class MarginStyle : AbsStyle<Sizing>(), Serializable
