/*
 * Represents a parsed CSS length as a unit, the number written in the text, and a derived size.
 * Instances come only from parse, which caches results by normalized text in a shared map, and
 * from the EXACT_ZERO constant. equals and hashCode use the unit and the written number, not the
 * derived size. So two exact values parsed under different screen densities compare equal.
 */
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
        // Float.compare treats NaN as equal to NaN, which == on floats would not, and tells 0f
        // apart from -0f.
        if (java.lang.Float.compare(other.originalSize, originalSize) != 0) {
            return false
        }
        return unit == other.unit
    }

    override fun hashCode(): Int {
        val temp = originalSize
        // Maps both 0f and -0f to 0. Equal instances still hash equally; the only effect is an
        // extra collision.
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
        /**
         * Keyed by trimmed lowercase text and shared across threads. Each cached entry keeps the
         * density that was in effect when it was first parsed.
         */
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

        /**
         * Parses a CSS size: "auto", "50%", "10vw"/"10vh" (of the screen), "2em" (relative),
         * "12px"/"12pt" or a bare number (density-independent px, scaled by the screen density).
         */
        @JvmStatic
        fun parse(text: String): Sizing {
            val css = text.trim().lowercase()
            // A cache hit returns the stored instance, so a later density change does not affect
            // text that was already parsed.
            cache[css]?.let { return it }
            // A zero or negative density falls back to 1, so "12px" then gives size 12 rather than
            // 0.
            val density = com.velreren.qyui.screen.ScreenUtils.getDensity().let { if (it > 0f) it else 1f }
            fun number(suffix: String) = css.removeSuffix(suffix).trim().toFloat()
            // If the text is not a number once its suffix is removed, toFloat throws
            // NumberFormatException and nothing is cached. For example, "50%" gives PERCENT with
            // written number 50 and size 0.5.
            val sizing = when {
                css == AUTO_VALUE -> Sizing(SizingUnit.AUTO, 0f, 0f)
                css.endsWith(PERCENT_SUFFIX) -> number(PERCENT_SUFFIX).let { Sizing(SizingUnit.PERCENT, it, it / 100f) }
                // vw and vh both become RELATIVE with size equal to the number over 100; for
                // example, "10vh" gives 10 and 0.1. The axis is not kept.
                css.endsWith(VW_SUFFIX) || css.endsWith(VH_SUFFIX) -> number(css.takeLast(2)).let { Sizing(SizingUnit.RELATIVE, it, it / 100f) }
                // em keeps the written number as its size, unscaled by density; for example, "2em"
                // gives 2.
                css.endsWith(EM_SUFFIX) -> number(EM_SUFFIX).let { Sizing(SizingUnit.EM, it, it) }
                // px and pt are both scaled by density alone: with density 3, "12px" and "12pt"
                // both give 36.
                css.endsWith(PX_SUFFIX) -> number(PX_SUFFIX).let { Sizing(SizingUnit.EXACT, it, it * density) }
                css.endsWith(PT_SUFFIX) -> number(PT_SUFFIX).let { Sizing(SizingUnit.EXACT, it, it * density) }
                else -> css.toFloat().let { Sizing(SizingUnit.EXACT, it, it * density) }
            }
            // Concurrent parses of the same text may both store a result; the last write wins.
            cache[css] = sizing
            return sizing
        }
    }

    fun getUnit(): SizingUnit = unit

}
