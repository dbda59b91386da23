/*
 * Supplies a single on/off answer through its isEnabled method.
 */
package com.velreren.qyui.thread

interface BooleanProvider {
    fun isEnabled(): Boolean
}
