/*
 * Resource usage record with value equality over all four fields. The hash folds them in order
 * with multiplier 31, matching equals, so equal records hash alike.
 */
package com.iqiyi.muses.statistics.data

class ResData(
    val resId: String,
    val resType: ResType,
    val usingStep: UsingStep,
    val resName: String?
) : StatsRecord() {

    override fun equals(other: Any?): Boolean {
        return this === other || (
                other is ResData &&
                        resId == other.resId &&
                        resType == other.resType &&
                        usingStep == other.usingStep &&
                        resName == other.resName
                )
    }

    override fun hashCode(): Int {
        var result = resId.hashCode()
        result = 31 * result + resType.hashCode()
        result = 31 * result + usingStep.hashCode()
        // A null resName adds 0, so a record with no name still hashes.
        result = 31 * result + (resName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MusesResData(resId=$resId, resType=$resType, usingStep=$usingStep, resName=$resName)"
    }


}
