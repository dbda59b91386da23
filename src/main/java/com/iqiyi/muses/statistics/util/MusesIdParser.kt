/*
 * Extracts a positive task id from the last path segment that starts with muses_.
 */
package com.iqiyi.muses.statistics.util

import java.io.File

object MusesIdParser {

    fun parseTaskId(data: String?): Long? {
        data ?: return null
        val split = data.split(File.separator)
        val first = split.lastOrNull { it.startsWith("muses_") } ?: return null
        val musesKeys = first.split("_")
        // Exactly three parts are required, so muses_42_v gives 42, while muses_42, muses_42_a_b
        // and muses_0_v give null.
        if (musesKeys.size != 3) return null
        return musesKeys[1].toLongOrNull()?.takeIf { it > 0L }
    }
}
