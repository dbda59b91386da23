package com.velreren.qyui.thread

/**
 * Declares no members; T appears in no signature.
 */
interface ResultHolder<T>
