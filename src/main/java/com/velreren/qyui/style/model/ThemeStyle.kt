/*
 * Theme style whose value is another ThemeStyle, so one theme can wrap another.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

class ThemeStyle : AbsStyle<ThemeStyle>(), Serializable
