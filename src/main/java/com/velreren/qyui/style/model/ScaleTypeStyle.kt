/*
 * Holds an Android ImageView.ScaleType value that sets how an image is scaled.
 */
package com.velreren.qyui.style.model

import android.widget.ImageView
import com.velreren.qyui.style.AbsStyle

class ScaleTypeStyle : AbsStyle<ImageView.ScaleType>()
