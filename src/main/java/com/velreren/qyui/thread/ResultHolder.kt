package com.velreren.qyui.thread

/**
 * Listener for a changed result of type T; onChange does nothing unless overridden.
 */
interface ResultHolder<T> {
    fun onChange(t: T) {}
}
