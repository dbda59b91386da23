/*
 * Elevation style built through IconStyle and IntegerStyle, so its value is an Int.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

class ElevationStyle : IconStyle(), Serializable
