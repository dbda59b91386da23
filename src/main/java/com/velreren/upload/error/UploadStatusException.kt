package com.velreren.upload.error

/* 状态异常处理 */
class UploadStatusException(message: String, code: Int) : UploadCodeException(message, code)
