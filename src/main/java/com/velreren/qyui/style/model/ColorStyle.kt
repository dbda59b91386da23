/*
 * Color style built on ToggleStyle, so it carries a Sizing value.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

class ColorStyle : ToggleStyle(),Serializable
