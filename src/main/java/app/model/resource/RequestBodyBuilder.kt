/*
 * Builds an OkHttp request body from a numeric type and a loosely typed object. Type 1 gives
 * multipart form data, 2 a URL-encoded form and 3 a JSON string. Callers go through the Factory
 * companion and read body, whose setter is private. When the type is unknown or obj has the wrong
 * shape, body falls back to an empty body with no media type.
 */
package app.model.resource

import app.device.MimeTypeResolver
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class RequestBodyBuilder private constructor() {
    var body: RequestBody? = null
        private set

    companion object Factory {
        /**
         * Parsed once, on first use.
         */
        private val jsonMediaType by lazy { MediaType.parse("application/json") }

        /**
         * supported type:
         * JSON       string -> default(string, empty)
         * FORM       map    -> string
         * FORM_DATA  list   -> Pair<string,string> or [FileInput]
         */
        fun create(type: Int, obj: Any?): RequestBodyBuilder {
            val b = RequestBodyBuilder()
            when (type) {
                // Items that are neither String-to-String pairs nor FileInput are skipped. If no
                // parts get added, OkHttp's multipart build throws.
                1 -> if (obj is List<*>) {
                    val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    obj.forEach { item ->
                        if (item is Pair<*, *> && item.first is String && item.second is String) {
                            multipartBuilder.addFormDataPart(item.first as String, item.second as String)
                        } else if (item is FileInput) {
                            val body = RequestBody.create(
                                MediaType.parse(MimeTypeResolver.getMimeType(item.fileName)),
                                item.file
                            )
                            multipartBuilder.addFormDataPart(item.key, item.fileName, body)
                        }
                    }
                    b.body = multipartBuilder.build()
                }
                2 -> if (obj is Map<*, *>) {
                    val formBuilder = FormBody.Builder()
                    obj.forEach { (t, u) ->
                        if (t is String && (u == null || u is String)) {
                            // addEncoded treats the key and value as already percent-encoded, and
                            // a null value is sent as an empty string.
                            formBuilder.addEncoded(t, u?.toString() ?: "")
                        }
                    }
                    b.body = formBuilder.build()
                }
                3 -> if (obj is String) {
                    b.body = RequestBody.create(jsonMediaType, obj)
                }
            }
            if (b.body == null) {
                b.body = RequestBody.create(null, "")
            }
            return b
        }

        fun createEmpty(): RequestBodyBuilder {
            return create(0, null)
        }
    }
}
