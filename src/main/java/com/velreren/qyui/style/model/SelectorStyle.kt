/*
 * Open selector style from ShapeStyle that carries an Alignment value.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

open class SelectorStyle : ShapeStyle(), Serializable
