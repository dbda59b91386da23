package com.velreren.qyui.style.model

import com.facebook.yoga.YogaAlign
import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Open; value type is the yoga class YogaAlign, as in FillStyle and StrokeStyle.
 */
open class ClipStyle : AbsStyle<YogaAlign>(), Serializable
