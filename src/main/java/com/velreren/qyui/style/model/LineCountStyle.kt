/*
 * Open line count style holding an Int value through AbsStyle.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

open class LineCountStyle : AbsStyle<Int>(), Serializable
