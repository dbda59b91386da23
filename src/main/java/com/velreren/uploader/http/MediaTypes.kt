/*
 * Holds parsed media type constants and exposes only the JSON one.
 */
package com.velreren.uploader.http

import okhttp3.MediaType

object MediaTypes {
    private val VIDEO_MP4 = MediaType.parse("video/mp4")
    private val IMAGE_JPEG = MediaType.parse("image/jpeg")
    private val APPLICATION_ZIP = MediaType.parse("application/zip")
    private val APPLICATION_JSON = MediaType.parse("application/json")
    /**
     * Nullable because OkHttp's MediaType.parse returns null for a malformed string.
     */
    val applicationJson: MediaType?
        get() = APPLICATION_JSON
}
