/*
 * Mutable set of object attributes such as caching, content headers, encryption, storage class,
 * version, timestamps and request id, built with named arguments so callers set only the fields
 * they know.
 */
package com.velreren.sdk.core

import java.util.Date

/**
 * Every field is nullable and defaults to null except contentLength, which cannot be null and
 * defaults to -1, so an unset length shows up as -1 rather than null.
 */
class ObjectMetadata(var cacheControl: String? = null,
                     var expirationTime: Long? = null,

                     var contentType: String? = null,

                     var contentEncoding: String? = null,

                     var contentDisposition: String? = null,

                     var contentLanguage: String? = null,

                     var contentMd5: String? = null,

                     var contentLength: Long = -1,

                     var serverSideEncryption: String? = null,

                     var storageClass: String? = null,

                     var versionId: String? = null,

                     var lastModified: Date? = null,

                     var etag: String? = null,

                     var instanceLength: Long? = null,

                     var dateCreated: Date? = null,

                     var dateUpdated: Date? = null,

                     var sseKeyId: String? = null,

                     var requestId: String? = null)
