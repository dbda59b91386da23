/*
 * Mutable description of one file part, which RequestBodyBuilder reads for multipart uploads.
 */
package app.model.resource

import java.io.File

data class FileInput(
    var key: String? = null,
    var fileName: String? = null,
    var file: File? = null
)
