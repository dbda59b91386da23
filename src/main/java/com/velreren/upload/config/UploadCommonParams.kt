package com.velreren.upload.config

import com.velreren.upload.data.model.PendingFeed

/**
 * What an uploader is given for one upload: the channel the params named, the feed, the video and
 * the extra info.
 */
class UploadCommonParams(
    val uploadType: String,
    val feed: PendingFeed?,
    val videoUrl: String?,
    val coverUrl: String?,
)
