/*
 * Alignment style whose value, through BaseLayoutStyle, is a Sizing measurement.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

class AlignStyle : BaseLayoutStyle(), Serializable
