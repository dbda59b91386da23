/*
 * Bottom offset style holding an Int value, with no extra logic.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

class BottomStyle : AbsStyle<Int>(), Serializable
