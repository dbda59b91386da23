/*
 * Title style holding a String value through AbsStyle.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

class TitleStyle : AbsStyle<String>(), Serializable
