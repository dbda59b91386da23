/*
 * Open SizeStyle subclass in which startIndex, endIndex, count and offset read the left, right,
 * bottom and top of its Spacing.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

open class SpacingStyle : SizeStyle(),Serializable
