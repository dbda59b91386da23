/*
 * Reports through isActive whether something is currently active.
 */
package com.velreren.qyui.thread

interface SwitchProvider {
    fun isActive(): Boolean
}
