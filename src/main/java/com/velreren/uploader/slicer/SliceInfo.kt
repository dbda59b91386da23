package com.velreren.uploader.slicer

/**
 * One slice of a file: the first and last byte (both inclusive) and its 0-based index.
 */
data class SliceInfo(
    val start: Long,
    val end: Long,
    val index: Int
) {
    val size: Long
        get() = end - start + 1
}
