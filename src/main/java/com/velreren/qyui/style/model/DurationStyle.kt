/*
 * Duration style holding an Int value through AbsStyle, with nothing more.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

class DurationStyle : AbsStyle<Int>(), Serializable
