/*
 * Open render for ViewGroup views that adds nothing to ViewStyleSetRender.
 */
package com.velreren.qyui.style.view

import android.view.ViewGroup

open class ViewGroupStyleRender<V : ViewGroup> : ViewStyleSetRender<V>()
