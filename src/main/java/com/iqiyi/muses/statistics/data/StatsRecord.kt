/*
 * Sealed, so every record type is known and a when over them can be exhaustive.
 */
package com.iqiyi.muses.statistics.data

sealed class StatsRecord
