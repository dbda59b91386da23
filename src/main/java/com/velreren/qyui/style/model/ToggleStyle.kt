/*
 * Open BaseLayoutStyle subclass with a Sizing value; ColorStyle extends it.
 */
package com.velreren.qyui.style.model

import java.io.Serializable

open class ToggleStyle : BaseLayoutStyle(), Serializable
