/*
 * Right offset style holding an Int value through AbsStyle.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

class RightStyle : AbsStyle<Int>(), Serializable
