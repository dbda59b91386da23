package com.velreren.qyuploader.net.bos.exception

import com.velreren.uploader.exception.UploadException

/**
 * The parts uploaded to BOS so far can't be used; the whole file is uploaded again.
 */
class BosNeedWholeRetryException(message: String) : UploadException(message)
