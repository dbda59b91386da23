/*
 * Frame style from SpacingStyle, whose sides are read through the Spacing getters of SizeStyle.
 */
package com.velreren.qyui.style.model

class FrameStyle : SpacingStyle()
