package com.iqiyi.muses.statistics.data

/**
 * Kinds of resource a publish reports; biValue is the number sent as diy_mat_type.
 */
enum class ResType(val biValue: Int) {
    FILTER(1),
    CAMERA_ITEM(2),
    TEMPLATE(3),
    CUSTOM_RES(4),
}
