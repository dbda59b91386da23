/*
 * Request settings carrying an optional access token and file id, both mutable and null by
 * default.
 */
package com.velreren.upload.sdk.model.config

import com.velreren.sdk.core.RequestConfig

data class QichuanConfiguration(
    var accessToken: String? = null,
    var fileId: String? = null
) : RequestConfig()
