/*
 * Shadow style from BaseLayoutStyle, so its value is a Sizing.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

class ShadowStyle : BaseLayoutStyle(), Serializable
