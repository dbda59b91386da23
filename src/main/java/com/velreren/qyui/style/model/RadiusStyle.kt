/*
 * Radius style from ContainerStyle, so its value is an untyped Any.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

class RadiusStyle : ContainerStyle(),Serializable
