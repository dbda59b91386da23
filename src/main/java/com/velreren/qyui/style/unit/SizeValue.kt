/*
 * Holds an int array; value reads its first element, or 0 when the array is null or empty.
 */
package com.velreren.qyui.style.unit

class SizeValue {
    var values: IntArray? = null
        internal set

    @Suppress("SENSELESS_COMPARISON")
    val value: Int?
        get() = if (null != values && values!!.size > 0) {
            values!![0]
        } else 0
}
