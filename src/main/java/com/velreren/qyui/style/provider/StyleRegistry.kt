/*
 * Exposes the current style lookup, lets result holders register and unregister for lookup
 * results, and selects a theme by name.
 */
package com.velreren.qyui.style.provider

import androidx.annotation.NonNull
import com.velreren.qyui.thread.ResultHolder

interface StyleRegistry {

    @NonNull
    fun getStyleProvider(): StyleLookup

    fun addListener(resultHolder: ResultHolder<StyleLookup>)

    fun removeListener(resultHolder: ResultHolder<StyleLookup>)

    fun setThemeName(@NonNull themeName: String)
}
