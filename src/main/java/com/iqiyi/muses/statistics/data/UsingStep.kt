/*
 * Each step carries a fixed integer code, 1 to 4.
 */
package com.iqiyi.muses.statistics.data

enum class UsingStep(val code: Int) {
    APPLY(1),
    OUTPUT(2),
    LOAD(3),
    PUBLISH(4),
}
