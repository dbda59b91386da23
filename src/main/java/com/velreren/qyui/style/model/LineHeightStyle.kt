/*
 * Line height style from SpacingStyle, so its value is a Spacing.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

class LineHeightStyle : SpacingStyle(),Serializable
