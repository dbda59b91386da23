/*
 * Resolves a style key to a style, or to null, as the nullable return allows.
 */
package com.velreren.qyui.style.provider

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import com.velreren.qyui.style.AbsStyle

interface StyleLookup {

    @Nullable
    fun getStyle(@NonNull key: String): AbsStyle<*>?
}
