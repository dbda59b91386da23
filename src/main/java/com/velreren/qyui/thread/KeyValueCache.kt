package com.velreren.qyui.thread

/**
 * get may return null for a key; put always returns a value.
 */
interface KeyValueCache<K, V> {
    fun get(key: K): V?
    fun put(key: K, value: V): V
}
