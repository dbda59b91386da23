/*
 * A named file source whose contents can be read as bytes.
 */
package com.velreren.qyui.res

interface ResFile {
    val name: String
    fun readBytes(): ByteArray
}
