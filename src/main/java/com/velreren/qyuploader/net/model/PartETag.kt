package com.velreren.qyuploader.net.model

/**
 * A part the store has taken: its 1-based number and the ETag the store gave it.
 */
data class PartETag(
    var partNumber: Int,
    var eTag: String
)
