/*
 * Image style from StateStyle, so its value is an untyped Any.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

class ImageStyle : StateStyle(), Serializable
