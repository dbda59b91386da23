/*
 * Top offset style holding an Int value through AbsStyle.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

class TopStyle : AbsStyle<Int>(), Serializable
