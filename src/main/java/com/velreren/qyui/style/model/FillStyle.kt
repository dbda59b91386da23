package com.velreren.qyui.style.model

import com.facebook.yoga.YogaAlign
import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Value type is the yoga class YogaAlign, shared with StrokeStyle and ClipStyle.
 */
open class FillStyle : AbsStyle<YogaAlign>(), Serializable
