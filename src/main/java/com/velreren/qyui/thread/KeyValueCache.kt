package com.velreren.qyui.thread

/**
 * get may return null for a key; put returns the value it replaced, if any.
 */
interface KeyValueCache<K, V> {
    operator fun get(key: K): V?
    fun put(key: K, value: V): V?
}

/**
 * `cache[key] = value` stores through put.
 */
operator fun <K, V> KeyValueCache<K, V>.set(key: K, value: V) {
    put(key, value)
}
