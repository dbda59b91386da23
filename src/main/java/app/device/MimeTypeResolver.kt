package app.device

import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * MIME type of a file part, from its file name's extension.
 */
object MimeTypeResolver {
    fun getMimeType(fileName: String?): String {
        val extension = fileName?.substringAfterLast('.', "")?.lowercase(Locale.US).orEmpty()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "file/*"
    }
}
