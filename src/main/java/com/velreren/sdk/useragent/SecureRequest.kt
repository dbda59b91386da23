/*
 * Adds a secure flag to InternalRequest, which stays false until setSecure changes it.
 */
package com.velreren.sdk.useragent

import com.velreren.uploader.http.InternalRequest
import java.net.URI

class SecureRequest(uri: URI) : InternalRequest(uri) {
    private var secure : Boolean = false

    fun isSecure() : Boolean {
        return secure
    }

    fun setSecure(secure: Boolean) {
        this.secure = secure
    }
}
