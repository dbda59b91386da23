/*
 * Caption style whose value is a plain String, held by AbsStyle.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle

class CaptionStyle : AbsStyle<String>()
