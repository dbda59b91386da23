/*
 * Button style that reuses ShapeStyle, so its value is an Alignment.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

class ButtonStyle : ShapeStyle(), Serializable
