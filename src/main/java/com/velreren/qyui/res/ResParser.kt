/*
 * Turns the string data of a named text resource into a value of type V.
 */
package com.velreren.qyui.res

interface ResParser<V> {
    /**
     * 文本资源解析
     */
    fun parse(name: String, data: String): V
}
