package com.velreren.qyui.style.model

import com.facebook.yoga.YogaAlign
import com.velreren.qyui.style.AbsStyle
import java.io.Serializable

/**
 * Open; shares the yoga value type YogaAlign with FillStyle and ClipStyle.
 */
open class StrokeStyle : AbsStyle<YogaAlign>(), Serializable
