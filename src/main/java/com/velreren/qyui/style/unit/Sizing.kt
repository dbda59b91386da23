package com.velreren.qyui.style.unit

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Simple sizing class.
 */
class Sizing private constructor(private val unit: SizingUnit, private val originalSize: Float, private val size: Float) : Serializable {

    enum class SizingUnit {
        AUTO, EXACT, PERCENT,
        RELATIVE, EM
    }

    fun getSize(): Float {
        return size
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != this.javaClass) {
            return false
        }
        other as Sizing
        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f. The computed size
        // is not compared.
        if (java.lang.Float.compare(other.originalSize, originalSize) != 0) {
            return false
        }
        return unit == other.unit
    }

    override fun hashCode(): Int {
        val temp = originalSize
        // Both zeros hash to 0, so 0.0f and -0.0f collide while staying unequal, which the hash
        // contract allows.
        var result = if (temp != 0.0f) java.lang.Float.floatToIntBits(temp) else 0
        result = 31 * result + unit.hashCode()
        return result
    }

    override fun toString(): String {
        return "Sizing{" +
                "size=" + size +
                ", originalSize=" + originalSize +
                ", unit=" + unit +
                '}'
    }

    companion object {
        private const val TAG = "Sizing"
        private val cache = ConcurrentHashMap<String, Sizing>()

        @JvmField
        val EXACT_ZERO = Sizing(SizingUnit.EXACT, 0f, 0f)
        const val AUTO_VALUE = "auto"
        const val PERCENT_SUFFIX = "%"
        const val VW_SUFFIX = "vw"
        const val VH_SUFFIX = "vh"
        const val PX_SUFFIX = "px"
        const val PT_SUFFIX = "pt"
        const val EM_SUFFIX = "em"

    }

}
