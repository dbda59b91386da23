/*
 * Decides whether a given class name, resource string and flag count as a match.
 */
package com.velreren.qyui.thread

interface ResFilter {
    fun matches(clazz: String, res: String, flag: Boolean): Boolean
}
