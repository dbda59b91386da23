/*
 * Position style from SizeStyle, which exposes the Spacing sides through its getters.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

class PositionStyle : SizeStyle(),Serializable
