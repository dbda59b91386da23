/*
 * Open Int-valued style, reached through IntegerStyle; ElevationStyle builds on it.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

open class IconStyle : IntegerStyle(), Serializable
