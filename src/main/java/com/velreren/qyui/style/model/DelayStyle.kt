/*
 * Delay style that inherits BaseLayoutStyle, so its value is a Sizing.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

class DelayStyle : BaseLayoutStyle(), Serializable
