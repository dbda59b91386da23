/*
 * A string map whose getParams returns the live backing map, not a copy.
 */
package com.iqiyi.muses.publish.data.entity.extra

class ExtraParams {

    private val map = mutableMapOf<String, String>()

    fun clear() {
        map.clear()
    }

    fun getParams(): MutableMap<String, String> {
        return map
    }

}
