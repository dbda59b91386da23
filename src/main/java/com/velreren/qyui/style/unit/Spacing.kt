/*
 * Holds four box sides as Sizing values, each EXACT_ZERO until parse replaces them from CSS
 * shorthand. The side getters return each side's derived size truncated to an int. So a "50%" side
 * reads as 0, and "1.9px" at density 1 reads as 1.
 */
package com.velreren.qyui.style.unit

import java.io.Serializable

/**
 * a class for Spacing(like paddings ,margins).
 */
class Spacing internal constructor() : Serializable {

    private var sizeLeft: Sizing? = Sizing.EXACT_ZERO
    private var sizeTop: Sizing? = Sizing.EXACT_ZERO
    private var sizeRight: Sizing? = Sizing.EXACT_ZERO
    private var sizeBottom: Sizing? = Sizing.EXACT_ZERO


    companion object {
        /**
         * CSS box sides: one value for all, two (vertical horizontal), three (top horizontal
         * bottom) or four (top right bottom left).
         */
        @JvmStatic
        fun parse(text: String): Spacing {
            // Each whitespace-separated token goes through Sizing.parse, so one bad token throws
            // and no Spacing is returned.
            val v = text.trim().split(Regex("\\s+")).map { Sizing.parse(it) }
            val spacing = Spacing()
            // The else branch is reached only with four or more tokens, so destructuring always
            // finds four entries, and any extra tokens are dropped. For example, "4px 8px" gives
            // top 4, right 8, bottom 4, left 8 as written values.
            val (top, right, bottom, left) = when (v.size) {
                1 -> listOf(v[0], v[0], v[0], v[0])
                2 -> listOf(v[0], v[1], v[0], v[1])
                3 -> listOf(v[0], v[1], v[2], v[1])
                else -> v.take(4)
            }
            spacing.sizeTop = top
            spacing.sizeRight = right
            spacing.sizeBottom = bottom
            spacing.sizeLeft = left
            return spacing
        }
    }

    /**
     * The !! cannot fail here: the sides are set only by the defaults and by parse, and both use
     * non-null values.
     */
    val bottom: Int
        get() = sizeBottom!!.getSize().toInt()

    val left: Int
        get() = sizeLeft!!.getSize().toInt()

    val right: Int
        get() = sizeRight!!.getSize().toInt()

    val top: Int
        get() = sizeTop!!.getSize().toInt()

    /**
     * Compares the four sides with Sizing.equals, that is, by unit and written number.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // For a null other, other?.javaClass is null, so the method returns false here.
        if (other?.javaClass !== this.javaClass) {
            return false
        }
        other as Spacing
        if (sizeLeft != other.sizeLeft) {
            return false
        }
        if (sizeTop != other.sizeTop) {
            return false
        }
        if (sizeRight != other.sizeRight) {
            return false
        }
        return sizeBottom == other.sizeBottom
    }

    override fun hashCode(): Int {
        var result = sizeLeft?.hashCode() ?: 0
        result = 31 * result + (sizeTop?.hashCode() ?: 0)
        result = 31 * result + (sizeRight?.hashCode() ?: 0)
        result = 31 * result + (sizeBottom?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Spacing(sizeLeft=$sizeLeft, sizeTop=$sizeTop, sizeRight=$sizeRight, sizeBottom=$sizeBottom)"
    }

}
