package com.velreren.qyui.utils

object VersionUtils {
    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing or
     * non-numeric part counts as 0.
     */
    @JvmStatic
    fun compare(v1: String, v2: String): Int {
        val a = v1.split(".")
        val b = v2.split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (x != y) return x.compareTo(y)
        }
        return 0
    }
}
