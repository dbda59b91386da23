/*
 * Font style that reuses IntegerStyle, so its value is an Int.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

class FontStyle : IntegerStyle(), Serializable
