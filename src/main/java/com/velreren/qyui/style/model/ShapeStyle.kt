/*
 * Open style holding an Alignment value; ButtonStyle and SelectorStyle extend it.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.unit.Alignment
import java.io.Serializable

open class ShapeStyle : AbsStyle<Alignment>(), Serializable
