/*
 * Record of a resource path and id. Both start null, and only this class can set them. Equality
 * compares both fields, and a null field counts as hash 0.
 */
package com.iqiyi.muses.statistics.data

class ResPingbackData protected constructor() : StatsRecord() {

    var resPath: String? = null
        private set

    var resId: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        return this === other || (
                other is ResPingbackData &&
                        resPath == other.resPath &&
                        resId == other.resId
                )
    }

    override fun hashCode(): Int {
        var result = resPath?.hashCode() ?: 0
        result = 31 * result + (resId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MusesResPingbackData(resPath=$resPath, resId=$resId)"
    }

}
