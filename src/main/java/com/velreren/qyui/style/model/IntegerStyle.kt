/*
 * Open Int-valued base for many styles; its companion holds a private concurrent map from String
 * to IntegerStyle, created with capacity 32.
 */
package com.velreren.qyui.style.model

import com.velreren.qyui.style.AbsStyle
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

open class IntegerStyle : AbsStyle<Int>(), Serializable {

    companion object {

        private val cache: ConcurrentHashMap<String, IntegerStyle> = ConcurrentHashMap<String, IntegerStyle>(32)

    }

}
