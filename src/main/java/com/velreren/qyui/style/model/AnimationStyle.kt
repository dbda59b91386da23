/*
 * Animation style that keeps the Sizing value type of BaseLayoutStyle unchanged.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

class AnimationStyle : BaseLayoutStyle(), Serializable
