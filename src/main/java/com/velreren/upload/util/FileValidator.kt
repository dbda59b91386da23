package com.velreren.upload.util

import java.io.File

/**
 * Checks on the files handed to an upload.
 */
object FileValidator {
    /**
     * A path to an existing file.
     */
    fun isVideoPath(path: String?): Boolean = !path.isNullOrEmpty() && File(path).isFile

    /**
     * An existing file whose name ends in an image extension (jpg, jpeg, png, webp, gif).
     */
    fun isImageFile(path: String?): Boolean =
        isVideoPath(path) && File(path!!).extension.lowercase() in setOf("jpg", "jpeg", "png", "webp", "gif")
}
