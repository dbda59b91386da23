/*
 * Concrete UploadListener with no body of its own, which callers extend and override only the
 * callbacks they handle.
 */
package com.iqiyi.muses.uploader.hybrid

import com.velreren.upload.UploadListener

open class CloudUploadAdapter : UploadListener
