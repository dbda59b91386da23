/*
 * Single-method contract for applying StyleParams to a view, contravariant in the view type.
 */
package com.velreren.qyui.style.view

/**
 * 用来做传递样式的东西
 */
interface StyleApplier<in V> {
    fun applyStyle(view: V, params: StyleParams)
}
